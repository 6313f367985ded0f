package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import server.StandInServer.Fail;
import server.StandInServer.Raw;
import server.StandInServer.Request;
import server.StandInServer.Route;

/**
 * Part of the stand-in server (see StandInServer): the community kit's paths. This class holds
 * the helpers its groups share and answers app config, upload, the H5 bundle, search, games,
 * follows and the profile paths of /account used by the kit; GuildRoutes, PostRoutes and
 * MsgRoutes answer the rest. Each request gets a new instance that answers by path.
 */
class CommunityRoutes {

    /** The pages of the H5 bundle, under the names the web screens open below Constant.bundlePath. */
    private static final String[] PAGES = {"index/index.html", "index/guildsdk.html", "index/guild.html",
            "index/postsdetail.html", "index/comments.html"};

    static void register(final StandInServer server) {
        seed(server.state.community);
        serve(server, 0, "/appConfig/global", "/fileUpload/oss", "/files/", "/dist.zip",
                "/search/global", "/search/group", "/search/game", "/search/user",
                "/game/recommendList", "/game/serverList", "/game/groupList", "/game/follow", "/game/unfollow",
                "/game/gameInvite", "/personal/home", "/personal/follow", "/personal/unfollow",
                "/personal/myFans", "/personal/myConcerns", "/personal/whoLikeMe", "/personal/feedback",
                "/account/changeInfo", "/account/bindEmail_1", "/account/bindEmail_2", "/account/fbBind");
        serve(server, 1, "/group/create", "/group/homeInfo", "/group/groupSetting", "/group/notice",
                "/group/quitGroup", "/group/getMemberList", "/group/membership", "/group/kickOut",
                "/group/apply", "/group/applyList", "/group/agreeJoin", "/group/denyJoin", "/group/inviteToJoin",
                "/group/agreeInvite", "/group/denyInvite", "/group/fixTohome");
        serve(server, 2, "/topic/publish", "/topic/comment", "/topic/like", "/topic/delete", "/topic/fixToTop",
                "/topic/unfixToTop", "/topic/report", "/topic/user");
        serve(server, 3, "/message/list", "/message/group", "/message/system", "/message/messageRead",
                "/personal/notice", "/personal/noticeRead");
    }

    private static void serve(final StandInServer server, final int group, String... paths) {
        Route route = new Route() {
            @Override
            public Object answer(Request request) throws Fail {
                switch (group) {
                    case 1:
                        return new GuildRoutes(server, request).answer();
                    case 2:
                        return new PostRoutes(server, request).answer();
                    case 3:
                        return new MsgRoutes(server, request).answer();
                    default:
                        return new CommunityRoutes(server, request).answer();
                }
            }
        };
        for (String path : paths) {
            server.route(path, route);
        }
    }

    /** The game catalogue the community starts with; "1" is the kit's own game. */
    private static void seed(State.Community community) {
        String[][] games = {{"1", "Dragon Realm", "11", "Asia 1", "12", "Europe 1"},
                {"2", "Star Harbor", "21", "Asia 1", "22", "America 1"}};
        for (String[] g : games) {
            State.Game game = new State.Game();
            game.id = Long.parseLong(g[0]);
            game.name = g[1];
            for (int i = 2; i < g.length; i += 2) {
                game.servers.put(g[i], g[i + 1]);
            }
            community.games.put(game.id, game);
        }
    }

    final StandInServer server;
    final State state;
    final State.Community community;
    final Request request;

    CommunityRoutes(StandInServer server, Request request) {
        this.server = server;
        this.state = server.state;
        this.community = server.state.community;
        this.request = request;
    }

    Object answer() throws Fail {
        switch (request.path) {
            case "/appConfig/global":
                String base = server.baseUrl() + "/share/";
                return map("update_level", community.updateLevel, "update_desc", "", "update_url", community.updateUrl,
                        "init_img", "", "package_version", community.packageVersion, "community_switch", "1",
                        "share", map("group", base + "group/%s", "game", base + "game/%s", "topic", base + "topic/%s"));
            case "/fileUpload/oss":
                if (request.files.isEmpty()) {
                    throw new Fail(1, "no file");
                }
                byte[] file = request.files.containsKey("ico_upload") ? request.files.get("ico_upload") : request.files.values().iterator().next();
                String name = state.newId() + ".png";
                community.files.put(name, file);
                return map("url", server.baseUrl() + "/files/" + name);
            case "/dist.zip":
                return new Raw(bundle(), "application/zip");
            case "/search/global":
                return map("group_list", page(findGuilds()), "game_list", page(findGames()), "user_list", page(findUsers()));
            case "/search/group":
                return page(findGuilds());
            case "/search/game":
                return page(findGames());
            case "/search/user":
                return page(findUsers());
            case "/game/recommendList":
                List<Object> games = new ArrayList<>();
                for (State.Game g : community.games.values()) {
                    games.add(gameItem(g));
                }
                return games;
            case "/game/serverList":
                List<Object> servers = new ArrayList<>();
                for (Map.Entry<String, String> e : game().servers.entrySet()) {
                    servers.add(map("id", e.getKey(), "name", e.getValue()));
                }
                return servers;
            case "/game/groupList":
                State.Game game = game();
                List<Object> guilds = new ArrayList<>();
                for (State.Guild g : newestFirst(community.guilds.values())) {
                    if (g.gameId == game.id) {
                        guilds.add(guildItem(g));
                    }
                }
                return page(guilds);
            case "/game/follow":
                game().fans.add(me().uid);
                return true;
            case "/game/unfollow":
                if (!game().fans.remove(me().uid)) {
                    throw new Fail(1, "You do not follow this game");
                }
                return true;
            case "/game/gameInvite":
                return gameInvite();
            case "/personal/home":
                return home();
            case "/personal/follow":
                return follow(true);
            case "/personal/unfollow":
                return follow(false);
            case "/personal/myFans":
            case "/personal/myConcerns":
            case "/personal/whoLikeMe":
                return relations();
            case "/personal/feedback":
                State.User u = me();
                community.feedback.add(new String[]{u.uid + "", need("content"), orEmpty(request.get("pics"))});
                msg(u.uid, "0", "", 0, 0, "Thank you for your feedback.");
                return true;
            case "/account/changeInfo":
                return changeInfo();
            case "/account/bindEmail_1":
                return bindEmail1();
            case "/account/bindEmail_2":
                State.User user = me();
                String[] sent = community.emailCodes.get(user.uid);
                if (sent == null || !sent[0].equals(request.get("email")) || !sent[1].equals(request.get("verifyCode"))) {
                    throw new Fail(1, "Wrong verification code");
                }
                user.email = sent[0];
                community.emailCodes.remove(user.uid);
                return true;
            case "/account/fbBind":
                State.User fbUser = me();
                String token = need("accessToken");
                for (Map.Entry<Long, String> e : community.facebook.entrySet()) {
                    if (e.getValue().equals(token) && e.getKey() != fbUser.uid) {
                        throw new Fail(1, "This Facebook account is bound to another user");
                    }
                }
                community.facebook.put(fbUser.uid, token);
                return true;
            default:
                String path = request.path.substring("/files/".length());
                if (!community.files.containsKey(path)) {
                    throw new Fail(1, "no such file");
                }
                return new Raw(community.files.get(path), "image/png");
        }
    }

    private Object gameInvite() throws Fail {
        State.User u = me();
        State.Game g = game();
        for (long to : uids()) {
            State.Msg m = msg(to, "2", "game_invite", 0, u.uid, nick(u) + " invites you to play " + g.name);
            m.ext.put("game_id", g.id + "");
        }
        return true;
    }

    private Object home() throws Fail {
        State.User viewer = meOrNull();
        State.User u = request.get("uid") != null || viewer == null ? user(idParam("uid")) : viewer;
        List<Object> groups = new ArrayList<>();
        for (State.Guild g : community.guilds.values()) {
            if (g.roles.containsKey(u.uid)) {
                Map<String, Object> item = guildItem(g);
                item.put("background_img", g.logo);
                Long home = community.homeGuild.get(u.uid);
                item.put("home", home != null && home == g.id ? "1" : "0");
                groups.add(item);
            }
        }
        List<Object> games = new ArrayList<>();
        for (State.Game g : community.games.values()) {
            if (g.fans.contains(u.uid)) {
                int guilds = 0;
                int likes = 0;
                for (State.Guild guild : community.guilds.values()) {
                    guilds += guild.gameId == g.id ? 1 : 0;
                }
                for (State.Post p : community.posts.values()) {
                    likes += p.uid == u.uid && p.gameId == g.id ? p.likes.size() : 0;
                }
                Map<String, Object> item = gameItem(g);
                item.put("group_num", guilds + "");
                item.put("like_num", likes + "");
                games.add(item);
            }
        }
        String concern = viewer == null || viewer.uid == u.uid ? "-1" : follows(viewer.uid).contains(u.uid) ? "1" : "0";
        return map("uid", u.uid + "", "nickname", nick(u), "avatar", orEmpty(u.avatar), "signature", orEmpty(u.signature),
                "gender", orEmpty(u.gender), "concern_num", follows(u.uid).size() + "", "fans_num", fans(u.uid).size() + "",
                "like_num", likesOf(u.uid, 0) + "", "concern_state", concern, "group_list", groups, "game_list", games);
    }

    private Object follow(boolean follow) throws Fail {
        State.User u = me();
        State.User other = user(idParam("uid"));
        if (other.uid == u.uid) {
            throw new Fail(1, "You cannot follow yourself");
        }
        if (follow) {
            if (follows(u.uid).add(other.uid)) {
                msg(other.uid, "2", "user_concern", 0, u.uid, nick(u) + " followed you");
            }
        } else if (!follows(u.uid).remove(other.uid)) {
            throw new Fail(1, "You do not follow this user");
        }
        return true;
    }

    /** Fans, followed users or the users who liked the posts of uid (or of the caller). */
    private Object relations() throws Fail {
        long owner = request.get("uid") != null ? user(idParam("uid")).uid : me().uid;
        List<Long> uids = new ArrayList<>();
        if (request.path.endsWith("myFans")) {
            uids.addAll(fans(owner));
        } else if (request.path.endsWith("myConcerns")) {
            uids.addAll(follows(owner));
        } else {
            for (State.Post p : community.posts.values()) {
                for (long liker : p.likes) {
                    if (p.uid == owner && !uids.contains(liker)) {
                        uids.add(liker);
                    }
                }
            }
        }
        List<Object> list = new ArrayList<>();
        for (long uid : uids) {
            State.User u = state.users.get(uid);
            boolean back = follows(owner).contains(uid) && follows(uid).contains(owner);
            list.add(map("uid", uid + "", "nickname", nick(u), "avatar", orEmpty(u.avatar), "signature", orEmpty(u.signature),
                    "relationship", back ? "2" : follows(owner).contains(uid) ? "1" : "0",
                    "like_num", likesOf(owner, uid) + ""));
        }
        return page(list);
    }

    private Object changeInfo() throws Fail {
        State.User u = me();
        String gender = request.get("gender");
        if (gender != null && !gender.matches("[012]")) {
            throw new Fail(1, "Wrong gender");
        }
        String nickname = request.get("nickname");
        if (nickname != null && nickname.trim().isEmpty()) {
            throw new Fail(1, "The nickname is empty");
        }
        boolean changed = false;
        for (String key : new String[]{"nickname", "signature", "gender", "birthday", "area", "avatar"}) {
            String value = request.get(key);
            if (value == null) {
                continue;
            }
            changed = true;
            switch (key) {
                case "nickname": u.nickname = value.trim(); break;
                case "signature": u.signature = value; break;
                case "gender": u.gender = value; break;
                case "birthday": u.birthday = value; break;
                case "area": u.area = value; break;
                default: u.avatar = value;
            }
        }
        if (!changed) {
            throw new Fail(1, "Nothing to change");
        }
        return true;
    }

    private Object bindEmail1() throws Fail {
        State.User u = me();
        String email = need("email");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Fail(1, "Wrong email address");
        }
        for (State.User other : state.users.values()) {
            if (email.equalsIgnoreCase(other.email) && other.uid != u.uid) {
                throw new Fail(1, "This email is bound to another account");
            }
        }
        String code = String.format("%06d", (state.newId() * 7919) % 1000000);
        community.emailCodes.put(u.uid, new String[]{email, code});
        // No mail goes out: the code arrives as a system message.
        msg(u.uid, "0", "", 0, 0, "Your email verification code is " + code);
        return map("email", email);
    }

    private List<Object> findGuilds() throws Fail {
        String key = keyword();
        List<Object> list = new ArrayList<>();
        for (State.Guild g : newestFirst(community.guilds.values())) {
            if (g.name.toLowerCase().contains(key) || key.equals(g.id + "")) {
                list.add(guildItem(g));
            }
        }
        return list;
    }

    private List<Object> findGames() throws Fail {
        String key = keyword();
        List<Object> list = new ArrayList<>();
        for (State.Game g : community.games.values()) {
            if (g.name.toLowerCase().contains(key)) {
                list.add(gameItem(g));
            }
        }
        return list;
    }

    private List<Object> findUsers() throws Fail {
        String key = keyword();
        List<Object> list = new ArrayList<>();
        for (State.User u : state.users.values()) {
            if (nick(u).toLowerCase().contains(key) || orEmpty(u.username).toLowerCase().contains(key) || key.equals(u.uid + "")) {
                list.add(map("uid", u.uid + "", "nickname", nick(u), "avatar", orEmpty(u.avatar)));
            }
        }
        return list;
    }

    private String keyword() throws Fail {
        String key = need("keyword").trim().toLowerCase();
        if (key.isEmpty()) {
            throw new Fail(1, "Enter a keyword");
        }
        return key;
    }

    /** The H5 bundle: a zip of plain pages, built in memory. */
    private static byte[] bundle() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            for (String page : PAGES) {
                zip.putNextEntry(new ZipEntry(page));
                zip.write(("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + page
                        + "</title></head>\n<body><h1>" + page + "</h1><p>Community page.</p></body></html>\n")
                        .getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            zip.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- helpers shared by the groups ----

    /** The user of the sid sent, or status 30007 (the code's "log in again") when none is known. */
    State.User me() throws Fail {
        State.User u = meOrNull();
        if (u == null) {
            throw new Fail(30007, "Please log in");
        }
        return u;
    }

    /** The user of the sid sent, null without a sid; an unknown sid answers 30007. */
    State.User meOrNull() throws Fail {
        String sid = request.get("sid");
        if (sid == null || sid.isEmpty()) {
            return null;
        }
        Long uid = state.sessions.get(sid);
        if (uid == null || !state.users.containsKey(uid)) {
            throw new Fail(30007, "Your session has expired, please log in again");
        }
        return state.users.get(uid);
    }

    String need(String key) throws Fail {
        return request.need(key);
    }

    /** The first non-empty value of these keys (the code sends both camelCase and snake_case). */
    String param(String... keys) {
        for (String key : keys) {
            String value = request.get(key);
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        return null;
    }

    long idParam(String... keys) throws Fail {
        String value = param(keys);
        if (value == null) {
            throw new Fail(1, "missing " + keys[0]);
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new Fail(1, "wrong " + keys[0]);
        }
    }

    State.User user(long uid) throws Fail {
        State.User u = state.users.get(uid);
        if (u == null) {
            throw new Fail(1, "Unknown user");
        }
        return u;
    }

    State.Game game() throws Fail {
        State.Game g = community.games.get(idParam("gameId", "game_id"));
        if (g == null) {
            throw new Fail(1, "Unknown game");
        }
        return g;
    }

    State.Guild guild() throws Fail {
        State.Guild g = community.guilds.get(idParam("groupId", "group_id"));
        if (g == null) {
            throw new Fail(1, "Unknown guild");
        }
        return g;
    }

    /** The member's authority as a number, -1 for no member. */
    static int role(State.Guild g, long uid) {
        String role = g.roles.get(uid);
        return role == null ? -1 : Integer.parseInt(role);
    }

    /** Fails unless uid is a member of g with at least the given authority. */
    static void needRole(State.Guild g, long uid, int least) throws Fail {
        int role = role(g, uid);
        if (role < 0) {
            throw new Fail(1, "You are not a member of this guild");
        }
        if (role < least) {
            throw new Fail(1, "You have no rights to do this");
        }
    }

    /** The uids of the "uids" JSON array; each must be a known user other than the caller. */
    List<Long> uids() throws Fail {
        List<Long> list = new ArrayList<>();
        try {
            for (JsonElement e : JsonParser.parseString(need("uids")).getAsJsonArray()) {
                list.add(e.getAsLong());
            }
        } catch (RuntimeException e) {
            throw new Fail(1, "wrong uids");
        }
        if (list.isEmpty()) {
            throw new Fail(1, "Choose someone to invite");
        }
        for (long uid : list) {
            if (user(uid).uid == me().uid) {
                throw new Fail(1, "You cannot invite yourself");
            }
        }
        return list;
    }

    Set<Long> follows(long uid) {
        Set<Long> set = community.follows.get(uid);
        if (set == null) {
            set = new LinkedHashSet<>();
            community.follows.put(uid, set);
        }
        return set;
    }

    List<Long> fans(long uid) {
        List<Long> list = new ArrayList<>();
        for (long other : state.users.keySet()) {
            if (follows(other).contains(uid)) {
                list.add(other);
            }
        }
        return list;
    }

    /** Likes on the posts of owner, only those of liker when it is not 0. */
    int likesOf(long owner, long liker) {
        int n = 0;
        for (State.Post p : community.posts.values()) {
            if (p.uid == owner) {
                n += liker == 0 ? p.likes.size() : p.likes.contains(liker) ? 1 : 0;
            }
        }
        return n;
    }

    State.Msg msg(long to, String type, String subType, long groupId, long sender, String content) {
        State.Msg m = new State.Msg();
        m.id = state.newId();
        m.to = to;
        m.type = type;
        m.subType = subType;
        m.groupId = groupId;
        m.sender = sender;
        m.content = content;
        m.ctime = now();
        community.msgs.add(m);
        return m;
    }

    Map<String, Object> guildItem(State.Guild g) {
        return map("id", g.id + "", "group_id", g.id + "", "name", g.name, "logo", g.logo,
                "game_name", community.games.get(g.gameId).name, "member_num", g.roles.size() + "");
    }

    static Map<String, Object> gameItem(State.Game g) {
        return map("id", g.id + "", "name", g.name, "logo", g.logo);
    }

    static String nick(State.User u) {
        return u.nickname != null && !u.nickname.isEmpty() ? u.nickname : orEmpty(u.username);
    }

    static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static <T> List<T> newestFirst(Collection<T> values) {
        List<T> list = new ArrayList<>(values);
        Collections.reverse(list);
        return list;
    }

    /** The page asked for ("page" from 1, "pageSize" default 10) of list. */
    <T> List<T> page(List<T> list) {
        int page = Math.max(1, request.intParam("page", 1));
        int size = Math.max(1, request.intParam("pageSize", 10));
        int from = Math.min(list.size(), (page - 1) * size);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
