package server;

import java.util.LinkedHashMap;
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
}
