package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's data, kept in memory. The route groups add what they keep.
 */
public class State {

    public static class User {
        public long uid;
        public String username;
        /** MD5 of the plain password, hex, lower case. */
        public String passwordMd5;
        public String email = "";
        public String nickname;
        public String avatar = "";
        public String gender = "0";
        public String birthday = "";
        public String area = "";
        public int level = 1;
    }

    public final Map<Long, User> users = new LinkedHashMap<Long, User>();
    /** sid to uid. */
    public final Map<String, Long> sessions = new LinkedHashMap<String, Long>();
    public long nextId = 1000;

    public long newId() {
        return nextId++;
    }

    // ---- Accounts (AccountRoutes) ----

    /** Facebook access token to the uid of the user it logs in. */
    public final Map<String, Long> facebookUsers = new LinkedHashMap<String, Long>();
    /** Old game-SDK user id to the uid of the user it moved to. */
    public final Map<String, Long> oldUsers = new LinkedHashMap<String, Long>();
    /** Email to the verification code sent by /account/resPwd_1. */
    public final Map<String, String> resetCodes = new LinkedHashMap<String, String>();
    /** Reset token from /account/resPwd_2 to the uid whose password it may set. */
    public final Map<String, Long> resetTokens = new LinkedHashMap<String, Long>();
    /** Every data report received (/system/open/stat, /system/private/stat), its fields by name. */
    public final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();
}
