/*
 * Robolectric tests drive the settings screen and the screens it opens, checking each change three
 * ways. The first is the server's user 1 record, me. The second is the stored local user from
 * UserDao. The third is the text the settings screen shows afterwards. setUp builds a fresh
 * JobSupport and opens UserSettingActivity, which each test starts from and which tearDown leaves
 * behind when it stops the server. Server replies arrive on other threads, so waitFor conditions
 * on UserDao, on a toast or text, or on a started activity come before the asserts. The turn
 * helper drags a ScrollerNumberPicker by whole rows with synthetic touch events. The last test
 * covers logout from a page's bridge and a session the server has dropped.
 */
package com.nornelin.icokit.post;

import static com.nornelin.icokit.post.JobSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.nornelin.icokit.ICOKit;
import com.nornelin.icokit.R;
import com.nornelin.icokit.config.Constant;
import com.nornelin.icokit.view.activity.AboutIcoActivity;
import com.nornelin.icokit.view.activity.BindEmailActivity;
import com.nornelin.icokit.view.activity.ChangePwdActivity;
import com.nornelin.icokit.view.activity.FeedbackActivity;
import com.nornelin.icokit.view.activity.ICOMainActivity;
import com.nornelin.icokit.view.activity.NormalListActivity;
import com.nornelin.icokit.view.activity.RenameActivity;
import com.nornelin.icokit.view.activity.UserSettingActivity;
import com.nornelin.icokit.view.activity.WebViewActivity;
import com.nornelin.icokit.view.fragment.BaseWebFragment;
import com.nornelin.icokit.view.widget.BirthDialog;
import com.nornelin.icokit.view.widget.ScrollerNumberPicker;
import com.nornelin.icokit.view.widget.UpdateDialog;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.view.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;
import java.util.concurrent.Callable;

import server.State;

/**
 * The profile jobs from the settings screen: edit the profile, bind an email, change the
 * password, bind Facebook, feedback, about; and leaving: log out from a page, session expiry.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private JobSupport kit;
    /**
     * User 1, the logged-in user whose profile the settings screen edits.
     */
    private State.User me;
    /**
     * Opened in setUp; several flows below end by checking that it finishes.
     */
    private UserSettingActivity setting;

    @Before
    public void setUp() throws Exception {
        kit = new JobSupport();
        me = kit.state.users.get(1L);
        setting = start(UserSettingActivity.class, new Intent().putExtra("titleStr", "Settings"));
    }

    @After
    public void tearDown() {
        kit.stop();
    }

    /** Turns a picker wheel by rows (up the list for positive rows) and lifts the finger. */
    private static void turn(ScrollerNumberPicker picker, int rows) {
        // A row is a fifth of the picker's height, or 40 dp before layout has given it a height.
        // At 200 px high, rows=5 moves the finger 200 px, from y 300 to y 100.
        float item = picker.getHeight() > 0 ? picker.getHeight() / 5f
                : 40 * picker.getResources().getDisplayMetrics().density;
        // All three events share one time, so the picker sees no drag velocity and settles on the
        // row the finger was lifted at.
        long t = SystemClock.uptimeMillis();
        picker.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        picker.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 300 - rows * item, 0));
        picker.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 300 - rows * item, 0));
    }

    /** Nickname and signature through the rename screen. */
    @Test
    public void renameAndSignature() throws Exception {
        click(setting, R.id.loopin_rl_user_nick);
        RenameActivity rename = follow(setting, RenameActivity.class);
        assertEquals("User 1", text(rename, R.id.loopin_edt_rename));
        type(rename, R.id.loopin_edt_rename, "Night Owl");
        click(rename, R.id.loopin_btn_toolbar);
        finished(rename);
        back(setting, rename);
        // The typed "Night Owl" is stored as "NightOwl" on the server, locally and on screen,
        // while the signature below keeps its spaces.
        assertEquals("NightOwl", me.nickname);
        assertEquals("NightOwl", UserDao.getInstance().getUser().getNickName());
        assertEquals("NightOwl", text(setting, R.id.loopin_tv_user_nick));

        click(setting, R.id.loopin_rl_user_signature);
        RenameActivity signature = follow(setting, RenameActivity.class);
        type(signature, R.id.loopin_edt_rename, "short");
        click(signature, R.id.loopin_btn_toolbar);
        // A signature as short as "short" is refused with the rename tip, and the screen stays
        // open.
        assertEquals(signature.getString(R.string.loopin_rename_tip), ShadowToast.getTextOfLatestToast());
        type(signature, R.id.loopin_edt_rename, "Healer for hire");
        click(signature, R.id.loopin_btn_toolbar);
        finished(signature);
        back(setting, signature);
        assertEquals("Healer for hire", me.signature);
        assertEquals("Healer for hire", text(setting, R.id.loopin_tv_user_signature));
    }

    /** Gender and birthday from their pickers, region from the country list. */
    @Test
    public void genderBirthdayAndRegion() throws Exception {
        click(setting, R.id.loopin_rl_user_gender);
        Dialog genders = ShadowDialog.getLatestDialog();
        ScrollerNumberPicker picker = (ScrollerNumberPicker) genders.findViewById(R.id.picker);
        // The gender picker opens on the secrecy entry.
        assertEquals(setting.getString(R.string.loopin_secrecy), picker.getSelectedText());
        // A negative row count moves the finger down, one row the other way, which the following
        // checks expect to be gender "2", shown as female.
        turn(picker, -1);
        click(genders, R.id.linear_sure);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "2".equals(UserDao.getInstance().getUser().getGender());
            }
        });
        assertEquals("2", me.gender);
        assertEquals(setting.getString(R.string.loopin_female), text(setting, R.id.loopin_tv_user_gender));

        // the years, months and days stay as they are when the picker opens again
        int years = Calendar.getInstance().get(Calendar.YEAR) - 2 - 1960 + 1;
        click(setting, R.id.loopin_rl_user_birthday);
        BirthDialog birth = dialog(BirthDialog.class);
        // Dismissing and opening the dialog again makes the assertions check the lists on the
        // second showing, not just the first.
        birth.dismiss();
        click(setting, R.id.loopin_rl_user_birthday);
        ScrollerNumberPicker year = (ScrollerNumberPicker) birth.findViewById(R.id.yearPicker);
        assertEquals(years, year.getListSize());
        assertEquals(12, ((ScrollerNumberPicker) birth.findViewById(R.id.monthPicker)).getListSize());
        assertEquals("1990", year.getSelectedText());
        // Five rows up from 1990 gives 1995; one and nine rows on the month and day give the 02
        // and 10 expected below.
        turn(year, 5);
        turn((ScrollerNumberPicker) birth.findViewById(R.id.monthPicker), 1);
        turn((ScrollerNumberPicker) birth.findViewById(R.id.dayPicker), 9);
        click(birth, R.id.txt_sure);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "1995-02-10".equals(UserDao.getInstance().getUser().getBirthday());
            }
        });
        assertEquals("1995-02-10", me.birthday);
        assertEquals("1995-02-10", text(setting, R.id.loopin_tv_user_birthday));

        click(setting, R.id.loopin_rl_user_region);
        NormalListActivity countries = follow(setting, NormalListActivity.class);
        RecyclerView list = (RecyclerView) countries.findViewById(R.id.loopin_rv_list);
        // Row 1 of the country list is stored as area code 66 on the server and shown by name.
        row(list, 1, false).performClick();
        back(setting, countries);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Thailand".equals(UserDao.getInstance().getUser().getArea());
            }
        });
        assertEquals("66", me.area);
        assertEquals("Thailand", text(setting, R.id.loopin_tv_user_region));
    }

    /**
     * The code goes to the address (here the inbox), a wrong code fails, the right one binds,
     * also after the screen was recreated (turned) in between.
     */
    @Test
    public void bindAnEmail() throws Exception {
        click(setting, R.id.loopin_rl_user_bind_email);
        // Built through a controller from the intent the settings screen started, so the screen
        // can be recreated below.
        ActivityController<BindEmailActivity> screen = Robolectric.buildActivity(BindEmailActivity.class,
                started(setting)).setup();
        final BindEmailActivity sending = screen.get();
        type(sending, R.id.loopin_edt_bind_email, "one@mail.example");
        click(sending, R.id.loopin_tv_email_send_code);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(sending, R.id.loopin_tv_email_send_code).equals(sending.getString(R.string.loopin_sent));
            }
        });
        // Recreating the screen drops the first instance; the code sent before it must still bind
        // the email.
        BindEmailActivity bind = screen.recreate().get();
        String mail = kit.state.community.msgs.get(0).content;
        type(bind, R.id.loopin_edt_email_code, "000000");
        click(bind, R.id.loopin_btn_bind_email);
        toast("Wrong verification code(1)");
        type(bind, R.id.loopin_edt_email_code, mail.substring(mail.length() - 6));
        click(bind, R.id.loopin_btn_bind_email);
        finished(bind);
        back(setting, bind);
        assertEquals("one@mail.example", me.email);
        assertEquals("one@mail.example", UserDao.getInstance().getUser().getEmail());
        assertEquals("one@mail.example", text(setting, R.id.loopin_tv_bind_email));
    }

    /** A repeat that differs and a wrong old password stop it; then the login screen. */
    @Test
    public void changeThePassword() throws Exception {
        click(setting, R.id.loopin_rl_user_change_pwd);
        ChangePwdActivity change = follow(setting, ChangePwdActivity.class);
        type(change, R.id.loopin_edt_old_pwd, "wrong1");
        type(change, R.id.loopin_edt_new_pwd, "newpass");
        // The repeat differs by one letter, so the check fails on the phone before any request.
        type(change, R.id.loopin_edt_repeat_pwd, "newpas");
        click(change, R.id.loopin_btn_change_pwd);
        assertEquals(change.getString(R.string.invalid_confirm_pwd_error), ShadowToast.getTextOfLatestToast());
        type(change, R.id.loopin_edt_repeat_pwd, "newpass");
        click(change, R.id.loopin_btn_change_pwd);
        // With matching new passwords the wrong old password reaches the server, which answers
        // with error 10003.
        toast("Wrong password(10003)");
        type(change, R.id.loopin_edt_old_pwd, "secret1");
        click(change, R.id.loopin_btn_change_pwd);
        finished(change);
        assertEquals("e68902d475f36c79d5ef695f80af1b9a", me.passwordMd5); // MD5 of "newpass"
        // A successful change also ends the settings screen and leads to the login screen.
        assertTrue(setting.isFinishing());
        LoginActivity login = follow(change, LoginActivity.class);
        assertTrue(login.findViewById(R.id.loopin_btn_login) != null);
    }

    /** The Facebook page hands its token to the bridge; the token is bound to me. */
    @Test
    public void bindFacebook() throws Exception {
        click(setting, R.id.loopin_rl_user_bind_facebook);
        // The settings screen starts the web page only after other work finishes, so the test
        // waits for a started activity.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        WebViewActivity page = follow(setting, WebViewActivity.class);
        // The page must have loaded the server's fblogin path.
        assertEquals(kit.server.baseUrl() + "/fblogin/page", shadowOf(page.mWebView).getLastLoadedUrl());
        ((WebViewActivity.JsInteration) jsObject(page.mWebView)).fbAccessToken("fb-token-1");
        finished(page);
        assertEquals("fb-token-1", kit.state.community.facebook.get(1L));
        assertEquals(page.getString(R.string.loopin_bind_fb_success), ShadowToast.getTextOfLatestToast());
    }

    /** Feedback needs text; with a photo, its address goes along. */
    @Test
    public void sendFeedbackWithAPhoto() throws Exception {
        click(setting, R.id.loopin_rl_user_feedback);
        final FeedbackActivity feedback = follow(setting, FeedbackActivity.class);
        // Submitting with no text shows the empty-text toast and sends nothing.
        click(feedback, R.id.loopin_btn_feedback_submit);
        assertEquals(feedback.getString(R.string.loopin_edt_empty), ShadowToast.getTextOfLatestToast());
        click(feedback, R.id.loopin_iv_feedback_photo);
        answer(feedback, Activity.RESULT_OK, picked(image(tmp.getRoot(), "bug.png")));
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.loopin_iv_photo_delete).getVisibility());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // the copy goes once its upload has come back
                return !new File(Constant.SDPATH + "feedback.jpg").exists();
            }
        });
        type(feedback, R.id.loopin_edt_feedback, "The map does not load");
        click(feedback, R.id.loopin_btn_feedback_submit);
        finished(feedback);
        // One feedback entry: index 1 holds the text and index 2 a JSON array of picture URLs.
        String[] sent = kit.state.community.feedback.get(0);
        assertEquals("The map does not load", sent[1]);
        // The only stored file is the uploaded photo, so its key gives the URL that must go with
        // the feedback.
        String url = kit.server.baseUrl() + "/files/" + kit.state.community.files.keySet().iterator().next();
        assertEquals("[\"" + url + "\"]", sent[2]);
    }

    /** About shows the version; the check says "up to date", or prompts to download. */
    @Test
    public void aboutAndVersionCheck() throws Exception {
        click(setting, R.id.loopin_rl_user_about);
        AboutIcoActivity about = follow(setting, AboutIcoActivity.class);
        String version = text(about, R.id.loopin_tv_current_version);
        assertFalse(version.isEmpty());
        click(about, R.id.loopin_rl_version_update);
        // The first check, with the server's default state, gives the up-to-date toast.
        toast(about.getString(R.string.loopin_current_is_new));

        // Changes the server's reply so that the next check shows the update dialog.
        kit.state.community.updateLevel = "1";
        click(about, R.id.loopin_rl_version_update);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dialog(UpdateDialog.class) != null;
            }
        });
        UpdateDialog prompt = dialog(UpdateDialog.class);
        assertEquals(about.getString(R.string.ico_dialog_content), text(prompt.findViewById(R.id.loopin_tv_update_content)));
        click(prompt, R.id.loopin_btn_version_update);
        // The download button opens a web screen with the download URL in normalUrl and closes the
        // prompt.
        Intent download = shadowOf(about).getNextStartedActivity();
        assertEquals(about.getString(R.string.loopin_download_url), download.getStringExtra("normalUrl"));
        assertFalse(prompt.isShowing());
    }

    /** A page logs out (in a screen and in the game tab); a session the server no longer knows ends too. */
    @Test
    public void logOutAndSessionExpiry() throws Exception {
        WebViewActivity page = start(WebViewActivity.class, new Intent().putExtra("indexUrl", "/index/index.html"));
        ((WebViewActivity.JsInteration) jsObject(page.mWebView)).logout();
        // Logging out from one page ends that page and the settings screen left open from setUp.
        assertTrue(page.isFinishing());
        assertTrue(setting.isFinishing());
        assertTrue(follow(page, LoginActivity.class).findViewById(R.id.loopin_btn_login) != null);

        ICOKit.getInstance().startICO();
        ICOMainActivity main = follow(kit.host, ICOMainActivity.class);
        BaseWebFragment tab = (BaseWebFragment) main.getSupportFragmentManager().getFragments().get(0);
        ((BaseWebFragment.JsInteration) jsObject(tab.mWebView)).logout();
        assertTrue(main.isFinishing());
        assertTrue(follow(main, LoginActivity.class).findViewById(R.id.loopin_btn_login) != null);

        // Dropping all server sessions makes the next request with the stored session fail.
        kit.state.sessions.clear();
        UserSettingActivity again = start(UserSettingActivity.class, new Intent());
        click(again, R.id.loopin_rl_user_gender);
        // Confirming the gender dialog sends a profile update; its failure is what logs the user
        // out.
        ShadowDialog.getLatestDialog().findViewById(R.id.linear_sure).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !UserDao.getInstance().getUser().isLogin();
            }
        });
        assertTrue(again.isFinishing());
        Intent expired = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), expired.getComponent().getClassName());
        // The login screen is asked to open on its login fragment through intentType.
        assertEquals(LoginActivity.TO_LOGIN_FRAGMENT, expired.getIntExtra("intentType", 0));
    }
}
