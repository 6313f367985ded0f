package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.StandInServer.Fail;
import server.StandInServer.Request;

/**
 * Part of the stand-in server: the /topic paths (posts; see CommunityRoutes). A post is deleted by
 * its author or a manager of its guild; only guild posts are pinned, by a manager.
 */
class PostRoutes extends CommunityRoutes {

    PostRoutes(StandInServer server, Request request) {
        super(server, request);
    }

    @Override
    Object answer() throws Fail {
        if (request.path.equals("/topic/user")) {
            return byUser();
        }
        State.User me = me();
        if (request.path.equals("/topic/publish")) {
            return publish(me);
        }
        State.Post p = community.posts.get(idParam("topicId", "topic_id"));
        if (p == null) {
            throw new Fail(1, "This post does not exist");
        }
        switch (request.path) {
            case "/topic/comment":
                return comment(p, me);
            case "/topic/like":
                if (!p.likes.add(me.uid)) {
                    throw new Fail(1, "You already like this post");
                }
                notify(p, p.uid, me, "topic_like", nick(me) + " likes your post");
                return true;
            case "/topic/delete":
                if (p.uid != me.uid && (p.groupId == 0 || role(community.guilds.get(p.groupId), me.uid) < 10)) {
                    throw new Fail(1, "You have no rights to do this");
                }
                community.posts.remove(p.id);
                return true;
            case "/topic/fixToTop":
            case "/topic/unfixToTop":
                if (p.groupId == 0) {
                    throw new Fail(1, "Only guild posts can be pinned");
                }
                needRole(community.guilds.get(p.groupId), me.uid, 10);
                boolean top = request.path.equals("/topic/fixToTop");
                if (p.top == top) {
                    throw new Fail(1, top ? "This post is already pinned" : "This post is not pinned");
                }
                p.top = top;
                return true;
            default:
                // "/topic/report"
                p.reports.add(me.uid + ": " + need("reason"));
                msg(me.uid, "0", "", 0, 0, "Thank you, we received your report.");
                return true;
        }
    }

    private Object publish(State.User me) throws Fail {
        State.Post p = new State.Post();
        p.content = orEmpty(request.get("content")).trim();
        try {
            if (request.get("pics") != null && !request.get("pics").isEmpty()) {
                for (JsonElement e : JsonParser.parseString(request.get("pics")).getAsJsonArray()) {
                    p.pics.add(e.getAsString());
                }
            }
        } catch (RuntimeException e) {
            throw new Fail(1, "wrong pics");
        }
        if (p.content.isEmpty() && p.pics.isEmpty()) {
            throw new Fail(1, "The post is empty");
        }
        if (param("group_id", "groupId") != null) {
            State.Guild g = guild();
            needRole(g, me.uid, 0);
            p.groupId = g.id;
            p.gameId = g.gameId;
        }
        if (param("game_id", "gameId") != null) {
            p.gameId = game().id;
        }
        p.id = state.newId();
        p.uid = me.uid;
        p.syncState = orEmpty(request.get("sync_state"));
        p.ctime = now();
        community.posts.put(p.id, p);
        for (long fan : fans(me.uid)) {
            notify(p, fan, me, "topic_publish", nick(me) + " published a post");
        }
        return map("id", p.id + "");
    }

    private Object comment(State.Post p, State.User me) throws Fail {
        String content = need("content");
        if (content.length() > 1000) {
            throw new Fail(1, "The comment is too long");
        }
        String toUser = orEmpty(request.get("to_user"));
        if (!toUser.isEmpty()) {
            user(idParam("to_user"));
        }
        String toComment = orEmpty(request.get("to_comment_id"));
        if (!toComment.isEmpty()) {
            boolean found = false;
            for (Map<String, Object> other : p.comments) {
                found |= toComment.equals(other.get("id"));
            }
            if (!found) {
                throw new Fail(1, "Unknown comment");
            }
        }
        Map<String, Object> comment = map("id", state.newId() + "", "topic_id", p.id + "", "uid", me.uid + "",
                "nickname", nick(me), "avatar", orEmpty(me.avatar), "content", content, "to_user", toUser,
                "to_comment_id", toComment, "ctime", now() + "");
        p.comments.add(comment);
        notify(p, p.uid, me, "topic_comment", nick(me) + " commented: " + content);
        if (!toUser.isEmpty() && Long.parseLong(toUser) != p.uid) {
            notify(p, Long.parseLong(toUser), me, "topic_comment", nick(me) + " replied: " + content);
        }
        return comment;
    }

    private Object byUser() throws Fail {
        State.User viewer = meOrNull();
        long uid = request.get("visit_uid") != null || viewer == null ? user(idParam("visit_uid")).uid : viewer.uid;
        List<Object> list = new ArrayList<>();
        for (State.Post p : newestFirst(community.posts.values())) {
            if (p.uid != uid) {
                continue;
            }
            State.Game game = community.games.get(p.gameId);
            State.Guild guild = community.guilds.get(p.groupId);
            list.add(map("id", p.id + "", "uid", p.uid + "", "content", p.content, "pics", p.pics,
                    "like_num", p.likes.size() + "", "comment_num", p.comments.size() + "",
                    "liked", viewer != null && p.likes.contains(viewer.uid) ? "1" : "0", "ctime", p.ctime + "",
                    "game_id", game == null ? "" : game.id + "", "game_name", game == null ? "" : game.name,
                    "group_id", guild == null ? "" : guild.id + "", "group_name", guild == null ? "" : guild.name,
                    "top", p.top ? "1" : "0"));
        }
        return page(list);
    }

    /** A message about post p to uid, unless uid is the one who acted. */
    private void notify(State.Post p, long uid, State.User from, String subType, String text) {
        if (uid == from.uid) {
            return;
        }
        State.Msg m = msg(uid, "2", subType, p.groupId, from.uid, text);
        m.ext.put("topic_id", p.id + "");
        m.ext.put("topic_img", p.pics.isEmpty() ? "" : p.pics.get(0));
    }
}
