package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.StandInServer.Fail;
import server.StandInServer.Request;

/**
 * Part of the stand-in server: messages and the red-dot counts (see CommunityRoutes). A user sees
 * the messages sent to them and the guild messages of their guilds. "new_message" counts the
 * unread ones that came after the last noticeRead of that key; "new_member" the pending
 * applications to guilds the user manages that came after it.
 */
class MsgRoutes extends CommunityRoutes {

    MsgRoutes(StandInServer server, Request request) {
        super(server, request);
    }

    @Override
    Object answer() throws Fail {
        if (request.path.equals("/personal/notice")) {
            State.User me = meOrNull();
            int messages = me == null ? 0 : newMessages(me.uid);
            int members = me == null ? 0 : newMembers(me.uid);
            return map("new_member", members + "", "new_message", messages + "", "sdkEntryRedDot", (messages + members) + "");
        }
        State.User me = me();
        List<Object> list = new ArrayList<>();
        switch (request.path) {
            case "/personal/noticeRead":
                String key = need("key");
                if (!key.equals("new_member") && !key.equals("new_message")) {
                    throw new Fail(1, "Unknown notice");
                }
                community.noticeMarks.put(me.uid + ":" + key, state.nextId);
                return true;
            case "/message/messageRead":
                long id = idParam("msgId");
                for (State.Msg m : community.msgs) {
                    if (m.id == id && sees(m, me.uid)) {
                        m.readBy.add(me.uid);
                        return true;
                    }
                }
                throw new Fail(1, "Unknown message");
            case "/message/group":
                State.Guild g = guild();
                needRole(g, me.uid, 0);
                for (State.Msg m : newestFirst(community.msgs)) {
                    if (m.to == 0 && m.groupId == g.id) {
                        list.add(item(m, me.uid));
                    }
                }
                return page(list);
            default:
                // "/message/list" (all) and "/message/system"
                boolean system = request.path.equals("/message/system");
                for (State.Msg m : newestFirst(community.msgs)) {
                    if (sees(m, me.uid) && (!system || m.type.equals("0"))) {
                        list.add(item(m, me.uid));
                    }
                }
                return page(list);
        }
    }

    private boolean sees(State.Msg m, long uid) {
        return m.to == uid || (m.to == 0 && community.guilds.containsKey(m.groupId) && role(community.guilds.get(m.groupId), uid) >= 0);
    }

    private long mark(long uid, String key) {
        Long mark = community.noticeMarks.get(uid + ":" + key);
        return mark == null ? 0 : mark;
    }

    private int newMessages(long uid) {
        int n = 0;
        for (State.Msg m : community.msgs) {
            n += sees(m, uid) && !m.readBy.contains(uid) && m.id >= mark(uid, "new_message") ? 1 : 0;
        }
        return n;
    }

    private int newMembers(long uid) {
        int n = 0;
        for (State.Guild g : community.guilds.values()) {
            for (State.Apply a : g.applies) {
                n += role(g, uid) >= 10 && a.status.equals("0") && a.id >= mark(uid, "new_member") ? 1 : 0;
            }
        }
        return n;
    }

    private Map<String, Object> item(State.Msg m, long uid) {
        State.User sender = state.users.get(m.sender);
        State.Guild g = community.guilds.get(m.groupId);
        String name = m.type.equals("0") ? "System" : m.type.equals("1") && g != null ? g.name : nick(sender);
        String avatar = m.type.equals("0") ? "" : m.type.equals("1") && g != null ? g.logo : orEmpty(sender.avatar);
        Map<String, String> ext = new LinkedHashMap<>(m.ext);
        if (m.subType.equals("user_concern")) {
            // whether the receiver follows the sender back, as it is now
            ext.put("status", follows(uid).contains(m.sender) ? "2" : "0");
        }
        for (String key : new String[]{"status", "topic_id", "topic_img", "game_id"}) {
            if (!ext.containsKey(key)) {
                ext.put(key, "");
            }
        }
        boolean read = m.readBy.contains(uid);
        return map("id", m.id + "", "type", m.type, "sub_type", m.subType, "is_new", !read, "read", read,
                "is_read", read, "sender", m.sender == 0 ? "" : m.sender + "", "name", name, "avatar", avatar,
                "content", m.content, "ctime", m.ctime + "", "group_id", m.groupId == 0 ? "" : m.groupId + "",
                "ext_info", ext);
    }
}
