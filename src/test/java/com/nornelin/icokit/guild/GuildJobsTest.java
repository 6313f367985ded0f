/*
 * Runs each guild task end to end through the real screens under Robolectric, against a local
 * server whose State each test seeds and then checks. GuildScreens.start and stop bracket every
 * test. The helpers open a screen, then act through clicks, typing, list taps and menu picks. They
 * follow each newly started activity with next, and wait with waitFor, waitShown or waitCount,
 * because results reach the screen after the action that asked for them. The page field holds the
 * guild page that page() opened last, and lastEvent and later back calls act on that page.
 */
package com.nornelin.icokit.guild;

import static com.nornelin.icokit.guild.GuildScreens.back;
import static com.nornelin.icokit.guild.GuildScreens.click;
import static com.nornelin.icokit.guild.GuildScreens.guild;
import static com.nornelin.icokit.guild.GuildScreens.next;
import static com.nornelin.icokit.guild.GuildScreens.open;
import static com.nornelin.icokit.guild.GuildScreens.pickAndCrop;
import static com.nornelin.icokit.guild.GuildScreens.post;
import static com.nornelin.icokit.guild.GuildScreens.server;
import static com.nornelin.icokit.guild.GuildScreens.state;
import static com.nornelin.icokit.guild.GuildScreens.tapRow;
import static com.nornelin.icokit.guild.GuildScreens.waitFinished;
import static com.nornelin.icokit.guild.GuildScreens.waitShown;
import static com.selbeno.loopinkit.LoopinTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.gson.Gson;
import com.nornelin.icokit.R;
import com.nornelin.icokit.model.bean.MenuBean;
import com.nornelin.icokit.view.activity.ApplyActivity;
import com.nornelin.icokit.view.activity.CreateGuildActivity;
import com.nornelin.icokit.view.activity.CreateSuccessActivity;
import com.nornelin.icokit.view.activity.GuildDescriptionActivity;
import com.nornelin.icokit.view.activity.GuildSettingActivity;
import com.nornelin.icokit.view.activity.ICOMainActivity;
import com.nornelin.icokit.view.activity.InviteUserActivity;
import com.nornelin.icokit.view.activity.MemberActivity;
import com.nornelin.icokit.view.activity.NormalListActivity;
import com.nornelin.icokit.view.activity.RenameActivity;
import com.nornelin.icokit.view.activity.SearchListActivity;
import com.nornelin.icokit.view.activity.UserSearchActivity;
import com.nornelin.icokit.view.activity.WebViewActivity;
import com.nornelin.icokit.view.adapter.InviteUserAdapter;
import com.nornelin.icokit.view.fragment.GuildWebFragment;

import com.chad.library.adapter.base.BaseViewHolder;
import com.selbeno.loopinkit.LoopinTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import server.State;

/**
 * The guild jobs from their start on the screen against the stand-in server, one test each.
 */
@RunWith(RobolectricTestRunner.class)
public class GuildJobsTest {

    /** The guild page last opened. */
    private WebViewActivity page;

    @Before
    public void setUp() throws Exception {
        // GuildScreens.start runs before every test and GuildScreens.stop after it, even when the
        // test fails, because JUnit always runs @After.
        GuildScreens.start();
    }

    @After
    public void tearDown() {
        GuildScreens.stop();
    }

    /** The guild page a tap in the guild list opens; the page shows the white toolbar. */
    private WebViewActivity.JsInteration page(String groupId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("indexUrl", "/index/guild.html");
        page = open(WebViewActivity.class, intent);
        // Calls on this bridge object act as the page's script would; loadComponent asks the
        // activity for a toolbar that is shown, in the white style.
        WebViewActivity.JsInteration js = (WebViewActivity.JsInteration) GuildScreens.bridge(page.getWindow().getDecorView());
        js.loadComponent("NAVI_TRANSPARENT", "{\"show\":\"1\",\"style\":\"white\"}");
        GuildScreens.idle(300);
        return js;
    }

    /** Opens the settings of a guild from its page's GROUP_SETTING menu, once they show. */
    private GuildSettingActivity settings(String groupId) throws Exception {
        // The GROUP_SETTING item carries the same group id as the page. The toolbar button then
        // opens the menu dialog that pickMenu reads with getLatestDialog.
        page(groupId).loadComponent("RIGHT_TOP_MENU", "{\"items\":[{\"type\":\"GROUP_SETTING\",\"group_id\":\"" + groupId + "\"}]}");
        GuildScreens.idle(300);
        click(page, R.id.loopin_ib_toolbar);
        pickMenu("GROUP_SETTING");
        final GuildSettingActivity activity = next(page, GuildSettingActivity.class);
        // Waits until the settings layout turns visible, because the rows the tests click are
        // inside it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.loopin_rl_guild_setting).getVisibility() == View.VISIBLE;
            }
        });
        return activity;
    }

    /** What the page was last told through triggerEvent. */
    private String lastEvent() {
        // getLastLoadedUrl holds the last call made into the page, so the tests look in it for the
        // event name and data they expect, such as EXIT_GROUP together with the group id.
        return shadowOf((WebView) page.findViewById(R.id.loopin_webView)).getLastLoadedUrl();
    }

    /** Saves a new text on the rename screen a settings row opens. */
    private void rename(GuildSettingActivity settings, int row, String text) throws Exception {
        click(settings, row);
        RenameActivity rename = next(settings, RenameActivity.class);
        GuildScreens.type(rename, R.id.loopin_edt_rename, text);
        click(rename, R.id.loopin_btn_toolbar);
        // Returns to the settings screen after the rename closes. waitShown then holds until the
        // new text reaches the settings row, before any test reads the server state.
        back(settings, rename);
        waitShown(settings, text);
    }

    @Test
    public void browseTheGuildListWithLoadMoreAndRefresh() throws Exception {
        // Twelve guilds are more than one page of ten, so the first load holds ten rows plus the
        // loading row.
        for (int i = 1; i <= 12; i++) {
            guild("Guild " + i);
        }
        ICOMainActivity main = GuildScreens.main();
        main.rlDiscovery.performClick();
        // The test takes the third fragment as the discovery list; the refresh step below casts
        // that same object to its refresh listener.
        Fragment list = main.getSupportFragmentManager().getFragments().get(2);
        View tab = list.getView();
        waitShown(main, "Guild 12");
        RecyclerView rows = (RecyclerView) tab.findViewById(R.id.loopin_rv_list);
        // ten guilds and the loading row, which brings the last two once in sight
        assertEquals(11, rows.getAdapter().getItemCount());
        // Bringing the loading row at position 10 into sight asks for page two. The count then
        // goes from 11 to 12: ten guilds plus the remaining two, with no loading row left.
        rows.scrollToPosition(10);
        waitCount(rows, 12);
        rows.scrollToPosition(11);
        GuildScreens.idle();
        // Guild 1, the first guild made, shows at the end of the list.
        assertTrue(LoopinTestSupport.shows(rows, "Guild 1"));

        // A thirteenth guild made after the first load appears only once the list is refreshed.
        guild("Guild 13");
        rows.scrollToPosition(0);
        GuildScreens.idle();
        SwipeRefreshLayout pull = (SwipeRefreshLayout) tab.findViewById(R.id.loopin_srl_list);
        GuildScreens.pull(pull);
        assertTrue(pull.isRefreshing());
        // the spinner's listener, once its animation ends (Robolectric draws no frames)
        ((SwipeRefreshLayout.OnRefreshListener) list).onRefresh();
        waitShown(main, "Guild 13");
        // The refresh reloads page one, so the count returns to 11 (ten guilds plus the loading
        // row) and the page-two rows are dropped.
        waitCount(rows, 11);
    }

    @Test
    @Config(qualifiers = "h1600dp") // tall enough for the three sections of the results
    public void searchGuildsGamesAndUsersAndPageTheirMoreLists() throws Exception {
        for (int i = 1; i <= 12; i++) {
            guild("Star Wolves " + i);
        }
        // Users 1 to 3 get nicknames and games 11 to 13 are added, so the word star matches
        // guilds, games and users alike.
        for (long id = 1; id <= 3; id++) {
            server.state.users.get(id).nickname = "Star Fan " + id;
            State.Game game = new State.Game();
            game.id = 10 + id;
            game.name = "Star Game " + id;
            server.state.community.games.put(game.id, game);
        }
        ICOMainActivity main = GuildScreens.main();
        main.rlDiscovery.performClick();
        View tab = GuildScreens.tab(main, 2);
        // the list's first load, posted 300 ms after the tab opens, would cancel a search sent before it
        waitShown(main, "Star Wolves 12");
        GuildScreens.type(main, R.id.loopin_edt_search, "star");
        tab.findViewById(R.id.tv_search).performClick();
        // The wait is on a user name, the last section; the guild and game sections are checked
        // once it shows.
        waitShown(main, "Star Fan 3");
        // Twelve guilds match, but this section holds three rows; the rest are reached through its
        // more link.
        assertEquals(3, ((RecyclerView) tab.findViewById(R.id.loopin_rv_search_guild)).getAdapter().getItemCount());
        // Star Harbor is a game already in the server's data, the same one the create test picks,
        // and it matches star too.
        assertTrue(LoopinTestSupport.shows(tab, "Star Harbor"));

        tab.findViewById(R.id.loopin_tv_search_guild_more).performClick();
        // Each more link starts its own list screen from the main activity, so next is called on
        // main every time.
        SearchListActivity guilds = next(main, SearchListActivity.class);
        waitShown(guilds, "Star Wolves 3");
        // the end of the list in sight brings the next page
        waitCount((RecyclerView) guilds.findViewById(R.id.loopin_rv_list), 12);
        tab.findViewById(R.id.loopin_tv_search_game_more).performClick();
        waitShown(next(main, SearchListActivity.class), "Star Game 3");
        tab.findViewById(R.id.loopin_tv_search_member_more).performClick();
        waitShown(next(main, SearchListActivity.class), "Star Fan 3");

        // a search finding one guild hides its "more" link, the next finding more shows it again
        RecyclerView found = (RecyclerView) tab.findViewById(R.id.loopin_rv_search_guild);
        GuildScreens.type(main, R.id.loopin_edt_search, "star wolves 2");
        tab.findViewById(R.id.tv_search).performClick();
        // The same RecyclerView is refilled in place: one row for this search, then three rows for
        // the next.
        waitCount(found, 1);
        GuildScreens.type(main, R.id.loopin_edt_search, "star");
        tab.findViewById(R.id.tv_search).performClick();
        waitCount(found, 3);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.loopin_tv_search_guild_more).getVisibility());
        // leaving the search, the list can be pulled to refresh again
        tab.findViewById(R.id.loopin_ib_search_back).performClick();
        GuildScreens.idle();
        SwipeRefreshLayout pull = (SwipeRefreshLayout) tab.findViewById(R.id.loopin_srl_list);
        GuildScreens.pull(pull);
        assertTrue(pull.isRefreshing());
    }

    static void waitCount(final RecyclerView list, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An adapter that is not yet attached counts as not ready instead of throwing. The
                // count includes any loading or more row, so callers pass ten items plus one while
                // a next page remains.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        });
    }

    @Test
    public void createAGuildWithLogoGameServerAndCountryThenShareIt() throws Exception {
        CreateGuildActivity create = open(CreateGuildActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreateGuildActivity.class));
        click(create, R.id.loopin_fl_chose_head);
        // A logo has to be chosen and cropped first; the rules test shows that a create without
        // one is refused.
        pickAndCrop(create);
        pick(create, R.id.loopin_rl_select_game, "Star Harbor");
        pick(create, R.id.loopin_rl_select_server, "America 1");
        pick(create, R.id.loopin_rl_select_country, "Thailand");
        GuildScreens.type(create, R.id.loopin_edt_guild_name, "Harbor Wolves");
        GuildScreens.type(create, R.id.loopin_edt_guild_manifest, "Fair play");
        click(create, R.id.loopin_btn_create);
        // Holds until the create screen finishes after the server accepts the guild; only then is
        // the success screen looked for.
        waitFinished(create);

        CreateSuccessActivity success = next(create, CreateSuccessActivity.class);
        assertTrue(LoopinTestSupport.shows(success.getWindow().getDecorView(), "Star Harbor"));
        // The state held no guild before this test, as the count of 2 at the end shows, so the
        // first value is the guild just made.
        State.Guild made = server.state.community.guilds.values().iterator().next();
        // The ids 2, 22 and 66 are the server's ids for the rows picked: Star Harbor, America 1
        // and Thailand.
        assertEquals("Harbor Wolves|2|22|66|Fair play", made.name + "|" + made.gameId + "|" + made.region
                + "|" + made.country + "|" + made.announcement);
        // The cropped logo is uploaded before the create, so the guild keeps an address under
        // /files/.
        assertTrue(made.logo.contains("/files/"));
        click(success, R.id.loopin_btn_share);
        // The share button starts a chooser; its EXTRA_INTENT holds the wrapped share intent,
        // whose EXTRA_TEXT carries the link.
        Intent share = shadowOf(success).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/share/group/" + made.id));

        // no server and no country picked: both go empty
        create = open(CreateGuildActivity.class, new Intent(RuntimeEnvironment.getApplication(), CreateGuildActivity.class));
        click(create, R.id.loopin_fl_chose_head);
        pickAndCrop(create);
        pick(create, R.id.loopin_rl_select_game, "Star Harbor");
        GuildScreens.type(create, R.id.loopin_edt_guild_name, "Lone Wolves");
        click(create, R.id.loopin_btn_create);
        waitFinished(create);
        next(create, CreateSuccessActivity.class);
        // Two guilds now: the second create succeeded with neither a server nor a country picked.
        assertEquals(2, server.state.community.guilds.size());
    }

    /** Picks the second row, which shows text, in the list a row of the create screen opens. */
    private void pick(CreateGuildActivity create, int row, String text) throws Exception {
        click(create, row);
        NormalListActivity list = next(create, NormalListActivity.class);
        waitShown(list, text);
        // Row 1 is the second row. The view id 0 appears wherever the tests tap a row itself
        // rather than a button in it, and false is a plain tap, where menu passes true for a long
        // press.
        tapRow((RecyclerView) list.findViewById(R.id.loopin_rv_list), 1, 0, false);
        back(create, list);
        waitShown(create, text);
    }

    @Test
    public void joinMenuLeadsToAGuildWhosePageSendsTheApplication() throws Exception {
        String group = guild("Iron Bears");
        // From here the screens act as user 2, which is why the application below is stored under
        // uid 2.
        GuildScreens.login(2);
        ICOMainActivity main = GuildScreens.main();
        View guildsTab = GuildScreens.tab(main, 1);
        ((GuildWebFragment.JsInteration) GuildScreens.bridge(guildsTab)).showMenu("[{\"action\":\"JOIN_GUILD\",\"context\":\"\"}]");
        pickMenu("JOIN_GUILD");
        GuildScreens.idle(300);
        assertEquals(2, main.mViewPager.getCurrentItem());
        waitShown(main, "Iron Bears");
        // A tap on the first row, the only guild, opens its page as a WebViewActivity.
        tapRow((RecyclerView) GuildScreens.tab(main, 2).findViewById(R.id.loopin_rv_list), 0, 0, false);
        page = next(main, WebViewActivity.class);

        // the page signs its request through the bridge and sends it itself
        WebViewActivity.JsInteration js = (WebViewActivity.JsInteration) GuildScreens.bridge(page.getWindow().getDecorView());
        Gson gson = new Gson();
        Map<String, String> apply = new HashMap<>();
        // The sid and groupId are read from the bridge's session and context JSON, so the request
        // uses the logged-in user and the tapped guild.
        apply.put("sid", (String) gson.fromJson(js.getSession(), Map.class).get("sid"));
        apply.put("groupId", (String) gson.fromJson(js.getContext(), Map.class).get("groupId"));
        apply.put("message", "Let me in");
        // encryptionWebRequestWithParamas returns the signed parameters as JSON. The map it
        // decodes to goes through GuildScreens.form and is posted to /group/apply.
        post("/group/apply", GuildScreens.form(gson.fromJson(
                js.encryptionWebRequestWithParamas("/group/apply", gson.toJson(apply), "post"), Map.class)));
        // showInfo is the page's way of raising a toast; idle lets the toast appear before it is
        // read.
        js.showInfo("Application sent");
        GuildScreens.idle();
        assertEquals("Application sent", ShadowToast.getTextOfLatestToast());
        assertEquals(2L, state(group).applies.get(0).uid);
        assertEquals("Let me in", state(group).applies.get(0).message);
    }

    /** The bridge calls after the web view reports a page started at url: the session and a signing. */
    private static String[] bridgeAnswers(View root, String url) throws Exception {
        WebView web = (WebView) root.findViewById(R.id.loopin_webView);
        // onPageStarted tells the web view client which address is loading; the bridge's answers
        // depend on that address, as the next test checks.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        Object js = GuildScreens.bridge(root);
        // Reflection is used because the roots carry bridges of two classes, the activity's and
        // the fragment's, which share these method names.
        return new String[]{(String) js.getClass().getMethod("getSession").invoke(js),
                (String) js.getClass().getMethod("encryptionWebRequestWithParamas", String.class, String.class,
                        String.class).invoke(js, "/group/apply", "{}", "post")};
    }

    @Test
    public void onlyTheKitsOwnPagesGetTheSessionAndSignatures() throws Exception {
        page(guild("Iron Bears"));
        ICOMainActivity main = GuildScreens.main();
        // Three roots: the guild page and the first two tabs of the main screen, each with its own
        // web view.
        for (View root : new View[]{page.getWindow().getDecorView(), GuildScreens.tab(main, 0), GuildScreens.tab(main, 1)}) {
            // historyUrl of the last loadDataWithBaseURL is the address the bundled page was
            // loaded under, and it serves below as one of the kit's own pages.
            String bundle = shadowOf((WebView) root.findViewById(R.id.loopin_webView)).getLastLoadDataWithBaseURL().historyUrl;
            // For a foreign address both answers are empty, and Arrays.toString of two empty
            // strings gives "[, ]".
            assertEquals("[, ]", Arrays.toString(bridgeAnswers(root, "https://elsewhere.example/")));
            // The bundled page gets user 1's session, sid1; the server's own pages get a
            // signature.
            assertTrue(bridgeAnswers(root, bundle)[0].contains("sid1"));
            assertTrue(bridgeAnswers(root, server.baseUrl() + "/fblogin/page")[1].contains("sign"));
        }
        // a page's redirect opens pages of the bundle folder only
        Files.write(new File(page.getFilesDir(), "outside.html").toPath(), "<h1>outside</h1>".getBytes());
        // The relative path climbs out of the bundle folder to the file just written; the empty
        // data loaded shows that the file's content is not used.
        WebViewActivity other = open(WebViewActivity.class, new Intent().putExtra("resultUrl", "../outside.html"));
        assertEquals("", shadowOf(other.mWebView).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void chairmanPublishesANoticeFromTheGuildPage() throws Exception {
        String group = guild("Iron Bears", 2);
        // NEW_NOTICE makes the toolbar button open the notice editor for this guild.
        page(group).loadComponent("NEW_NOTICE", "{\"guild_id\":\"" + group + "\"}");
        GuildScreens.idle();
        click(page, R.id.loopin_ib_toolbar);
        GuildDescriptionActivity notice = next(page, GuildDescriptionActivity.class);
        GuildScreens.type(notice, R.id.loopin_edt_guild_description, "Raid at nine");
        click(notice, R.id.loopin_btn_toolbar);
        back(page, notice);
        // Returning to the page sends it a NEW_NOTICE event, so it can show the notice that was
        // saved.
        assertTrue(lastEvent().contains("NEW_NOTICE"));
        assertEquals("Raid at nine", state(group).notice);
    }

    @Test
    public void chairmanAgreesToOneApplicationAndRefusesAnother() throws Exception {
        String group = guild("Iron Bears");
        // Users 2 and 3 apply through the server's form route; sidN is user N's session, as in the
        // other posts here.
        post("/group/apply", "sid=sid2&groupId=" + group + "&message=I+play+daily");
        post("/group/apply", "sid=sid3&groupId=" + group + "&message=Hi");
        GuildSettingActivity settings = settings(group);
        click(settings, R.id.loopin_rl_member_manager);
        MemberActivity members = next(settings, MemberActivity.class);
        // Waits for the text (1) on the member screen as a sign that its data has loaded, then
        // opens the applications.
        waitShown(members, "(1)");
        click(members, R.id.loopin_ll_apply);
        ApplyActivity applies = next(members, ApplyActivity.class);
        waitShown(applies, "I play daily");

        RecyclerView list = (RecyclerView) applies.findViewById(R.id.loopin_rv_apply);
        // Row 1 is user 2's application and row 0 is user 3's, so newer applications come first.
        tapRow(list, 1, R.id.apply_btn_agree, false);
        waitShown(applies, "Agreed");
        tapRow(list, 0, R.id.apply_btn_reject, false);
        waitShown(applies, "Refused");
        // Agreeing made user 2 a member with role 0; refusing left user 3 without any role.
        assertEquals("0", state(group).roles.get(2L));
        assertEquals(null, state(group).roles.get(3L));
    }

    @Test
    public void chairmanChangesLogoNameNicknameServerAndDescription() throws Exception {
        final String group = guild("Iron Bears");
        GuildSettingActivity settings = settings(group);
        // Each rename goes through the rename screen a settings row opens, and is checked on the
        // server afterwards.
        rename(settings, R.id.loopin_rl_setting_name, "SteelBears");
        rename(settings, R.id.loopin_rl_setting_nick, "BigBoss");
        assertEquals("SteelBears", state(group).name);
        assertEquals("BigBoss", state(group).nicknames.get(1L));

        click(settings, R.id.loopin_rl_guild_server);
        NormalListActivity servers = next(settings, NormalListActivity.class);
        waitShown(servers, "Europe 1");
        // Row 1 of the server list is Europe 1, which the server stores as region 12.
        tapRow((RecyclerView) servers.findViewById(R.id.loopin_rv_list), 1, 0, false);
        back(settings, servers);
        waitShown(settings, "Europe 1");
        assertEquals("12", state(group).region);

        click(settings, R.id.loopin_rl_guild_description);
        GuildDescriptionActivity description = next(settings, GuildDescriptionActivity.class);
        GuildScreens.type(description, R.id.loopin_edt_guild_description, "We raid at nine.");
        click(description, R.id.loopin_btn_toolbar);
        back(settings, description);
        assertEquals("We raid at nine.", state(group).announcement);

        click(settings, R.id.loopin_fl_chose_head);
        pickAndCrop(settings);
        // The logo is uploaded before the guild's logo address changes, so the test polls the
        // server state instead of asserting at once.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return state(group).logo.contains("/files/");
            }
        });
    }

    @Test
    public void memberLeavesTheGuild() throws Exception {
        String group = guild("Iron Bears", 2);
        GuildScreens.login(2);
        GuildSettingActivity settings = settings(group);
        // User 2 is not the chairman, and the settings screen keeps the name row hidden from them.
        assertTrue(settings.findViewById(R.id.loopin_rl_setting_name).getVisibility() != View.VISIBLE);
        click(settings, R.id.loopin_btn_exit_guild);
        // Leaving closes the settings screen and returns to the guild page, which then gets an
        // EXIT_GROUP event with the group id.
        back(page, settings);
        assertTrue(lastEvent().contains("EXIT_GROUP") && lastEvent().contains(group));
        assertFalse(state(group).roles.containsKey(2L));
    }

    @Test
    public void chairmanPromotesDemotesKicksAndHandsOverTheGuild() throws Exception {
        final String group = guild("Iron Bears", 2, 3);
        GuildSettingActivity settings = settings(group);
        click(settings, R.id.loopin_rl_member_manager);
        MemberActivity members = next(settings, MemberActivity.class);
        waitShown(members, "User 3");
        RecyclerView list = (RecyclerView) members.findViewById(R.id.loopin_rv_member);

        // Row 1 is user 2 and row 2 is user 3. The roles waited on are 10 for a manager, 0 for a
        // member and 20 for the chairman.
        menu(list, 1, "SET_MANAGE");
        waitRole(group, 2, "10", list, 1);
        menu(list, 1, "SET_MEMBER");
        waitRole(group, 2, "0", list, 1);
        menu(list, 2, "REMOVE_MEMBER");
        // Removing user 3 from the last row leaves two rows, which is the count waitRole checks
        // for a null role.
        waitRole(group, 3, null, list, 2);
        menu(list, 1, "SET_CHAIRMAN");
        waitRole(group, 2, "20", list, 1);
        // Handing over the guild leaves user 1, the former chairman, as a manager with role 10.
        assertEquals("10", state(group).roles.get(1L));
    }

    @Test
    public void chairmanInvitesAFollowedUserToTheGuild() throws Exception {
        String group = guild("Iron Bears");
        // User 1 follows users 2 and 3, so the Following section counts 2.
        post("/personal/follow", "sid=sid1&uid=2");
        post("/personal/follow", "sid=sid1&uid=3");
        GuildSettingActivity settings = settings(group);
        click(settings, R.id.loopin_rl_invite);
        InviteUserActivity invite = next(settings, InviteUserActivity.class);
        waitShown(invite, "Following(2)");
        click(invite, R.id.loopin_rl_expand_concerns);
        RecyclerView list = (RecyclerView) invite.findViewById(R.id.loopin_rv_invite1);
        // Ticks row 1, the second followed user.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.loopin_cb_invite).performClick();
        // the ticked row's view, reused for user 2, shows no tick
        BaseViewHolder ticked = (BaseViewHolder) list.findViewHolderForAdapterPosition(1);
        ((InviteUserAdapter) list.getAdapter()).onBindViewHolder(ticked, 0);
        // The tick follows the data, not the reused view: the holder ticked for row 1, bound again
        // for row 0, shows no tick.
        assertFalse(((CheckBox) ticked.itemView.findViewById(R.id.loopin_cb_invite)).isChecked());
        click(invite, R.id.loopin_btn_toolbar);
        waitFinished(invite);
        // Row 1 was user 3, who receives the group invite. User 2's last message is still the
        // follow notice, so no invite went to user 2.
        State.Msg sent = lastMsg(3);
        assertEquals("group_invite_auth", sent.subType);
        assertEquals(group, sent.groupId + "");
        assertEquals("user_concern", lastMsg(2).subType);
    }

    @Test
    public void inviteASearchedUserToTheGame() throws Exception {
        // a game page's link opens the invite screen (the manifest routes it) with the game in its address
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("selbeno://invite?gameId=2"));
        ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo;
        // resolveActivity finds the activity the manifest maps to the invite link, and
        // setClassName makes the intent explicit so open can launch it.
        intent.setClassName(target.packageName, target.name);
        InviteUserActivity invite = open(InviteUserActivity.class, intent);
        click(invite, R.id.loopin_rl_header_search);
        UserSearchActivity search = next(invite, UserSearchActivity.class);
        GuildScreens.type(search, R.id.loopin_edt_search, "user 2");
        click(search, R.id.tv_search);
        waitShown(search, "User 2");
        // Taps the invite button on the first found row, user 2.
        tapRow((RecyclerView) search.findViewById(R.id.loopin_rv_list), 0, R.id.loopin_btn_invite_user, false);
        waitShown(search, "Invited");
        assertEquals("game_invite", lastMsg(2).subType);
        // game_id is the gameId=2 taken from the link's address.
        assertEquals("2", lastMsg(2).ext.get("game_id"));
    }

    /** Users 4 to 14, so that "user" finds two pages of users. */
    private static void moreUsers() {
        // With users 1 to 3 already present this makes 14, so a search for user returns one page
        // of ten and a second page of four.
        for (long uid = 4; uid <= 14; uid++) {
            server.state.addUser(uid);
        }
    }

    /** A next page of applications or of found users that failed is asked for again at the next scroll to the end. */
    @Test
    public void failedNextPagesAreAskedForAgain() throws Exception {
        String group = guild("Iron Bears");
        moreUsers();
        for (long uid = 4; uid <= 14; uid++) {
            // Users 4 to 14 each apply, eleven applications in all, one more than a page.
            post("/group/apply", "sid=sid" + uid + "&groupId=" + group);
        }
        ApplyActivity applies = open(ApplyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ApplyActivity.class).putExtra("groupId", group));
        waitShown(applies, "User 14");
        // Two requests, both for page 2: one while the server fails and one asked again at the
        // next scroll to the end.
        assertEquals(Arrays.asList("2", "2"), LoopinTestSupport.pagesAskedWhileFailing(server, "/group/applyList",
                (RecyclerView) applies.findViewById(R.id.loopin_rv_apply)));

        SearchListActivity users = open(SearchListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SearchListActivity.class).putExtra("searchType", 3).putExtra("keyWord", "user"));
        waitShown(users, "User 1");
        assertEquals(Arrays.asList("2", "2"), LoopinTestSupport.pagesAskedWhileFailing(server, "/search/user",
                (RecyclerView) users.findViewById(R.id.loopin_rv_list)));
    }

    /** The user search pages on with the searched text, not the box's, and the same search again starts over. */
    @Test
    public void userSearchPagesTheSearchedText() throws Exception {
        moreUsers();
        UserSearchActivity search = open(UserSearchActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                UserSearchActivity.class).putExtra("groupId", guild("Iron Bears")));
        GuildScreens.type(search, R.id.loopin_edt_search, "user");
        click(search, R.id.tv_search);
        waitShown(search, "User 1");
        RecyclerView list = (RecyclerView) search.findViewById(R.id.loopin_rv_list);
        LoopinTestSupport.scrollToEnd(list);
        // Scrolling to the end loads page two: 10 plus 4 makes 14 users, with no loading row.
        waitCount(list, 14);
        list.scrollBy(0, -100000);
        click(search, R.id.tv_search);
        // the first page again, and the loading row below it
        waitCount(list, 11);
        GuildScreens.type(search, R.id.loopin_edt_search, "nobody");
        LoopinTestSupport.scrollToEnd(list);
        // The box now holds nobody, but the next page still uses user, so the scroll again reaches
        // 14 and not zero.
        waitCount(list, 14);
    }

    /** The last message the server sent to uid, or null. */
    private State.Msg lastMsg(long uid) {
        State.Msg last = null;
        for (State.Msg m : server.state.community.msgs) {
            // Each match overwrites the one before, so the last message to uid in list order wins,
            // and null stays when there is none.
            last = m.to == uid ? m : last;
        }
        return last;
    }

    /** Long-presses a member row and picks the action in the menu that opens. */
    private void menu(RecyclerView list, int row, String action) {
        tapRow(list, row, 0, true);
        pickMenu(action);
    }

    /** Picks the action in the menu dialog showing. */
    static void pickMenu(String action) {
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.loopin_lv_dialog);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuBean) items.getAdapter().getItem(i)).getAction().equals(action)) {
                // Items are matched by action and clicked through the adapter's own view for that
                // position; performItemClick fires the dialog's item listener.
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
            }
        }
        // idle runs the work the pick posted, such as the request it sends, before the caller
        // waits or asserts.
        GuildScreens.idle();
    }

    /** Waits for uid's role on the server and on the row: a badge above member, no row when gone. */
    private void waitRole(final String group, final long uid, final String role, final RecyclerView list,
                          final int row) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String now = state(group).roles.get(uid);
                if (role == null) {
                    // For a removal, the row count has to drop to the removed row's index, which
                    // holds when that row was the last one: removing row 2 of three leaves 2.
                    return now == null && list.getAdapter().getItemCount() == row;
                }
                View badge = list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.loopin_iv_authority);
                // A badge background shows for any role except 0, so a member row has none while a
                // manager or chairman row has one.
                return role.equals(now) && (badge.getBackground() != null) == !role.equals("0");
            }
        });
    }
}
