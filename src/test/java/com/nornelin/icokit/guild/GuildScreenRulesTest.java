/*
 * Checks the limits the guild screens keep: counts that leave out the more row, the logo and name
 * checks made on the screen before any request, and which member rows offer a menu, and to whom.
 * Each test starts GuildScreens in setUp and stops it in tearDown, seeds the server's state
 * directly or through posts, and opens one screen with an intent carrying its extras. It then
 * waits for text or a condition before asserting, because results arrive after the action.
 */
package com.nornelin.icokit.guild;

import static com.nornelin.icokit.guild.GuildScreens.guild;
import static com.nornelin.icokit.guild.GuildScreens.open;
import static com.nornelin.icokit.guild.GuildScreens.server;
import static com.nornelin.icokit.guild.GuildScreens.waitShown;
import static com.nornelin.icokit.guild.GuildScreens.click;
import static com.selbeno.loopinkit.LoopinTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.nornelin.icokit.R;
import com.nornelin.icokit.model.bean.MenuBean;
import com.nornelin.icokit.view.activity.CreateGuildActivity;
import com.nornelin.icokit.view.activity.InviteUserActivity;
import com.nornelin.icokit.view.activity.MemberActivity;
import com.nornelin.icokit.view.activity.RenameActivity;
import com.nornelin.icokit.view.widget.NormalDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;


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
            // Users 4 to 15, twelve of them, both follow and are followed by user 1, so each list
            // has more than its first page of ten.
            server.state.addUser(uid).nickname = "Fan " + uid;
            GuildScreens.post("/personal/follow", "sid=sid1&uid=" + uid);
            GuildScreens.post("/personal/follow", "sid=sid" + uid + "&uid=1");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteUserActivity.class);
        intent.putExtra("groupId", guild("Iron Bears"));
        InviteUserActivity invite = open(InviteUserActivity.class, intent);
        // The title counts the rows loaded so far, so it shows 10 here and not the full 12.
        waitShown(invite, "Followers(10)");
        waitShown(invite, "Following(10)");
        RecyclerView fans = (RecyclerView) invite.findViewById(R.id.loopin_rv_invite2);
        // ten fans and the "more" row
        assertEquals(11, fans.getAdapter().getItemCount());
        // Tapping row 10, the more row, loads the last two fans. The count becomes 12, with no
        // more row left, and the title follows the new count.
        GuildScreens.tapRow(fans, 10, 0, false);
        waitShown(invite, "Followers(12)");
        assertEquals(12, fans.getAdapter().getItemCount());
    }

    @Test
    public void screensRefuseAGuildWithoutLogoOrWithAShortNameBeforeAsking() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateGuildActivity.class);
        CreateGuildActivity create = open(CreateGuildActivity.class, intent);
        GuildScreens.type(create, R.id.loopin_edt_guild_name, "Harbor Wolves");
        click(create, R.id.loopin_btn_create);
        // With no logo the screen refuses the create itself, and the toast says why.
        assertEquals("Please choose a guild logo", ShadowToast.getTextOfLatestToast());
        click(create, R.id.loopin_fl_chose_head);
        GuildScreens.pickAndCrop(create);
        // the logo's upload holds the screen under its progress dialog until it is back
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // HW has 2 characters, one short of the 3 a guild name needs.
        GuildScreens.type(create, R.id.loopin_edt_guild_name, "HW");
        click(create, R.id.loopin_btn_create);
        // The toast comes from the name check, so the logo check passed once the upload had
        // finished.
        assertEquals("A guild name needs at least 3 characters", ShadowToast.getTextOfLatestToast());

        // a rename drops the spaces and then needs 3 to 14 characters
        intent = new Intent(RuntimeEnvironment.getApplication(), RenameActivity.class);
        intent.putExtra("nameType", 1);
        intent.putExtra("groupId", guild("Iron Bears"));
        RenameActivity rename = open(RenameActivity.class, intent);
        // I B drops its space and leaves 2 characters, below the 3 needed.
        GuildScreens.type(rename, R.id.loopin_edt_rename, "I B");
        click(rename, R.id.loopin_btn_toolbar);
        assertEquals("A name must be 3 to 14 characters", ShadowToast.getTextOfLatestToast());
        // The refusal sent nothing: the server still holds only the one guild made here, and the
        // rename screen stays open.
        assertEquals(1, server.state.community.guilds.size());
        assertFalse(rename.isFinishing());
    }

    @Test
    public void onlyTheChairmanGetsAMemberMenuAndNotOnTheirOwnRow() throws Exception {
        String group = guild("Iron Bears", 2, 3);
        // User 2 is made a manager, authority 10, through the server before the member screen
        // opens.
        GuildScreens.post("/group/membership", "sid=sid1&groupId=" + group + "&uid=2&authority=10");
        RecyclerView list = members(group, "20");
        // Row 0 is the chairman's own row, and a long press there opens no NormalDialog.
        GuildScreens.tapRow(list, 0, 0, true);
        assertFalse(ShadowDialog.getLatestDialog() instanceof NormalDialog);
        // Each row's menu offers the role the member does not hold yet: the manager row gets
        // SET_MEMBER and the member row gets SET_MANAGE.
        assertEquals("[SET_CHAIRMAN, SET_MEMBER, REMOVE_MEMBER]", menu(list, 1));
        assertEquals("[SET_CHAIRMAN, SET_MANAGE, REMOVE_MEMBER]", menu(list, 2));

        GuildScreens.login(2);
        // As the manager, user 2 gets no menu on a member row either.
        GuildScreens.tapRow(members(group, "10"), 2, 0, true);
        assertFalse(ShadowDialog.getLatestDialog() instanceof NormalDialog);
    }

    @Test
    public void aRoleChangeAfterAFailedRemovalUpdatesItsRow() throws Exception {
        final String group = guild("Iron Bears", 2, 3);
        final RecyclerView list = members(group, "20");
        // The removal is made under the lock on server.state, so that it cannot interleave with
        // other code holding the same lock while it uses those maps.
        synchronized (server.state) {
            GuildScreens.state(group).roles.remove(3L);
        }
        // User 3 no longer has a role, so the removal fails and the screen toasts the server's
        // message.
        GuildScreens.tapRow(list, 2, 0, true);
        GuildJobsTest.pickMenu("REMOVE_MEMBER");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "You cannot remove this member(1)".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The failed removal must leave the list's rows in place: the next role change lands on
        // row 1, and all three rows remain.
        GuildScreens.tapRow(list, 1, 0, true);
        GuildJobsTest.pickMenu("SET_MANAGE");
        // the manager's badge shows on the row, which stays
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
                return row != null && row.itemView.findViewById(R.id.loopin_iv_authority).getBackground() != null;
            }
        });
        assertEquals(3, list.getAdapter().getItemCount());
    }

    /** The member screen of group as a viewer with the given authority, once the list shows. */
    private RecyclerView members(String group, String authority) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberActivity.class);
        intent.putExtra("groupId", group);
        intent.putExtra("authority", authority);
        MemberActivity members = open(MemberActivity.class, intent);
        // Waits for User 3 so that every row exists before a test taps one by position.
        waitShown(members, "User 3");
        return (RecyclerView) members.findViewById(R.id.loopin_rv_member);
    }

    /** The actions of the menu a long press on the row opens. */
    private String menu(RecyclerView list, int row) {
        GuildScreens.tapRow(list, row, 0, true);
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.loopin_lv_dialog);
        List<String> actions = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            actions.add(((MenuBean) items.getAdapter().getItem(i)).getAction());
        }
        // Closes the menu without picking anything, so the next long press starts from no open
        // dialog.
        ShadowDialog.getLatestDialog().dismiss();
        return actions.toString();
    }
}
