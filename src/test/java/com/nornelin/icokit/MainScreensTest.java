package com.nornelin.icokit;

import static com.selbeno.loopinkit.LoopinTestSupport.post;
import static com.selbeno.loopinkit.LoopinTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nornelin.icokit.config.Constant;
import com.nornelin.icokit.view.activity.ICOMainActivity;
import com.nornelin.icokit.view.activity.TestActivity;
import com.nornelin.icokit.view.activity.WebViewActivity;
import com.nornelin.icokit.view.interfaces.RedDotListener;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.LoopinTestSupport;
import com.selbeno.loopinkit.model.bean.DBUser;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.view.activity.LoginActivity;
import com.selbeno.loopinkit.view.activity.ViewUrlActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import server.StandInServer;

/**
 * The community kit from the game's side: init (red dot, H5 bundle), the launcher TestActivity's
 * buttons, and the main screen's four tabs with their content from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        LoopinTestSupport.resetSdk();
        for (String[] f : new String[][]{{"ICOKit", "instance"}, {"ICOKit", "mContext"},
                {"model.dao.NewMsgDao", "defaultMsgDao"}}) {
            Field field = Class.forName("com.nornelin.icokit." + f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        delete(new File(Constant.bundlePath(RuntimeEnvironment.getApplication())));
        server = StandInServer.startForClients();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initGivesTheRedDotAndBringsTheH5Bundle() throws Exception {
        Map<?, ?> alice = register("alice");
        Map<?, ?> bob = register("bob");
        String guild = (String) data(post(server.baseUrl(), "/group/create",
                "sid=" + alice.get("sid") + "&gameId=1&name=Red+Wolves&region=11")).get("id");
        post(server.baseUrl(), "/group/apply", "sid=" + bob.get("sid") + "&groupId=" + guild + "&message=hi");

        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Loopin.getInstance().init(game);
        logIn(alice, "alice");
        final List<Integer> dots = new ArrayList<>();
        ICOKit.getInstance().init(game, new RedDotListener() {
            @Override
            public void RedDotNotice(int status) {
                dots.add(status);
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !dots.isEmpty() && bundleUnpacked();
            }
        });
        // Bob's application: one new member and one new message
        assertEquals(Integer.valueOf(2), dots.get(0));
        assertTrue(new File(Constant.bundlePath(game) + "index/guildsdk.html").exists());

        ICOKit.getInstance().startICO();
        assertEquals(ICOMainActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void testActivityButtonsOpenTheirScreens() throws Exception {
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();

        test.findViewById(R.id.btnLogin).performClick();
        Intent login = shadowOf(test).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        Robolectric.buildActivity(LoginActivity.class, login).setup();

        // Web opens the signed guide page for a logged-in user
        logIn(register("alice"), "alice");
        test.findViewById(R.id.btnWeb).performClick();
        Intent web = shadowOf(test).getNextStartedActivity();
        assertEquals(ViewUrlActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("resultUrl").startsWith(server.baseUrl() + "/game/guide?"));
        ViewUrlActivity guide = Robolectric.buildActivity(ViewUrlActivity.class, web).setup().get();
        assertEquals(web.getStringExtra("resultUrl"), shadowOf(guide.mWebView).getLastLoadedUrl());

        test.findViewById(R.id.btnStartICO).performClick();
        Intent ico = shadowOf(test).getNextStartedActivity();
        assertEquals(ICOMainActivity.class.getName(), ico.getComponent().getClassName());
        ICOMainActivity main = Robolectric.buildActivity(ICOMainActivity.class, ico).setup().get();
        assertEquals(4, main.mViewPager.getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "h1600dp") // tall enough for Me's header and the post below it
    public void fourTabsShowTheirContentFromTheServer() throws Exception {
        final Map<?, ?> alice = register("alice");
        post(server.baseUrl(), "/group/create", "sid=" + alice.get("sid") + "&gameId=1&name=Red+Wolves&region=11");
        post(server.baseUrl(), "/topic/publish", "sid=" + alice.get("sid") + "&content=First+post&game_id=1");
        final ICOMainActivity main = startIco(alice);
        final List<Fragment> tabs = main.getSupportFragmentManager().getFragments();

        // The two web tabs show the H5 pages unpacked from the server's bundle
        assertEquals(0, main.mViewPager.getCurrentItem());
        assertTrue(loadedPage(tabs.get(0)).contains("<h1>index/index.html</h1>"));
        assertTrue(loadedPage(tabs.get(1)).contains("<h1>index/guildsdk.html</h1>"));
        main.flMsg.performClick();
        assertEquals(1, main.mViewPager.getCurrentItem());
        assertTrue(main.iv_msg.isSelected() && !main.iv_circle.isSelected());

        // The guild list of the game, and Me with the user's own posts
        main.rlDiscovery.performClick();
        assertEquals(2, main.mViewPager.getCurrentItem());
        assertTrue(main.iv_discovery.isSelected());
        main.rlMe.performClick();
        assertEquals(3, main.mViewPager.getCurrentItem());
        assertTrue(main.iv_me.isSelected() && !main.iv_discovery.isSelected());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return LoopinTestSupport.shows(tabs.get(2).getView(), "Red Wolves") && LoopinTestSupport.shows(tabs.get(3).getView(), "First post")
                        && LoopinTestSupport.shows(tabs.get(3).getView(), (String) ((Map<?, ?>) alice.get("user")).get("nickname"));
            }
        });
    }

    @Test
    public void guildListOpensTheGuildPageAndSearches() throws Exception {
        Map<?, ?> alice = register("alice");
        post(server.baseUrl(), "/group/create", "sid=" + alice.get("sid") + "&gameId=1&name=Red+Wolves&region=11");
        ICOMainActivity main = startIco(alice);
        main.rlDiscovery.performClick();
        final Fragment list = main.getSupportFragmentManager().getFragments().get(2);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return LoopinTestSupport.shows(list.getView(), "Red Wolves");
            }
        });

        // A tap on the guild opens its H5 page
        RecyclerView rows = (RecyclerView) list.getView().findViewById(R.id.loopin_rv_list);
        View row = rows.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            rows.dispatchTouchEvent(MotionEvent.obtain(now, now, action, row.getLeft() + 5, row.getTop() + 5, 0));
        }
        Intent guild = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), guild.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, guild).setup().get();
        assertTrue(shadowOf((WebView) page.findViewById(R.id.loopin_webView)).getLastLoadDataWithBaseURL()
                .data.contains("<h1>index/guild.html</h1>"));

        // A search shows its results over the list
        ((TextView) list.getView().findViewById(R.id.loopin_edt_search)).setText("Wolves");
        list.getView().findViewById(R.id.tv_search).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View results = list.getView().findViewById(R.id.loopin_rv_search_guild);
                return results != null && LoopinTestSupport.shows(results, "Red Wolves");
            }
        });
    }

    /** Launches TestActivity, logs the user in and opens the community with Start ICO once the bundle is in. */
    private ICOMainActivity startIco(Map<?, ?> user) throws Exception {
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        logIn(user, "alice");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return bundleUnpacked();
            }
        });
        test.findViewById(R.id.btnStartICO).performClick();
        return Robolectric.buildActivity(ICOMainActivity.class, shadowOf(test).getNextStartedActivity()).setup().get();
    }

    private Map<?, ?> register(String name) throws Exception {
        return data(post(server.baseUrl(), "/account/register", "username=" + name + "&password=secret1"));
    }

    private static Map<?, ?> data(String answer) {
        return (Map<?, ?>) new Gson().fromJson(answer, Map.class).get("data");
    }

    /** Stores the registered user as the logged-in one, the way a login does. */
    private static void logIn(Map<?, ?> login, String name) {
        Map<?, ?> user = (Map<?, ?>) login.get("user");
        UserDao.getInstance().insertUser(new DBUser(String.valueOf(((Double) user.get("uid")).longValue()),
                (String) login.get("sid"), name, (String) user.get("nickname"), "", "", "0", "", "", "1", "0", true));
    }

    private static boolean bundleUnpacked() {
        return new File(Constant.bundlePath(RuntimeEnvironment.getApplication()) + "index/index.html").exists();
    }

    private static String loadedPage(Fragment tab) {
        WebView web = (WebView) tab.getView().findViewById(R.id.loopin_webView);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
