package server;

import server.StandInServer.Fail;
import server.StandInServer.Raw;
import server.StandInServer.Request;
import server.StandInServer.Route;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Part of the stand-in server (see StandInServer): the SDK's account paths (register, log in,
 * guest, Facebook, password recovery and change, binding a guest, old-SDK migration) and the data
 * reports. The client sends the MD5 of the password to log in and to change it (old password);
 * register, reset and bind send it plain, and the server keeps its MD5.
 */
class AccountRoutes {

    static final String[] PATHS = {"/account/register", "/account/login", "/account/quicklogin",
            "/account/userinfo", "/account/fblogin", "/fblogin", "/fblogin/page", "/account/resPwd_1",
            "/account/resPwd_2", "/account/resPwd_3", "/account/changePassword", "/account/bind",
            "/old_account/quickUpdate", "/old_account/syncSession", "/system/open/stat", "/system/private/stat"};

    private static final Random RANDOM = new Random();

    private final StandInServer server;
    private final State state;
    private final Request request;

    private AccountRoutes(StandInServer server, Request request) {
        this.server = server;
        this.state = server.state;
        this.request = request;
    }

    static void register(final StandInServer server) {
        Route route = new Route() {
            @Override
            public Object answer(Request request) throws Fail {
                return new AccountRoutes(server, request).answer();
            }
        };
        for (String path : PATHS) {
            server.route(path, route);
        }
    }

    private Object answer() throws Fail {
        switch (request.path) {
            case "/account/register":
                return register();
            case "/account/login":
                return login();
            case "/account/quicklogin":
                return login(newUser("", null, 0), true);
            case "/account/userinfo":
                return user(userOfSid());
            case "/account/fblogin":
                return facebookLogin();
            case "/fblogin":
                return map("url", server.baseUrl() + "/fblogin/page");
            case "/fblogin/page":
                return new Raw("<html><body><p>Facebook login (stand-in page)</p></body></html>"
                        .getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
            case "/account/resPwd_1":
                return sendResetCode();
            case "/account/resPwd_2":
                return checkResetCode();
            case "/account/resPwd_3":
                return resetPassword();
            case "/account/changePassword":
                return changePassword();
            case "/account/bind":
                return bind();
            case "/old_account/quickUpdate":
                oldUser(request.need("userid"), request.get("username"));
                return true;
            case "/old_account/syncSession":
                return login(oldUser(request.need("userid"), null), false);
            default:
                return report();
        }
    }

    private Object register() throws Fail {
        String username = request.need("username");
        String password = request.need("password");
        if (find(username) != null) {
            throw new Fail(10001, "This account already exists");
        }
        return login(newUser(username, md5(password), 1), true);
    }

    private Object login() throws Fail {
        State.User user = find(request.need("username"));
        if (user == null) {
            throw new Fail(10002, "This account does not exist");
        }
        if (user.passwordMd5 == null || !user.passwordMd5.equals(request.get("password"))) {
            throw new Fail(10003, "Wrong password");
        }
        return login(user, false);
    }

    /** A Facebook token logs in the user it made before or was bound to (/account/fbBind), or a new one. */
    private Object facebookLogin() throws Fail {
        String token = request.need("accessToken");
        Long uid = state.facebookUsers.get(token);
        for (Map.Entry<Long, String> bound : state.community.facebook.entrySet()) {
            if (token.equals(bound.getValue())) {
                uid = bound.getKey();
            }
        }
        if (uid != null && state.users.containsKey(uid)) {
            return login(state.users.get(uid), false);
        }
        State.User user = newUser("", null, 1);
        user.username = "facebook" + user.uid;
        user.nickname = "Facebook user " + user.uid;
        state.facebookUsers.put(token, user.uid);
        return login(user, true);
    }

    private Object sendResetCode() throws Fail {
        State.User user = find(request.need("username"));
        if (user == null) {
            throw new Fail(10002, "This account does not exist");
        }
        if (user.email == null || user.email.isEmpty()) {
            throw new Fail(10004, "No email is bound to this account");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        state.resetCodes.put(user.email, code);
        System.out.println("stand-in server: verification code for " + user.email + " is " + code);
        return map("email", user.email);
    }

    private Object checkResetCode() throws Fail {
        String email = request.need("email");
        String code = state.resetCodes.get(email);
        if (code == null || !code.equals(request.get("verifyCode"))) {
            throw new Fail(10005, "Wrong verification code");
        }
        state.resetCodes.remove(email);
        String token = UUID.randomUUID().toString();
        state.resetTokens.put(token, find(email).uid);
        return map("reset_token", token);
    }

    private Object resetPassword() throws Fail {
        Long uid = state.resetTokens.remove(request.need("resetToken"));
        if (uid == null || !state.users.containsKey(uid)) {
            throw new Fail(10006, "The reset link has expired");
        }
        state.users.get(uid).passwordMd5 = md5(request.need("password"));
        return null;
    }

    private Object changePassword() throws Fail {
        State.User user = userOfSid();
        if (user.passwordMd5 == null || !user.passwordMd5.equals(request.get("oldPass"))) {
            throw new Fail(10003, "Wrong password");
        }
        user.passwordMd5 = md5(request.need("newPass"));
        return true;
    }

    /** A guest (level 0) gets an account name and password. */
    private Object bind() throws Fail {
        State.User user = userOfSid();
        String username = request.need("username");
        String password = request.need("password");
        if (user.level != 0) {
            throw new Fail(10007, "This account is already bound");
        }
        if (find(username) != null) {
            throw new Fail(10001, "This account already exists");
        }
        user.username = username;
        user.email = username.contains("@") ? username : "";
        user.passwordMd5 = md5(password);
        user.level = 1;
        return true;
    }

    /** The user an old game-SDK user id moved to; an unknown one moves to a new guest. */
    private State.User oldUser(String oldUserId, String oldUsername) {
        Long uid = state.oldUsers.get(oldUserId);
        if (uid != null && state.users.containsKey(uid)) {
            return state.users.get(uid);
        }
        State.User user = newUser("", null, 0);
        if (oldUsername != null && !oldUsername.isEmpty()) {
            user.nickname = oldUsername;
        }
        state.oldUsers.put(oldUserId, user.uid);
        return user;
    }

    /** Keeps the report; a private report must come with a known sid. */
    private Object report() throws Fail {
        if (request.path.equals("/system/private/stat")) {
            userOfSid();
        }
        Map<String, String> fields = new LinkedHashMap<String, String>(request.params);
        fields.put("path", request.path);
        state.reports.add(fields);
        return null;
    }

    /** A new user; an empty username makes a guest named after its uid. */
    private State.User newUser(String username, String passwordMd5, int level) {
        State.User user = new State.User();
        user.uid = state.newId();
        user.username = username.isEmpty() ? "guest" + user.uid : username;
        user.email = username.contains("@") ? username : "";
        user.nickname = username.isEmpty() ? "Guest " + user.uid : username;
        user.passwordMd5 = passwordMd5;
        user.level = level;
        state.users.put(user.uid, user);
        return user;
    }

    /** A new session for the user, answered as the SDK's LoopinUser. */
    private Map<String, Object> login(State.User user, boolean firstLogin) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        state.sessions.put(sid, user.uid);
        return map("sid", sid, "first_login", firstLogin, "user", user(user));
    }

    private State.User find(String account) {
        for (State.User user : state.users.values()) {
            if (account.equals(user.username) || account.equals(user.email)) {
                return user;
            }
        }
        return null;
    }

    /** The user of the sid sent; an unknown sid answers 30007 (log in again). */
    private State.User userOfSid() throws Fail {
        Long uid = state.sessions.get(request.get("sid"));
        if (uid == null || !state.users.containsKey(uid)) {
            throw new Fail(30007, "Your session has expired, please log in again");
        }
        return state.users.get(uid);
    }

    /** The user as the SDK's LoopinUser.MUser. */
    private static Map<String, Object> user(State.User u) {
        return map("uid", u.uid, "username", u.username, "email", u.email, "nickname", u.nickname,
                "avatar", u.avatar, "gender", u.gender, "birthday", u.birthday, "area", u.area, "level", u.level);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
