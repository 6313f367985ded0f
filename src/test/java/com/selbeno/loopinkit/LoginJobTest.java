/*
 * Drives a whole login from the game's side against a server started for each test. After init it
 * waits for the server's first report, asks for the login screen, builds LoginActivity from the
 * started intent, and presses the login button with an empty account, then a wrong password, then
 * the right one. Success must leave a stored logged-in user whose sid maps to its uid on the
 * server, and a settings dialog whose start button hands that sid to the listener.
 */
package com.selbeno.loopinkit;

import static com.selbeno.loopinkit.LoopinTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.selbeno.loopinkit.interfaces.OnLoginListener;
import com.selbeno.loopinkit.model.bean.DBUser;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.utils.ResourceUtils;
import com.selbeno.loopinkit.view.activity.LoginActivity;
import com.selbeno.loopinkit.widget.SettingsDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import server.StandInServer;

/**
 * The login job from the game's side: init, showLoginFragment, log in with an account the server
 * knows, then Start in the settings dialog hands the sid to the game.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    private StandInServer server;
    /**
     * Each listener call appends one line, "success <sid>" or "fail <code> <msg>", so assertions
     * compare plain strings and remove what they have checked.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The reset runs before the server starts and init is called, so the singletons built
        // below belong to this test alone.
        LoopinTestSupport.resetSdk();
        server = StandInServer.startForClients();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void logInWithAccountAndPasswordGivesTheGameTheSid() throws Exception {
        // The account is created directly over HTTP, so the login below has a known username and
        // password on the server.
        LoopinTestSupport.post(server.baseUrl(), "/account/register", "username=alice&password=secret1");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        Loopin.getInstance().init(game);
        // init's report arrives asynchronously, so the test waits for the first one before
        // checking that its point is system.initial.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !server.state.reports.isEmpty();
            }
        });
        assertEquals("system.initial", server.state.reports.get(0).get("point"));

        Loopin.getInstance().showLoginFragment(new OnLoginListener() {
            @Override
            public void onLoginSuccess(String sid) {
                results.add("success " + sid);
            }

            @Override
            public void onLoginFail(int code, String msg) {
                results.add("fail " + code + " " + msg);
            }
        });
        // showLoginFragment only starts LoginActivity. Robolectric records the intent without
        // creating the screen, so the test builds the screen from that intent.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // The login button is polled for because it may not exist right after setup.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.findViewById(ResourceUtils.getId(login, "loopin_btn_login")) != null;
            }
        });
        EditText account = (EditText) login.findViewById(ResourceUtils.getId(login, "edt_login_acc"));
        EditText password = (EditText) login.findViewById(ResourceUtils.getId(login, "edt_login_pwd"));
        final TextView button = (TextView) login.findViewById(ResourceUtils.getId(login, "loopin_btn_login"));

        // Empty account: a toast, no request
        button.performClick();
        assertEquals(login.getString(ResourceUtils.getStringId(login, "invalid_account_empty")),
                ShadowToast.getTextOfLatestToast());

        // Wrong password: the server's text, and the game hears of the failure
        account.setText("alice");
        password.setText("wrong");
        button.performClick();
        // The wait needs both a re-enabled button and a listener result, so the toast is read only
        // after the request has fully ended.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return button.isEnabled() && !results.isEmpty();
            }
        });
        assertEquals("Wrong password(10003)", ShadowToast.getTextOfLatestToast());
        // The listener gets the server's code and the same text the toast shows. Removing the
        // entry leaves results empty for the success step.
        assertEquals("fail 10003 Wrong password(10003)", results.remove(0));

        password.setText("secret1");
        button.performClick();
        // A successful login finishes LoginActivity and shows a SettingsDialog, so the wait polls
        // the latest dialog until it is a showing SettingsDialog.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog instanceof SettingsDialog && dialog.isShowing();
            }
        });
        assertTrue(login.isFinishing());
        DBUser user = UserDao.getInstance().getUser();
        assertEquals("alice", user.getUserName());
        assertTrue(user.isLogin());
        // The server's session table must map the stored sid to the stored uid, which ties the
        // local record to the server-side login.
        assertEquals(server.state.sessions.get(user.getSid()), Long.valueOf(user.getUid()));
        SettingsDialog dialog = (SettingsDialog) ShadowDialog.getLatestDialog();
        assertEquals("alice", dialog.tv_nick.getText().toString());

        // The start view is looked up through the game's context. Clicking it must deliver the sid
        // to the listener and close the dialog.
        dialog.findViewById(ResourceUtils.getId(game, "loopin_tv_dialog_start")).performClick();
        assertEquals("success " + user.getSid(), results.get(0));
        assertFalse(dialog.isShowing());
    }
}
