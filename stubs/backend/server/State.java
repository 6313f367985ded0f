package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in server's data, kept in memory. The route groups add what they keep.
 */
public class State {

    public static class User {
        public long uid;
        /** Community profile text (/account/changeInfo). */
        public String signature = "";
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

    /** Adds user "user<uid>" named "User <uid>", signed in under the sid "sid<uid>" (tests seed these). */
    public User addUser(long uid) {
        User user = new User();
        user.uid = uid;
        user.username = "user" + uid;
        user.nickname = "User " + uid;
        users.put(uid, user);
        sessions.put("sid" + uid, uid);
        return user;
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

    // ---- Community (CommunityRoutes and its groups) ----

    public final Community community = new Community();

    public static class Community {
        public final Map<Long, Game> games = new LinkedHashMap<>();
        public final Map<Long, Guild> guilds = new LinkedHashMap<>();
        public final Map<Long, Post> posts = new LinkedHashMap<>();
        public final List<Msg> msgs = new ArrayList<>();
        /** uid to the uids that user follows. */
        public final Map<Long, Set<Long>> follows = new LinkedHashMap<>();
        /** Uploaded files by name, served under /files/. */
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        /** Each feedback as {uid, content, pics}. */
        public final List<String[]> feedback = new ArrayList<>();
        /** "uid:key" to the first id counted as new after the last noticeRead of that key. */
        public final Map<String, Long> noticeMarks = new LinkedHashMap<>();
        /** uid to {email, code} sent by /account/bindEmail_1. */
        public final Map<Long, String[]> emailCodes = new LinkedHashMap<>();
        /** uid to the bound Facebook access token. */
        public final Map<Long, String> facebook = new LinkedHashMap<>();
        /** uid to the guild pinned on that user's home. */
        public final Map<Long, Long> homeGuild = new LinkedHashMap<>();
        /** What /appConfig/global answers; a test may change them. */
        public String packageVersion = "1.0.0";
        public String updateLevel = "0";
        public String updateUrl = "";
    }

    public static class Game {
        public long id;
        public String name;
        public String logo = "";
        /** Server id to name. */
        public final Map<String, String> servers = new LinkedHashMap<>();
        public final Set<Long> fans = new LinkedHashSet<>();
    }

    public static class Guild {
        public long id;
        public long gameId;
        public String name;
        public String logo = "";
        /** Server id of the game. */
        public String region = "";
        public String country = "";
        public String announcement = "";
        public String notice = "";
        /** uid to authority: "20" chairman, "10" manager, "0" member; in joining order. */
        public final Map<Long, String> roles = new LinkedHashMap<>();
        /** uid to the nickname a member uses in this guild. */
        public final Map<Long, String> nicknames = new LinkedHashMap<>();
        public final List<Apply> applies = new ArrayList<>();
    }

    public static class Apply {
        public long id;
        public long uid;
        public long ctime;
        public String message = "";
        /** "0" pending, "1" agreed, "2" refused. */
        public String status = "0";
    }

    public static class Post {
        public long id;
        public long uid;
        public long gameId;
        public long groupId;
        public long ctime;
        public String content = "";
        public String syncState = "";
        public List<String> pics = new ArrayList<>();
        public boolean top;
        public final Set<Long> likes = new LinkedHashSet<>();
        public final List<Map<String, Object>> comments = new ArrayList<>();
        public final List<String> reports = new ArrayList<>();
    }

    public static class Msg {
        public long id;
        /** The receiver, or 0 for a guild message every member sees. */
        public long to;
        public long groupId;
        public long sender;
        public long ctime;
        /** "0" system, "1" guild, "2" from a user. */
        public String type;
        public String subType = "";
        public String content;
        public final Map<String, String> ext = new LinkedHashMap<>();
        public final Set<Long> readBy = new LinkedHashSet<>();
    }

    // ---- Pay (PayRoutes): reference catalogue seeded at start, orders made by requests ----

    public final Pay pay = new Pay();

    public static class Pay {
        /** Pay channels by id. */
        public final Map<String, Channel> channels = new LinkedHashMap<>();
        /** The game's products that makePayment pays for, by id. */
        public final Map<String, Product> products = new LinkedHashMap<>();
        /** The pay center's categories in the order /product/list answers them. */
        public final List<Category> categories = new ArrayList<>();
        /** Guide pages (/game/guide) by guide id. */
        public final Map<String, String[]> guides = new LinkedHashMap<>();
        public final Map<String, Order> orders = new LinkedHashMap<>();
        /** Phone cards already charged, as "telco:cardNo". */
        public final Set<String> usedCards = new LinkedHashSet<>();
    }

    public static class Channel {
        public String id;
        /** The channel name the client reads: "gp" for Google Play, the telco of a card channel. */
        public String channel;
        /** "gp", "card" or "web": what an order's extInfo carries. */
        public String kind;
        /** A card channel's channel_code. */
        public String code = "";
    }

    public static class Product {
        public String id;
        public String amount;
        public String currency;
        /** The Google Play SKU a "gp" channel sells it as. */
        public String sku;
        public final List<String> channelIds = new ArrayList<>();
    }

    public static class Category {
        /** "1" Google Play goods, anything else guide pages. */
        public String type;
        public String name;
        public final List<Item> items = new ArrayList<>();
    }

    public static class Item {
        public String id;
        public String name;
        public String amount = "";
        public String currency = "";
        public String description = "";
        public String sku = "";
        public String gpChannelId = "";
    }

    public static class Order {
        public String id;
        public long uid;
        public String productId;
        public String channelId;
        public String amount;
        public String currency;
        /** The game's order (makePayment) or the pay center's context string. */
        public String appOrder = "";
        public String context = "";
        public boolean paid;
    }
}
