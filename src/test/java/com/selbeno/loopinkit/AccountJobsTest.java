/*
 * Robolectric tests that drive the Loopin login screens and settings dialog against a local
 * server, then check the server's state, the local user and what the screens show. Each test gets
 * a fresh server and a plain game activity. openLogin initialises Loopin with that activity, asks
 * for the login screen, and builds the LoginActivity it started; other tests build LoginActivity
 * directly with an intentType. Views and strings are looked up by resource name through
 * ResourceUtils. Since the requests finish on other threads, the wait helpers poll through waitFor
 * until a dialog, view, toast, finish or hidden progress dialog appears. listener writes each
 * login callback into results.
 */
package com.selbeno.loopinkit;

import static com.selbeno.loopinkit.LoopinTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selbeno.loopinkit.interfaces.OnLoginListener;
import com.selbeno.loopinkit.model.bean.DBUser;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.utils.ResourceUtils;
import com.selbeno.loopinkit.view.activity.LoginActivity;
import com.selbeno.loopinkit.view.activity.ViewUrlActivity;
import com.selbeno.loopinkit.view.fragment.FindPwdThreeFragment;
import com.selbeno.loopinkit.widget.SettingsDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Subscription;
import server.StandInServer;

/**
 * The account jobs against the stand-in server: register, password recovery, guest login and the
 * old guest migration, Facebook login, the settings dialog's Setting button, bind account, change
 * password and session expiry; then the validation messages and the server's error answers.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private StandInServer server;
    /**
     * Plain activity passed to Loopin.init; activities the SDK starts from it are read back
     * through its shadow.
     */
    private Activity game;
    /**
     * One entry per login callback, in order: "success <sid>" or "fail <code> <msg>".
     */
    private final List<String> results = new ArrayList<>();

    /**
     * Passed to showLoginFragment, so it receives the outcome of the flows started from the login
     * screen.
     */
    private final OnLoginListener listener = new OnLoginListener() {
        @Override
        public void onLoginSuccess(String sid) {
            results.add("success " + sid);
        }

        @Override
        public void onLoginFail(int code, String msg) {
            results.add("fail " + code + " " + msg);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Resets the SDK's shared state so that nothing from an earlier test, such as the local
        // user, carries over.
        LoopinTestSupport.resetSdk();
        server = StandInServer.startForClients();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registerStoresTheUserAndOpensTheSettingsDialog() throws Exception {
        LoginActivity login = openLogin();
        click(login, "btn_to_register");
        // The protocol link must open ViewUrlActivity on the protocol URL from the string
        // resources.
        click(login, "loopin_tv_protocol");
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(ViewUrlActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(string("loopin_protocol_url"), page.getStringExtra("resultUrl"));

        type(login, "edt_register_acc", "dave");
        type(login, "edt_register_pwd", "pw1");
        type(login, "edt_register_confirmPwd", "pw1");
        click(login, "btn_register");
        // A successful registration stores the user, finishes the login screen, shows a toast and
        // opens the settings dialog with the new name.
        SettingsDialog dialog = waitForSettingsDialog();
        assertEquals("register success", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
        assertEquals("dave", UserDao.getInstance().getUser().getUserName());
        assertEquals("dave", dialog.tv_nick.getText().toString());
        // The server must also accept the new name and password at login.
        assertTrue(canLogIn("dave", "pw1"));
    }

    @Test
    public void passwordRecoverySetsANewPasswordInThreeSteps() throws Exception {
        // Registers the account on the server directly, so that recovery has an email to act on.
        LoopinTestSupport.post(server.baseUrl(), "/account/register", "username=bob@mail.example&password=old1");
        LoginActivity login = openLogin();
        click(login, "tv_forget_pwd");
        assertEquals(string("find_tip_1"), text(login, "tv_find_1_tip"));
        type(login, "edt_find_acc", "bob@mail.example");
        click(login, "btn_find_one");
        waitForView(login, "btn_find_two");
        assertEquals(string("find_tip_2") + "\n" + string("find_tip_3"), text(login, "tv_find_two"));

        // The code the server issued for this email, read from its state.
        type(login, "edt_find_code", server.state.resetCodes.get("bob@mail.example"));
        click(login, "btn_find_two");
        waitForView(login, "btn_reset_pwd");
        // Step 3 shows the same email and locks the field.
        assertEquals("bob@mail.example", text(login, "edt_find_acc"));
        assertFalse(view(login, "edt_find_acc").isEnabled());
        type(login, "edt_find_pwd", "new1");
        type(login, "edt_find_confirmPwd", "new1");
        click(login, "btn_reset_pwd");
        waitForView(login, "loopin_btn_login");
        assertTrue(canLogIn("bob@mail.example", "new1"));
        // After the reset only the new password works.
        assertFalse(canLogIn("bob@mail.example", "old1"));
    }

    @Test
    public void backFromRecoveryStepThreeOpensStepTwoForTheSameEmail() throws Exception {
        Loopin.getInstance().init(game);
        LoginActivity login = start(LoginActivity.TO_LOGIN_FRAGMENT);
        // Puts step 3 in place directly, with a reset token and an email as its arguments and the
        // tag the activity uses for it.
        FindPwdThreeFragment three = new FindPwdThreeFragment();
        Bundle args = new Bundle();
        args.putString("reset_token", "t1");
        args.putString("email", "bob@mail.example");
        three.setArguments(args);
        login.getSupportFragmentManager().beginTransaction()
                .replace(ResourceUtils.getId(login, "ll_login_background"), three, "mFindPwdThreeFragment").commit();
        idle();
        click(login, "ib_find_three_back");
        // Back must have replaced step 3: its reset button is no longer in the layout.
        assertNull(view(login, "btn_reset_pwd"));
        type(login, "edt_find_code", "000000");
        click(login, "btn_find_two");
        // The server checked the code of the email handed back to step 2
        waitForToast("Wrong verification code(10005)");
    }

    @Test
    public void guestLoginOpensTheSettingsDialogWhoseSettingLeadsToBindAccount() throws Exception {
        SettingsDialog dialog = logInAsGuest();
        DBUser user = UserDao.getInstance().getUser();
        // A guest gets level "0", the username guest plus its uid, and the nickname Guest plus its
        // uid.
        assertEquals("0", user.getLevel());
        assertEquals("guest" + user.getUid(), user.getUserName());
        assertEquals("Guest " + user.getUid(), dialog.tv_nick.getText().toString());

        dialog.findViewById(ResourceUtils.getId(game, "loopin_tv_dialog_setting")).performClick();
        // For a guest, the dialog's Setting button opens the bind account screen.
        assertEquals(LoginActivity.TO_BIND_ACC_FRAGMENT, shadowOf(game).getNextStartedActivity().getIntExtra("intentType", 0));
    }

    @Test
    public void initMigratesAnOldGuestFile() throws Exception {
        // Writes an old guest file, named guest.sdk and holding a username and a userid, under a
        // directory named after the package on external storage.
        File dir = new File(Environment.getExternalStorageDirectory(), game.getPackageName());
        dir.mkdirs();
        final File file = new File(dir, "guest.sdk");
        FileOutputStream out = new FileOutputStream(file);
        out.write("{\"username\":\"oldguest\",\"userid\":\"u77\"}".getBytes("UTF-8"));
        out.close();

        Loopin.getInstance().init(game);
        // init sends the migration and deletes the file afterwards, so the file disappearing marks
        // the end.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !file.exists();
            }
        });
        // The server maps the old userid to a new uid, and that user keeps the old name as its
        // nickname.
        Long uid = server.state.oldUsers.get("u77");
        assertEquals("oldguest", server.state.users.get(uid).nickname);
        // The migration opens the gate of the login screen
        Loopin.getInstance().showLoginFragment(listener);
        assertNotNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void facebookLoginLogsInByTheToken() throws Exception {
        LoginActivity login = openLogin();
        LoginButton button = (LoginButton) view(login, "loopin_tv_to_facebook");
        // Calls the button's registered callback directly with a login result for token "token".
        button.getCallback().onSuccess(new LoginResult(new AccessToken("token")));
        SettingsDialog dialog = waitForSettingsDialog();
        assertTrue(login.isFinishing());
        DBUser user = UserDao.getInstance().getUser();
        assertEquals(server.state.facebookUsers.get("token"), Long.valueOf(user.getUid()));
        assertEquals("Facebook user " + user.getUid(), dialog.tv_nick.getText().toString());
    }

    @Test
    public void facebookLoginThroughThePageLogsInByItsToken() throws Exception {
        final LoginActivity login = openLogin();
        click(login, "loopin_ll_to_facebook");
        // Opening the Facebook page first waits for the server's answer, so the test waits for the
        // started activity.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(login).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(server.baseUrl() + "/fblogin/page", intent.getStringExtra("resultUrl"));
        final ViewUrlActivity page = Robolectric.buildActivity(ViewUrlActivity.class, intent).setup().get();
        ((ViewUrlActivity.JsInteration) shadowOf(page.mWebView).getJavascriptInterface("jsObject")).fbAccessToken("token2");
        // Logging in by that token finishes both the page and the login screen.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return page.isFinishing() && login.isFinishing();
            }
        });
        assertEquals(server.state.facebookUsers.get("token2"), Long.valueOf(UserDao.getInstance().getUser().getUid()));
    }

    @Test
    public void bindAccountTurnsTheGuestIntoAnAccount() throws Exception {
        SettingsDialog dialog = logInAsGuest();
        dialog.findViewById(ResourceUtils.getId(game, "loopin_tv_dialog_setting")).performClick();
        // Starts the bind screen from the intent the Setting button sent; starting it closes the
        // dialog.
        LoginActivity bind = start(shadowOf(game).getNextStartedActivity());
        assertFalse(dialog.isShowing());

        type(bind, "loopin_edt_bind_account", "erin");
        type(bind, "loopin_edt_bind_pwd", "pw2");
        type(bind, "loopin_edt_bind_confirm_pwd", "pw2");
        click(bind, "loopin_btn_update_account");
        waitForFinish(bind);
        assertTrue(canLogIn("erin", "pw2"));
    }

    @Test
    public void changePasswordReplacesTheOldOne() throws Exception {
        Loopin.getInstance().init(game);
        // A registered, logged-in account is needed for the settings dialog to offer change
        // password.
        storeUser("carol", "old1");
        Loopin.getInstance().showSettingDialog();
        SettingsDialog dialog = waitForSettingsDialog();
        dialog.findViewById(ResourceUtils.getId(game, "loopin_tv_dialog_setting")).performClick();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(LoginActivity.TO_CHANGE_PWD_FRAGMENT, intent.getIntExtra("intentType", 0));
        LoginActivity change = start(intent);

        // A wrong old password gets the server's error as a toast and leaves the screen open.
        type(change, "loopin_edt_old_pwd", "wrong");
        type(change, "loopin_edt_change_pwd", "new2");
        type(change, "loopin_edt_change_confirm_pwd", "new2");
        click(change, "loopin_btn_change_pwd");
        waitForToast("Wrong password(10003)");

        type(change, "loopin_edt_old_pwd", "old1");
        click(change, "loopin_btn_change_pwd");
        // A successful change shows the login fragment and logs the local user out.
        waitForView(change, "loopin_btn_login");
        assertFalse(UserDao.getInstance().getUser().isLogin());
        assertTrue(canLogIn("carol", "new2"));
        assertFalse(canLogIn("carol", "old1"));
    }

    @Test
    public void anExpiredSessionLogsOutAndReopensTheLoginScreen() throws Exception {
        Loopin.getInstance().init(game);
        // No session named stale exists on this fresh server, so the change request fails as an
        // expired session.
        UserDao.getInstance().insertUser(new DBUser("5", "stale", "carol", "Carol", "", "", "0", "", "", "1", "0", true));
        LoginActivity change = start(LoginActivity.TO_CHANGE_PWD_FRAGMENT);
        type(change, "loopin_edt_old_pwd", "old1");
        type(change, "loopin_edt_change_pwd", "new2");
        type(change, "loopin_edt_change_confirm_pwd", "new2");
        click(change, "loopin_btn_change_pwd");
        waitForFinish(change);
        // One-slot array because the anonymous class can only capture final locals. Each poll
        // takes the next started intent until one exists.
        final Intent[] started = new Intent[1];
        LoopinTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(game).getNextStartedActivity();
                return started[0] != null;
            }
        });
        // The expiry logs out the local user and starts the login screen from the game activity.
        assertFalse(UserDao.getInstance().getUser().isLogin());
        Intent intent = started[0];
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(LoginActivity.TO_LOGIN_FRAGMENT, intent.getIntExtra("intentType", 0));
    }

    @Test
    public void backClosesTheSettingsDialogAndTheChangeAndBindScreens() throws Exception {
        SettingsDialog dialog = logInAsGuest();
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
        // Back on the dialog must also unsubscribe its private subscription, which is read by
        // reflection.
        Field subscription = SettingsDialog.class.getDeclaredField("subscription");
        subscription.setAccessible(true);
        assertTrue(((Subscription) subscription.get(dialog)).isUnsubscribed());

        for (int type : new int[]{LoginActivity.TO_CHANGE_PWD_FRAGMENT, LoginActivity.TO_BIND_ACC_FRAGMENT}) {
            LoginActivity screen = start(type);
            screen.onBackPressed();
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void failedRequestsEndTheWaitOnEachScreen() throws Exception {
        // An API error on the Facebook page's address
        server.route("/fblogin", new StandInServer.Route() {
            public Object answer(StandInServer.Request request) throws StandInServer.Fail {
                throw new StandInServer.Fail(40001, "Facebook login is off");
            }
        });
        LoginActivity login = openLogin();
        click(login, "loopin_ll_to_facebook");
        waitForToast("Facebook login is off(40001)");
        assertFalse(Loopin.getInstance().progressDialog.isShowing());

        // Failures without an API answer: recovery steps 3 and 2, change password, bind account
        LoopinTestSupport.post(server.baseUrl(), "/account/register", "username=bob@mail.example&password=old1");
        click(login, "tv_forget_pwd");
        type(login, "edt_find_acc", "bob@mail.example");
        click(login, "btn_find_one");
        waitForView(login, "btn_find_two");
        type(login, "edt_find_code", server.state.resetCodes.get("bob@mail.example"));
        click(login, "btn_find_two");
        waitForView(login, "btn_reset_pwd");
        // Set to null only after step 3 is reached, so step 2 has already succeeded once. From
        // here these four requests get no API answer.
        for (String path : new String[]{"/account/resPwd_2", "/account/resPwd_3", "/account/changePassword", "/account/bind"}) {
            server.route(path, null);
        }
        type(login, "edt_find_pwd", "new1");
        type(login, "edt_find_confirmPwd", "new1");
        click(login, "btn_reset_pwd");
        // The failed request must still hide the progress dialog, or the wait never ends.
        waitForProgressHidden();
        click(login, "ib_find_three_back");
        type(login, "edt_find_code", "000000");
        click(login, "btn_find_two");
        waitForProgressHidden();

        // The change and bind screens need a stored session before they send their requests.
        storeUser("carol", "old1");
        LoginActivity change = start(LoginActivity.TO_CHANGE_PWD_FRAGMENT);
        type(change, "loopin_edt_old_pwd", "old1");
        type(change, "loopin_edt_change_pwd", "new2");
        type(change, "loopin_edt_change_confirm_pwd", "new2");
        click(change, "loopin_btn_change_pwd");
        waitForProgressHidden();
        LoginActivity bind = start(LoginActivity.TO_BIND_ACC_FRAGMENT);
        type(bind, "loopin_edt_bind_account", "erin");
        type(bind, "loopin_edt_bind_pwd", "pw2");
        type(bind, "loopin_edt_bind_confirm_pwd", "pw2");
        click(bind, "loopin_btn_update_account");
        waitForProgressHidden();
    }

    @Test
    public void emptyOrMismatchedFieldsShowTheirMessages() throws Exception {
        LoginActivity login = openLogin();
        click(login, "btn_to_register");
        // The checks run in field order: account, then password, then the match of the two
        // passwords. Filling one field at a time makes each click reach the next message.
        assertToast(login, "btn_register", "invalid_account_empty");
        type(login, "edt_register_acc", "dave");
        assertToast(login, "btn_register", "invalid_pwd_empty");
        type(login, "edt_register_pwd", "a");
        type(login, "edt_register_confirmPwd", "b");
        assertToast(login, "btn_register", "invalid_confirm_pwd_error");
        click(login, "ib_register_back");
        click(login, "tv_forget_pwd");
        assertToast(login, "btn_find_one", "invalid_email_empty");

        LoginActivity change = start(LoginActivity.TO_CHANGE_PWD_FRAGMENT);
        assertToast(change, "loopin_btn_change_pwd", "loopin_old_pwd_empty_tip");
        type(change, "loopin_edt_old_pwd", "a");
        assertToast(change, "loopin_btn_change_pwd", "loopin_new_pwd_empty_tip");
        type(change, "loopin_edt_change_pwd", "b");
        assertToast(change, "loopin_btn_change_pwd", "invalid_confirm_pwd_error");

        LoginActivity bind = start(LoginActivity.TO_BIND_ACC_FRAGMENT);
        assertToast(bind, "loopin_btn_update_account", "invalid_account_empty");
        type(bind, "loopin_edt_bind_account", "a");
        assertToast(bind, "loopin_btn_update_account", "loopin_new_pwd_empty_tip");
        type(bind, "loopin_edt_bind_pwd", "b");
        assertToast(bind, "loopin_btn_update_account", "invalid_confirm_pwd_error");
        // No request reached the server, since every click was stopped by validation.
        assertTrue(server.state.users.isEmpty());
    }

    @Test
    public void serverErrorsReachTheScreenAndTheGame() throws Exception {
        // Registers dave in advance, so registering dave again in the screen fails with code
        // 10001.
        LoopinTestSupport.post(server.baseUrl(), "/account/register", "username=dave&password=pw1");
        LoginActivity login = openLogin();
        click(login, "btn_to_register");
        type(login, "edt_register_acc", "dave");
        type(login, "edt_register_pwd", "pw1");
        type(login, "edt_register_confirmPwd", "pw1");
        click(login, "btn_register");
        waitForToast("This account already exists(10001)");
        // The game's listener receives the same failure, with the code and the shown message.
        assertEquals("fail 10001 This account already exists(10001)", results.get(0));

        click(login, "ib_register_back");
        click(login, "tv_forget_pwd");
        // nobody was never registered, so recovery step 1 gets code 10002.
        type(login, "edt_find_acc", "nobody");
        click(login, "btn_find_one");
        waitForToast("This account does not exist(10002)");
    }

    // --- helpers ---

    private LoginActivity openLogin() throws Exception {
        Loopin.getInstance().init(game);
        // Asking for the login screen starts LoginActivity from the game; that intent is built
        // here.
        Loopin.getInstance().showLoginFragment(listener);
        return start(shadowOf(game).getNextStartedActivity());
    }

    private LoginActivity start(int intentType) {
        return start(new Intent(game, LoginActivity.class).putExtra("intentType", intentType));
    }

    private LoginActivity start(Intent intent) {
        // setup() creates and resumes the activity. idle then runs its pending main-thread work,
        // such as the fragment transaction.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private SettingsDialog logInAsGuest() throws Exception {
        LoginActivity login = openLogin();
        click(login, "loopin_ll_to_quick");
        return waitForSettingsDialog();
    }

    /** Registers the account on the server and stores its session as the logged-in user. */
    private void storeUser(String name, String password) throws Exception {
        // The register answer's data holds the session id and the user's uid, and both are stored
        // as the logged-in user.
        String answer = LoopinTestSupport.post(server.baseUrl(), "/account/register",
                "username=" + name + "&password=" + password);
        JsonObject data = new JsonParser().parse(answer).getAsJsonObject().getAsJsonObject("data");
        String uid = data.getAsJsonObject("user").get("uid").getAsString();
        UserDao.getInstance().insertUser(new DBUser(uid, data.get("sid").getAsString(), name, name,
                "", "", "0", "", "", "1", "0", true));
    }

    private boolean canLogIn(String name, String password) throws Exception {
        // Logs in with the MD5 hash of the password; a status of 0 means the server accepted it.
        String answer = LoopinTestSupport.post(server.baseUrl(), "/account/login", "username=" + name
                + "&password=" + UrlBuilder.generateHashMD5(password.getBytes("UTF-8")));
        return new JsonParser().parse(answer).getAsJsonObject().get("status").getAsInt() == 0;
    }

    private View view(Activity activity, String name) {
        // Returns null when the current layout has no view with that name; tests check for this
        // after a fragment is replaced.
        return activity.findViewById(ResourceUtils.getId(activity, name));
    }

    private String text(Activity activity, String name) {
        return ((TextView) view(activity, name)).getText().toString();
    }

    private void type(Activity activity, String name, String text) {
        ((EditText) view(activity, name)).setText(text);
    }

    private String string(String name) {
        return game.getString(ResourceUtils.getStringId(game, name));
    }

    /** Clicks after letting the toast helper reset, so a new toast can show. */
    private void click(Activity activity, String name) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        view(activity, name).performClick();
        // Runs what the click posted to the main thread, such as fragment changes.
        idle();
    }

    private void assertToast(Activity activity, String button, String stringName) {
        click(activity, button);
        assertEquals(string(stringName), ShadowToast.getTextOfLatestToast());
    }

    private static void idle() {
        // Runs only the tasks that are due now; delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SettingsDialog waitForSettingsDialog() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only the most recent dialog counts, and it must be a showing SettingsDialog.
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog instanceof SettingsDialog && dialog.isShowing();
            }
        });
        return (SettingsDialog) ShadowDialog.getLatestDialog();
    }

    private void waitForView(final Activity activity, final String name) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View view = view(activity, name);
                // isShown also requires every ancestor to be visible, so a view inside a hidden
                // fragment does not count.
                return view != null && view.isShown();
            }
        });
    }

    /** Waits until the request's progress dialog is hidden again. */
    private void waitForProgressHidden() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Reads the progress dialog that Loopin holds for its requests.
                return !Loopin.getInstance().progressDialog.isShowing();
            }
        });
    }

    private void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Checks only the latest toast, so a matching toast from before the action would
                // end the wait at once.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private void waitForFinish(final Activity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }
}
