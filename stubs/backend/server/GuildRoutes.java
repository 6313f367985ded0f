package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.StandInServer.Fail;
import server.StandInServer.Request;

/**
 * Part of the stand-in server: the /group paths (see CommunityRoutes). Authority "20" is the
 * chairman (all rights), "10" a manager (notice, applications, invitations that join at once,
 * kicking plain members, pinning posts), "0" a member. /group/apply is what a guild page sends
 * to ask to join; the code has no native call for it.
 */
class GuildRoutes extends CommunityRoutes {

    GuildRoutes(StandInServer server, Request request) {
        super(server, request);
    }

    @Override
    Object answer() throws Fail {
        if (request.path.equals("/group/create")) {
            return create();
        }
        State.Guild g = guild();
        if (request.path.equals("/group/getMemberList")) {
            return members(g);
        }
        State.User me = me();
        switch (request.path) {
            case "/group/homeInfo":
                needRole(g, me.uid, 0);
                String serverName = community.games.get(g.gameId).servers.get(g.region);
                return map("id", g.id + "", "name", g.name, "authority", g.roles.get(me.uid), "game_id", g.gameId + "",
                        "game_name", community.games.get(g.gameId).name, "nickname", guildNick(g, me.uid), "logo", g.logo,
                        "region", orEmpty(serverName), "announcement", g.announcement, "notice", g.notice,
                        "member_num", g.roles.size() + "");
            case "/group/groupSetting":
                return setting(g, me);
            case "/group/notice":
                needRole(g, me.uid, 10);
                g.notice = need("notice");
                msg(0, "1", "", g.id, me.uid, "Notice: " + g.notice);
                return true;
            case "/group/quitGroup":
                needRole(g, me.uid, 0);
                if (role(g, me.uid) == 20) {
                    throw new Fail(1, "The chairman must hand the guild to another member before leaving");
                }
                leave(g, me.uid, guildNick(g, me.uid) + " left the guild");
                return true;
            case "/group/membership":
                return membership(g, me);
            case "/group/kickOut":
                State.User out = user(idParam("uid"));
                needRole(g, me.uid, 10);
                if (role(g, out.uid) < 0 || out.uid == me.uid || role(g, out.uid) >= role(g, me.uid)) {
                    throw new Fail(1, "You cannot remove this member");
                }
                leave(g, out.uid, guildNick(g, out.uid) + " was removed from the guild");
                msg(out.uid, "0", "", g.id, 0, "You were removed from the guild " + g.name);
                return true;
            case "/group/apply":
                if (role(g, me.uid) >= 0) {
                    throw new Fail(1, "You are already a member of this guild");
                }
                if (pending(g, me.uid) != null) {
                    throw new Fail(1, "You have already applied to this guild");
                }
                State.Apply apply = new State.Apply();
                apply.id = state.newId();
                apply.uid = me.uid;
                apply.message = orEmpty(request.get("message"));
                apply.ctime = now();
                g.applies.add(apply);
                return true;
            case "/group/applyList":
                needRole(g, me.uid, 10);
                List<Object> applies = new ArrayList<>();
                for (State.Apply a : newestFirst(g.applies)) {
                    State.User u = state.users.get(a.uid);
                    applies.add(map("id", a.id + "", "uid", a.uid + "", "nickname", nick(u), "avatar", orEmpty(u.avatar),
                            "message", a.message, "ctime", a.ctime + "", "status", a.status));
                }
                return page(applies);
            case "/group/agreeJoin":
            case "/group/denyJoin":
                needRole(g, me.uid, 10);
                State.Apply a = pending(g, idParam("uid"));
                if (a == null) {
                    throw new Fail(1, "No application to answer");
                }
                boolean agree = request.path.endsWith("agreeJoin");
                a.status = agree ? "1" : "2";
                if (agree) {
                    join(g, a.uid);
                }
                msg(a.uid, "0", "", g.id, 0, "Your application to join " + g.name + (agree ? " was accepted" : " was refused"));
                return true;
            case "/group/inviteToJoin":
                needRole(g, me.uid, 0);
                String kind = role(g, me.uid) >= 10 ? "group_invite_auth" : "group_invite_normal";
                for (long to : uids()) {
                    State.Msg m = msg(to, "2", kind, g.id, me.uid, nick(me) + " invites you to join " + g.name);
                    m.ext.put("status", "0");
                }
                return true;
            case "/group/agreeInvite":
            case "/group/denyInvite":
                return answerInvite(g, me);
            default:
                // "/group/fixTohome": the guild shown first on the user's home
                needRole(g, me.uid, 0);
                community.homeGuild.put(me.uid, g.id);
                return true;
        }
    }

    private Object create() throws Fail {
        State.User me = me();
        State.Game game = game();
        String name = need("name").trim();
        if (name.length() < 3) {
            throw new Fail(1, "The guild name needs at least 3 characters");
        }
        checkName(game.id, name);
        String region = orEmpty(param("region"));
        if (!region.isEmpty() && !game.servers.containsKey(region)) {
            throw new Fail(1, "Unknown server");
        }
        State.Guild g = new State.Guild();
        g.id = state.newId();
        g.gameId = game.id;
        g.name = name;
        g.logo = orEmpty(param("logo"));
        g.region = region;
        g.country = orEmpty(param("country"));
        g.announcement = orEmpty(param("announcement"));
        g.roles.put(me.uid, "20");
        community.guilds.put(g.id, g);
        msg(0, "1", "", g.id, me.uid, nick(me) + " created the guild");
        return map("id", g.id + "", "group_id", g.id + "", "name", g.name, "logo", g.logo, "game_name", game.name,
                "announcement", g.announcement);
    }

    private Object members(State.Guild g) {
        List<Object> list = new ArrayList<>();
        for (String authority : new String[]{"20", "10", "0"}) {
            for (Map.Entry<Long, String> e : g.roles.entrySet()) {
                if (e.getValue().equals(authority)) {
                    int likes = 0;
                    for (State.Post p : community.posts.values()) {
                        likes += p.groupId == g.id && p.uid == e.getKey() ? p.likes.size() : 0;
                    }
                    list.add(map("uid", e.getKey() + "", "nickname", guildNick(g, e.getKey()),
                            "avatar", orEmpty(state.users.get(e.getKey()).avatar), "authority", authority, "like_num", likes + ""));
                }
            }
        }
        return list;
    }

    private Object setting(State.Guild g, State.User me) throws Fail {
        needRole(g, me.uid, 0);
        String nickname = request.get("nickname");
        boolean changed = nickname != null;
        if (nickname != null) {
            if (nickname.trim().isEmpty()) {
                throw new Fail(1, "The nickname is empty");
            }
            g.nicknames.put(me.uid, nickname.trim());
        }
        String[] keys = {"name", "logo", "region", "announcement"};
        for (String key : keys) {
            String value = request.get(key);
            if (value == null) {
                continue;
            }
            needRole(g, me.uid, 20);
            if (key.equals("name")) {
                value = value.trim();
                if (value.length() < 3) {
                    throw new Fail(1, "The guild name needs at least 3 characters");
                }
                if (!value.equals(g.name)) {
                    checkName(g.gameId, value);
                }
                g.name = value;
            } else if (key.equals("logo")) {
                g.logo = value;
            } else if (key.equals("region")) {
                if (!community.games.get(g.gameId).servers.containsKey(value)) {
                    throw new Fail(1, "Unknown server");
                }
                g.region = value;
            } else {
                if (value.length() > 255) {
                    throw new Fail(1, "The description is too long");
                }
                g.announcement = value;
            }
            changed = true;
        }
        if (!changed) {
            throw new Fail(1, "Nothing to change");
        }
        return true;
    }

    private Object membership(State.Guild g, State.User me) throws Fail {
        State.User other = user(idParam("uid"));
        String authority = need("authority");
        needRole(g, me.uid, 20);
        if (role(g, other.uid) < 0 || other.uid == me.uid) {
            throw new Fail(1, "You cannot change this member");
        }
        if (!authority.matches("20|10|0")) {
            throw new Fail(1, "Wrong authority");
        }
        g.roles.put(other.uid, authority);
        if (authority.equals("20")) {
            // handing the guild over: the old chairman stays as a manager
            g.roles.put(me.uid, "10");
            msg(0, "1", "", g.id, other.uid, guildNick(g, other.uid) + " is the new chairman");
        }
        return true;
    }

    private Object answerInvite(State.Guild g, State.User me) throws Fail {
        long id = idParam("msgId");
        State.Msg invite = null;
        for (State.Msg m : community.msgs) {
            if (m.id == id && m.to == me.uid && m.groupId == g.id && m.subType.equals("group_invite_auth")) {
                invite = m;
            }
        }
        if (invite == null) {
            throw new Fail(1, "Unknown invitation");
        }
        if (!invite.ext.get("status").equals("0")) {
            throw new Fail(1, "This invitation was already answered");
        }
        boolean agree = request.path.endsWith("agreeInvite");
        invite.ext.put("status", agree ? "1" : "2");
        if (agree && role(g, me.uid) < 0) {
            join(g, me.uid);
        }
        return true;
    }

    private void checkName(long gameId, String name) throws Fail {
        for (State.Guild other : community.guilds.values()) {
            if (other.gameId == gameId && other.name.equalsIgnoreCase(name)) {
                throw new Fail(1, "This guild name is taken");
            }
        }
    }

    private State.Apply pending(State.Guild g, long uid) {
        for (State.Apply a : g.applies) {
            if (a.uid == uid && a.status.equals("0")) {
                return a;
            }
        }
        return null;
    }

    private void join(State.Guild g, long uid) {
        g.roles.put(uid, "0");
        msg(0, "1", "", g.id, uid, guildNick(g, uid) + " joined the guild");
    }

    private void leave(State.Guild g, long uid, String text) {
        msg(0, "1", "", g.id, uid, text);
        g.roles.remove(uid);
        g.nicknames.remove(uid);
        Long home = community.homeGuild.get(uid);
        if (home != null && home == g.id) {
            community.homeGuild.remove(uid);
        }
    }

    private String guildNick(State.Guild g, long uid) {
        String nickname = g.nicknames.get(uid);
        return nickname != null ? nickname : nick(state.users.get(uid));
    }
}
