/*
 * Drives the message screens against a local test server and checks the server's state afterwards.
 * setUp builds the data each inbox row comes from: Iron Bears led by user 1, Owls by user 2
 * inviting user 1, user 3 following user 1, and feedback from user 1. openInbox must run before
 * row or any use of inbox and list. Reads of server.state that race the server's threads hold its
 * lock. gameDot initialises the kit again to read the count the game would see.
 */
package com.nornelin.icokit.guild;

import static com.nornelin.icokit.guild.GuildScreens.click;
import static com.nornelin.icokit.guild.GuildScreens.guild;
import static com.nornelin.icokit.guild.GuildScreens.next;
import static com.nornelin.icokit.guild.GuildScreens.open;
import static com.nornelin.icokit.guild.GuildScreens.post;
import static com.nornelin.icokit.guild.GuildScreens.server;
import static com.nornelin.icokit.guild.GuildScreens.state;
import static com.nornelin.icokit.guild.GuildScreens.tapRow;
import static com.nornelin.icokit.guild.GuildScreens.waitShown;
import static com.selbeno.loopinkit.LoopinTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.nornelin.icokit.R;
import com.nornelin.icokit.view.activity.GuildMsgActivity;
import com.nornelin.icokit.view.activity.ICOMainActivity;
import com.nornelin.icokit.view.activity.MemberActivity;
import com.nornelin.icokit.view.activity.MsgActivity;
import com.nornelin.icokit.view.activity.SystemMsgActivity;
import com.nornelin.icokit.view.adapter.MessageAdapter;
import com.nornelin.icokit.view.fragment.BaseWebFragment;

import com.selbeno.loopinkit.LoopinTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import server.State;

/**
 * The message jobs against the stand-in server: the "about me" inbox and its actions, a guild's
 * messages, the system messages and the red-dot counts.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgJobsTest {

    /**
     * Both are set only by openInbox and stay null until it runs.
     */
    private MsgActivity inbox;
    private RecyclerView list;
    /** The guild user 1 leads; its creation is a guild message. */
    private String ironBears;
    /** A guild of user 2 that invites user 1. */
    private String owls;

    @Before
    public void setUp() throws Exception {
        GuildScreens.start();
        ironBears = guild("Iron Bears");
        // Made by a direct request rather than guild(), which always creates as sid1, because user
        // 2 must own Owls to invite user 1.
        Map<?, ?> made = new Gson().fromJson(post("/group/create", "sid=sid2&gameId=1&name=Owls"), Map.class);
        owls = (String) ((Map<?, ?>) made.get("data")).get("id");
        // The invite gives user 1's inbox an agreeable row. The follow gives a "followed you" row,
        // and the feedback gives the system message that openInbox waits for.
        post("/group/inviteToJoin", "sid=sid2&uids=[\"1\"]&groupId=" + owls);
        post("/personal/follow", "sid=sid3&uid=1");
        post("/personal/feedback", "sid=sid1&content=Nice");
    }

    @After
    public void tearDown() {
        GuildScreens.stop();
    }

    /** Opens the inbox with the message button of the main screen's first tab, once its dot shows. */
    private void openInbox() throws Exception {
        ICOMainActivity main;
        // the server answers once the screen and its tabs are up, as the first frame comes first
        synchronized (server.state) {
            main = GuildScreens.main();
        }
        final View home = GuildScreens.tab(main, 0);
        ((BaseWebFragment.JsInteration) GuildScreens.bridge(home)).loadComponent("NAVI_TRANSPARENT",
                "{\"show\":\"1\",\"style\":\"white\"}");
        GuildScreens.idle(300);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.findViewById(R.id.loopin_iv_msg_alert).getVisibility() == View.VISIBLE;
            }
        });
        home.findViewById(R.id.loopin_ib_toolbar_msg).performClick();
        // next fails the test unless the button started MsgActivity.
        inbox = next(main, MsgActivity.class);
        waitShown(inbox, "Thank you for your feedback");
        list = (RecyclerView) inbox.findViewById(R.id.loopin_rv_list);
    }

    /** The adapter position of the inbox row that shows text. */
    private int row(String text) {
        // Only rows that are laid out are searched, so a row below the visible area is not found
        // and the call fails with an AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (LoopinTestSupport.shows(list.getChildAt(i), text)) {
                return list.getChildAdapterPosition(list.getChildAt(i));
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    @Test
    @Config(qualifiers = "h1600dp") // tall enough for the second invite's row
    public void agreeToAGuildInviteAndFollowBackFromTheInbox() throws Exception {
        // User 3's Foxes invites user 1 too, giving a second pending invite to bind against.
        Map<?, ?> foxes = new Gson().fromJson(post("/group/create", "sid=sid3&gameId=1&name=Foxes"), Map.class);
        post("/group/inviteToJoin", "sid=sid3&uids=[\"1\"]&groupId=" + ((Map<?, ?>) foxes.get("data")).get("id"));
        openInbox();
        // opening the inbox reads its notice, in a request beside the list's
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (server.state) {
                    return server.state.community.noticeMarks.containsKey("1:new_message");
                }
            }
        });
        tapRow(list, row("invites you to join Owls"), R.id.loopin_btn_agree, false);
        waitShown(inbox, "Done");
        // A role of "0" means user 1 is now an ordinary member of Owls.
        assertEquals("0", state(owls).roles.get(1L));
        // the pending invite bound into the agreed one's view shows no "Done"
        BaseViewHolder agreed = (BaseViewHolder) list.findViewHolderForAdapterPosition(row("invites you to join Owls"));
        ((MessageAdapter) list.getAdapter()).onBindViewHolder(agreed, row("invites you to join Foxes"));
        assertEquals(View.GONE, agreed.itemView.findViewById(R.id.loopin_tv_apply_status).getVisibility());

        tapRow(list, row("followed you"), R.id.loopin_iv_user_relation, false);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The follow-back is done when user 1's set in follows holds user 3.
                return server.state.community.follows.get(1L).contains(3L);
            }
        });
    }

    @Test
    public void aGuildMessageOpensTheGuildsMessages() throws Exception {
        // User 3 applying and being agreed adds the "User 3 joined the guild" message to Iron
        // Bears.
        post("/group/apply", "sid=sid3&groupId=" + ironBears);
        post("/group/agreeJoin", "sid=sid1&groupId=" + ironBears + "&uid=3");
        openInbox();
        tapRow(list, row("User 3 joined the guild"), 0, false);
        GuildMsgActivity guildMsgs = next(inbox, GuildMsgActivity.class);
        waitShown(guildMsgs, "User 1 created the guild");
        assertTrue(LoopinTestSupport.shows(guildMsgs.getWindow().getDecorView(), "User 3 joined the guild"));
        // Exactly one message is marked read, the one behind the tapped row.
        assertEquals(1, readBy(1));
    }

    @Test
    public void aSystemMessageOpensTheSystemMessages() throws Exception {
        // The refusal produces the "Your application ... was refused" system message.
        post("/group/apply", "sid=sid1&groupId=" + owls);
        post("/group/denyJoin", "sid=sid2&groupId=" + owls + "&uid=1");
        openInbox();
        tapRow(list, row("Thank you for your feedback"), 0, false);
        SystemMsgActivity systemMsgs = next(inbox, SystemMsgActivity.class);
        waitShown(systemMsgs, "Your application to join Owls was refused");
        assertTrue(LoopinTestSupport.shows(systemMsgs.getWindow().getDecorView(), "Thank you for your feedback"));
        assertEquals(1, readBy(1));
    }

    @Test
    public void redDotsCountUnreadMessagesAndApplicationsUntilRead() throws Exception {
        post("/group/apply", "sid=sid3&groupId=" + ironBears);
        // four unread messages and one application
        assertEquals(5, gameDot());
        openInbox();
        // Authority "20" opens the member screen as the chairman, so the pending application shows
        // its alert. Opening the inbox before it has read the messages, so once the applications
        // are seen the game's count falls from 5 to 0.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberActivity.class);
        intent.putExtra("groupId", ironBears);
        intent.putExtra("authority", "20");
        MemberActivity members = open(MemberActivity.class, intent);
        View alert = members.findViewById(R.id.loopin_iv_member_alert);
        assertEquals(View.VISIBLE, alert.getVisibility());
        click(members, R.id.loopin_ll_apply);
        assertEquals(View.GONE, alert.getVisibility());
        assertEquals(0, gameDot());
    }

    /** A next page of the inbox or of system messages that failed is asked for again at the next scroll to the end. */
    @Test
    public void aFailedPageOfMessagesIsAskedForAgain() throws Exception {
        // Eleven more feedbacks on top of setUp's one, so there is a second page to ask for.
        for (int i = 0; i < 11; i++) {
            post("/personal/feedback", "sid=sid1&content=Nice");
        }
        for (Class<? extends Activity> type : Arrays.asList(MsgActivity.class, SystemMsgActivity.class)) {
            Activity messages = open(type, new Intent(RuntimeEnvironment.getApplication(), type));
            waitShown(messages, "Thank you for your feedback");
            // Page 2 is expected twice: once in the request that fails, and again at the next
            // scroll to the end.
            assertEquals(Arrays.asList("2", "2"), LoopinTestSupport.pagesAskedWhileFailing(server,
                    type == MsgActivity.class ? "/message/list" : "/message/system",
                    (RecyclerView) messages.findViewById(R.id.loopin_rv_list)));
        }
    }

    /** The count the kit gives the game at init. */
    private int gameDot() throws Exception {
        // Each call registers a new listener with its own list, so the first count it gets
        // reflects the state at this call.
        final List<Integer> dots = GuildScreens.initKit();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !dots.isEmpty();
            }
        });
        return dots.get(0);
    }

    /** How many messages user uid has read, once the read request of a tapped row is in. */
    private int readBy(final long uid) throws Exception {
        // A one-element array lets the anonymous Callable write the count. It is reset on each
        // poll, so a poll counts every message only once. Polling continues until at least one
        // message is read.
        final int[] n = new int[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (server.state) {
                    n[0] = 0;
                    for (State.Msg m : server.state.community.msgs) {
                        n[0] += m.readBy.contains(uid) ? 1 : 0;
                    }
                }
                return n[0] > 0;
            }
        });
        return n[0];
    }
}
