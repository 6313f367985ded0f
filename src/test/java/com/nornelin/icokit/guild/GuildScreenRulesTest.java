package com.nornelin.icokit.guild;

import static com.nornelin.icokit.guild.GuildScreens.guild;
import static com.nornelin.icokit.guild.GuildScreens.open;
import static com.nornelin.icokit.guild.GuildScreens.server;
import static com.nornelin.icokit.guild.GuildScreens.waitShown;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.nornelin.icokit.R;
import com.nornelin.icokit.view.activity.InviteUserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.State;

/**
 * The rules the guild screens rest on: paging and counts, who may do what, and what the screens
 * refuse before asking the server.
 */
@RunWith(RobolectricTestRunner.class)
public class GuildScreenRulesTest {

    @Before
    public void setUp() throws Exception {
        GuildScreens.start();
    }

    @After
    public void tearDown() {
        GuildScreens.stop();
    }

    @Test
    public void inviteCountsLeaveOutTheMoreRow() throws Exception {
        for (long uid = 4; uid <= 15; uid++) {
            State.User u = new State.User();
            u.uid = uid;
            u.nickname = "Fan " + uid;
            server.state.users.put(uid, u);
            GuildScreens.post("/personal/follow", "sid=sid1&uid=" + uid);
            server.state.sessions.put("sid" + uid, uid);
            GuildScreens.post("/personal/follow", "sid=sid" + uid + "&uid=1");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteUserActivity.class);
        intent.putExtra("groupId", guild("Iron Bears"));
        InviteUserActivity invite = open(InviteUserActivity.class, intent);
        waitShown(invite, "Followers(10)");
        waitShown(invite, "Following(10)");
        RecyclerView fans = (RecyclerView) invite.findViewById(R.id.loopin_rv_invite2);
        // ten fans and the "more" row
        assertEquals(11, fans.getAdapter().getItemCount());
        GuildScreens.tapRow(fans, 10, 0, false);
        waitShown(invite, "Followers(12)");
        assertEquals(12, fans.getAdapter().getItemCount());
    }
}
