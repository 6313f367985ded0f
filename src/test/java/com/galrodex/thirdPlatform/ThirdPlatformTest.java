package com.galrodex.thirdPlatform;

import static com.selbeno.loopinkit.LoopinTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.galrodex.obb.ObbMgr;
import com.galrodex.platform.PlatformInterface;
import com.google.gson.Gson;
import com.nornelin.icokit.ICOKit;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.LoopinTestSupport;
import com.selbeno.loopinkit.model.bean.DBUser;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.utils.ResourceUtils;
import com.selbeno.loopinkit.utils.RxBus;
import com.selbeno.loopinkit.view.activity.CommodityActivity;
import com.selbeno.loopinkit.view.activity.LoginActivity;
import com.selbeno.loopinkit.widget.SettingsDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Subscriber;
import server.StandInServer;
import server.State;

/**
 * The bridge as the game engine drives it: init on the engine's activity, then login, quickLogin,
 * pay, logout, channel name and destroy, each result read from the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPlatformTest {

    private StandInServer server;
    private Activity game;
    private final ThirdPlatform platform = new ThirdPlatform();

    @Before
    public void setUp() throws Exception {
        LoopinTestSupport.resetSdk();
        set(ICOKit.class, null, "instance", null);
        set(ICOKit.class, null, "mContext", null);
        PlatformInterface.loginData = null;
        PlatformInterface.cancelCode = -1;
        PlatformInterface.logoutCount = 0;
        PlatformInterface.areaId = "";
        PlatformInterface.roleId = "";
        PlatformInterface.platformName = "";
        server = StandInServer.startForClients();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initStartsBothKitsOnTheEngineActivityAndReadsTheTelephone() throws Exception {
        ThirdPlatform.m_telephone = null;
        platform.init(game);
        assertEquals(game, ObbMgr.Instance().activity);
        assertEquals(game, Loopin.getContext());
        assertEquals(game, ICOKit.getContext());
        assertEquals("123123123", ThirdPlatform.m_telephone);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !server.state.reports.isEmpty();
            }
        });
        assertEquals("system.initial", server.state.reports.get(0).get("point"));
    }

    @Test
    public void loginReportsAFailureOnceAndQuickLoginReplaysALaterUnpromptedLogin() throws Exception {
        LoopinTestSupport.post(server.baseUrl(), "/account/register", "username=alice&password=secret1");
        platform.init(game);
        assertEquals(1, platform.login());
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return view(login, "loopin_btn_login") != null;
            }
        });
        ((EditText) view(login, "edt_login_acc")).setText("alice");
        ((EditText) view(login, "edt_login_pwd")).setText("wrong");
        view(login, "loopin_btn_login").performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return PlatformInterface.cancelCode == 0;
            }
        });

        // The click was answered: the next success on the same screen is kept, not reported
        assertFalse(platform.quickLogin());
        ((EditText) view(login, "edt_login_pwd")).setText("secret1");
        view(login, "loopin_btn_login").performClick();
        String sid = start();
        assertNull(PlatformInterface.loginData);
        assertTrue(platform.quickLogin());
        assertEquals("{\"sid\":\"" + sid + "\"}", PlatformInterface.loginData.toString());

        // A clicked login of the logged-in user goes through the settings dialog and clears the cache
        PlatformInterface.loginData = null;
        assertEquals(1, platform.login());
        assertEquals(sid, start());
        assertEquals(sid, PlatformInterface.loginData.getString("sid"));
        PlatformInterface.loginData = null;
        assertFalse(platform.quickLogin());
        assertNull(PlatformInterface.loginData);
    }

    @Test
    public void payOpensThePayCenterWithTheEngineAreaAndRole() throws Exception {
        platform.init(game);
        logIn();
        PlatformInterface.areaId = "3";
        PlatformInterface.roleId = "1001";
        platform.pay("101", "60 Diamonds", "", 60, 0.99f, "");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(game).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(CommodityActivity.class.getName(), intent.getComponent().getClassName());
        Map<?, ?> context = new Gson().fromJson(intent.getStringExtra("contextStr"), Map.class);
        assertEquals("3 1001 2", context.get("WorldID") + " " + context.get("RoleID") + " " + context.size());

        // The server's categories show, and a product's order carries the engine's context
        CommodityActivity center = Robolectric.buildActivity(CommodityActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ListView) view(center, "loopin_lv_pay_method")).getAdapter().getCount());
        ((ListView) view(center, "lv_commodity")).performItemClick(null, 1, 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !server.state.pay.orders.isEmpty();
            }
        });
        State.Order order = server.state.pay.orders.values().iterator().next();
        assertEquals("102 " + intent.getStringExtra("contextStr"), order.productId + " " + order.context);
    }

    @Test
    public void logoutAndChannelNameGoToTheEngineAndDestroyStopsBothKits() throws Exception {
        platform.init(game);
        PlatformInterface.platformName = "loopin";
        assertEquals("loopin", platform.getChannelName());
        platform.GameToPlatformLogout();
        assertEquals(1, PlatformInterface.logoutCount);

        // The red-dot request is still under way; destroy ends it and Loopin's login subscription
        Subscriber<?> redDot = (Subscriber<?>) get(get(ICOKit.getInstance(), "redDotPresenter"), "httpSubscriber");
        assertFalse(redDot.isUnsubscribed());
        platform.login();
        platform.onDestroy();
        assertTrue(redDot.isUnsubscribed());
        RxBus.getInstance().post("s1");
        assertNull(PlatformInterface.loginData);
    }

    // ---- helpers ----

    /** Waits for the settings dialog, taps Start and returns the sid of the stored user. */
    private String start() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog instanceof SettingsDialog && dialog.isShowing();
            }
        });
        ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getId(game, "loopin_tv_dialog_start")).performClick();
        return UserDao.getInstance().getUser().getSid();
    }

    /** A user registered on the server and stored as logged in, as a login would leave it. */
    private void logIn() throws Exception {
        Map<?, ?> data = (Map<?, ?>) new Gson().fromJson(LoopinTestSupport.post(server.baseUrl(),
                "/account/register", "username=bob&password=secret1"), Map.class).get("data");
        Map<?, ?> user = (Map<?, ?>) data.get("user");
        UserDao.getInstance().insertUser(new DBUser(String.valueOf(((Double) user.get("uid")).longValue()),
                (String) data.get("sid"), "bob", "bob", "", "", "0", "", "", "1", "0", true));
    }

    private static android.view.View view(Activity activity, String id) {
        return activity.findViewById(ResourceUtils.getId(activity, id));
    }

    private static Object get(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static void set(Class<?> type, Object owner, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }
}
