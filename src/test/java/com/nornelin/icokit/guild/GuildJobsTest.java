package com.nornelin.icokit.guild;

import static com.nornelin.icokit.guild.GuildScreens.back;
import static com.nornelin.icokit.guild.GuildScreens.click;
import static com.nornelin.icokit.guild.GuildScreens.guild;
import static com.nornelin.icokit.guild.GuildScreens.next;
import static com.nornelin.icokit.guild.GuildScreens.open;
import static com.nornelin.icokit.guild.GuildScreens.pickAndCrop;
import static com.nornelin.icokit.guild.GuildScreens.post;
import static com.nornelin.icokit.guild.GuildScreens.state;
import static com.nornelin.icokit.guild.GuildScreens.tapRow;
import static com.nornelin.icokit.guild.GuildScreens.waitFinished;
import static com.nornelin.icokit.guild.GuildScreens.waitShown;
import static com.selbeno.loopinkit.LoopinTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.nornelin.icokit.R;
import com.nornelin.icokit.view.activity.ApplyActivity;
import com.nornelin.icokit.view.activity.GuildDescriptionActivity;
import com.nornelin.icokit.view.activity.GuildSettingActivity;
import com.nornelin.icokit.view.activity.MemberActivity;
import com.nornelin.icokit.view.activity.NormalListActivity;
import com.nornelin.icokit.view.activity.RenameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * The guild jobs from their start on the screen against the stand-in server, one test each.
 */
@RunWith(RobolectricTestRunner.class)
public class GuildJobsTest {

    @Before
    public void setUp() throws Exception {
        GuildScreens.start();
    }

    @After
    public void tearDown() {
        GuildScreens.stop();
    }

    /** Opens the settings screen of a guild the way a guild page's GROUP_SETTING menu does. */
    private GuildSettingActivity settings(String groupId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuildSettingActivity.class);
        intent.putExtra("titleStr", "Settings");
        intent.putExtra("groupId", groupId);
        GuildSettingActivity activity = open(GuildSettingActivity.class, intent);
        waitShown(activity, "Asia 1");
        return activity;
    }

    /** Saves a new text on the rename screen a settings row opens. */
    private void rename(GuildSettingActivity settings, int row, String text) throws Exception {
        click(settings, row);
        RenameActivity rename = next(settings, RenameActivity.class);
        ((EditText) rename.findViewById(R.id.loopin_edt_rename)).setText(text);
        click(rename, R.id.loopin_btn_toolbar);
        waitFinished(rename);
        back(settings, rename);
        waitShown(settings, text);
    }

    @Test
    public void j8ChairmanAgreesToOneApplicationAndRefusesAnother() throws Exception {
        String group = guild("Iron Bears");
        post("/group/apply", "sid=sid2&groupId=" + group + "&message=I+play+daily");
        post("/group/apply", "sid=sid3&groupId=" + group + "&message=Hi");
        GuildSettingActivity settings = settings(group);
        click(settings, R.id.loopin_rl_member_manager);
        MemberActivity members = next(settings, MemberActivity.class);
        waitShown(members, "(1)");
        click(members, R.id.loopin_ll_apply);
        ApplyActivity applies = next(members, ApplyActivity.class);
        waitShown(applies, "I play daily");

        RecyclerView list = (RecyclerView) applies.findViewById(R.id.loopin_rv_apply);
        tapRow(list, 1, R.id.apply_btn_agree, false);
        waitShown(applies, "Agreed");
        tapRow(list, 0, R.id.apply_btn_reject, false);
        waitShown(applies, "Refused");
        assertEquals("0", state(group).roles.get(2L));
        assertEquals(null, state(group).roles.get(3L));
    }

    @Test
    public void j9ChairmanChangesLogoNameNicknameServerAndDescription() throws Exception {
        final String group = guild("Iron Bears");
        GuildSettingActivity settings = settings(group);
        rename(settings, R.id.loopin_rl_setting_name, "SteelBears");
        rename(settings, R.id.loopin_rl_setting_nick, "BigBoss");
        waitShown(settings, "BigBoss");
        assertEquals("SteelBears", state(group).name);
        assertEquals("BigBoss", state(group).nicknames.get(1L));

        click(settings, R.id.loopin_rl_guild_server);
        NormalListActivity servers = next(settings, NormalListActivity.class);
        waitShown(servers, "Europe 1");
        tapRow((RecyclerView) servers.findViewById(R.id.loopin_rv_list), 1, 0, false);
        waitFinished(servers);
        back(settings, servers);
        waitShown(settings, "Europe 1");
        assertEquals("12", state(group).region);

        click(settings, R.id.loopin_rl_guild_description);
        GuildDescriptionActivity description = next(settings, GuildDescriptionActivity.class);
        ((EditText) description.findViewById(R.id.loopin_edt_guild_description)).setText("We raid at nine.");
        click(description, R.id.loopin_btn_toolbar);
        waitFinished(description);
        back(settings, description);
        assertEquals("We raid at nine.", state(group).announcement);

        click(settings, R.id.loopin_fl_chose_head);
        pickAndCrop(settings);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return state(group).logo.contains("/files/");
            }
        });
    }
}
