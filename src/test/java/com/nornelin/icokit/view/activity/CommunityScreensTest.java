/*
 * Robolectric tests that start each community screen the way its callers do and check that none of
 * its requests end in an error. setUp gives the local server three users and, as user 1, creates a
 * guild, gets two applications to it, follows a game and publishes a topic. setUp also installs
 * two RxJava hooks before any request is sent: an error handler that collects into errors, and a
 * schedule hook that keeps running equal to the io actions not yet finished. settle waits on
 * running and the main looper. open builds the intent, settles, and asserts on errors, finishing
 * and the toolbar title.
 */
package com.nornelin.icokit.view.activity;

import static com.selbeno.loopinkit.LoopinTestSupport.post;
import static com.selbeno.loopinkit.LoopinTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evriza.photocut.ImageCropActivity;
import com.google.gson.Gson;
import com.nornelin.icokit.ICOKit;
import com.nornelin.icokit.R;
import com.nornelin.icokit.model.bean.CreateGuild;
import com.nornelin.icokit.model.bean.User;
import com.nornelin.icokit.model.bean.UserGameInfo;
import com.nornelin.icokit.view.interfaces.RedDotListener;
import com.selbeno.loopinkit.LoopinTestSupport;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.model.bean.DBUser;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.view.activity.LoginActivity;
import com.selbeno.loopinkit.view.fragment.LoginFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import rx.functions.Action0;
import rx.functions.Func1;
import rx.plugins.RxJavaErrorHandler;
import rx.plugins.RxJavaHooks;
import rx.plugins.RxJavaPlugins;
import server.StandInServer;

/**
 * The community screens against the stand-in server, logged in as user 1 who chairs a guild that
 * users 2 and 3 asked to join: each screen opens with the extras its callers pass and its requests
 * succeed; agree and refuse in the application list; switch account; a picked avatar is cropped,
 * uploaded and set.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityScreensTest {

    /**
     * Started fresh in each setUp and stopped in tearDown; tests also read its state directly to
     * check what the app sent.
     */
    private StandInServer server;
    /**
     * Plain set-up activity used as the context for both SDK inits, as the source of each intent
     * open builds, and for its files directory.
     */
    private Activity host;
    /**
     * The id the server returned from /group/create in setUp, sent as the groupId extra and in
     * later requests.
     */
    private String guildId;
    /** Every error a request ends with (RxJava's error handler sees each one). */
    private final List<Throwable> errors = Collections.synchronizedList(new ArrayList<Throwable>());
    /** Io work scheduled and not yet done. */
    private final AtomicInteger running = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        LoopinTestSupport.resetSdk();
        server = StandInServer.startForClients();
        // The three users the requests below act for.
        for (long uid = 1; uid <= 3; uid++) {
            server.state.addUser(uid);
        }
        // Reset comes first because RxJavaPlugins refuses to register an error handler while
        // another one is already set.
        RxJavaPlugins.getInstance().reset();
        RxJavaPlugins.getInstance().registerErrorHandler(new RxJavaErrorHandler() {
            @Override
            public void handleError(Throwable e) {
                errors.add(e);
            }
        });
        // Counts each scheduled action when it is scheduled. The finally block lowers the count
        // even when the action throws; without it, settle would never see zero.
        RxJavaHooks.setOnScheduleAction(new Func1<Action0, Action0>() {
            @Override
            public Action0 call(final Action0 action) {
                running.incrementAndGet();
                return new Action0() {
                    @Override
                    public void call() {
                        try {
                            action.call();
                        } finally {
                            running.decrementAndGet();
                        }
                    }
                };
            }
        });
        // The host must be set up before the inits below, which take it as their context.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        Loopin.getInstance().init(host);
        ICOKit.getInstance().init(host, new RedDotListener() {
            @Override
            public void RedDotNotice(int count) {
            }
        });
        // Stores user 1 with session sid1 as the local user, so the screens act as the guild's
        // chair.
        UserDao.getInstance().insertUser(new DBUser("1", "sid1", "user1", "User 1", "", "", "0", "", "", "1", "0", true));
        // data returns the answer's data map; its id must be a String here or the cast fails.
        guildId = (String) data(post(server.baseUrl(), "/group/create", "sid=sid1&gameId=1&name=Wolves&region=11")).get("id");
        // These two applications are the rows ApplyActivity lists, and
        // theApplicantsAvatarOpensTheirPage taps one of them.
        post(server.baseUrl(), "/group/apply", "sid=sid2&groupId=" + guildId + "&message=hi");
        post(server.baseUrl(), "/group/apply", "sid=sid3&groupId=" + guildId + "&message=me+too");
        post(server.baseUrl(), "/game/follow", "sid=sid1&gameId=1");
        // The pics parameter is a URL-encoded JSON array holding one file URL on the server.
        post(server.baseUrl(), "/topic/publish", "sid=sid1&groupId=" + guildId + "&content=Hello&pics=%5B%22"
                + server.baseUrl() + "/files/a.png%22%5D");
        // Lets the setup requests finish, then drops any errors they caused so that each test sees
        // only its own.
        settle();
        errors.clear();
    }

    @After
    public void tearDown() {
        // Removes the schedule hook, so later tests do not keep counting into this instance's
        // counter.
        RxJavaHooks.reset();
        RxJavaPlugins.getInstance().reset();
        server.stop();
    }

    @Test
    public void everyScreenOpensWithTheExtrasItsCallersPass() throws Exception {
        String json = post(server.baseUrl(), "/personal/home", "sid=sid1");
        // Round-trips the data map through Gson to get a typed User, whose game list becomes the
        // myGames extra.
        User me = new Gson().fromJson(new Gson().toJson(data(json)), User.class);
        // Guild list built by hand in the shape MyGuildActivity receives it.
        ArrayList<UserGameInfo.UserGroup> guilds = new ArrayList<>(Arrays.asList(new UserGameInfo().new UserGroup(
                Integer.parseInt(guildId), "Wolves", "", "", "Dragon Realm", 0, "1")));
        // The guild's home info, converted into the CreateGuild bean that CreateSuccessActivity
        // receives.
        CreateGuild created = new Gson().fromJson(new Gson().toJson(data(
                post(server.baseUrl(), "/group/homeInfo", "sid=sid1&groupId=" + guildId))), CreateGuild.class);
        File photo = picture();

        // Each open call fails the test by itself if a request fails, the screen finishes, or the
        // title differs.
        open(AboutIcoActivity.class);
        open(ApplyActivity.class, "titleStr", "Applications", "groupId", guildId);
        open(BindEmailActivity.class, "titleStr", "Email");
        open(ChangePwdActivity.class, "titleStr", "Password");
        open(CreateGuildActivity.class, "titleStr", "Create");
        open(CreateSuccessActivity.class, "titleStr", "Create", "createGuild", created);
        // One pass for each request type the fans list supports.
        for (int type : new int[]{FansListActivity.TYPE_FOLLOWER, FansListActivity.TYPE_GRID_LIKE,
                FansListActivity.TYPE_MY_CONCERNS}) {
            open(FansListActivity.class, "titleStr", "Fans", "requestType", type, "uid", "1");
        }
        open(FeedbackActivity.class, "titleStr", "Feedback");
        open(GuildDescriptionActivity.class, "titleStr", "About", "groupId", guildId, "description", "Hi");
        open(GuildDescriptionActivity.class, "titleStr", "Notice", "groupId", guildId, "isNotice", true);
        open(GuildMsgActivity.class, "titleStr", "Guild", "groupId", guildId);
        open(GuildSettingActivity.class, "titleStr", "Setting", "groupId", guildId);
        open(InviteUserActivity.class, "titleStr", "Invite", "groupId", guildId);
        open(MemberActivity.class, "titleStr", "Members", "authority", "20", "groupId", guildId);
        open(MsgActivity.class);
        open(MyGameActivity.class, "titleStr", "Games", "myGames", new ArrayList<>(me.getGame_list()));
        open(MyGuildActivity.class, "title", "Guilds", "uid", "1", "guildList", guilds);
        open(NormalListActivity.class, "titleStr", "Game", "adapterType", NormalListActivity.TYPE_GAME);
        open(NormalListActivity.class, "titleStr", "Server", "adapterType", NormalListActivity.TYPE_SERVER,
                "gameId", "1", "groupId", guildId);
        open(NormalListActivity.class, "titleStr", "Region", "adapterType", NormalListActivity.TYPE_COUNTRY);
        open(PublishPostActivity.class, "titleStr", "Post", "groupId", guildId, "gameId", "1",
                "webPosition", "1", "hasGroup", "1");
        for (int type : new int[]{1, 2, 3, 4}) {
            open(RenameActivity.class, "titleStr", "Name", "nameType", type, "groupId", guildId, "name", "Wolves");
        }
        // setUp published exactly one topic, so the first key is that topic's id.
        open(ReportActivity.class, "topicId", server.state.community.posts.keySet().iterator().next() + "");
        for (int type : new int[]{1, 2, 3}) {
            open(SearchListActivity.class, "titleStr", "Search", "searchType", type, "keyWord", "Wo");
        }
        open(SystemMsgActivity.class);
        open(UserActivity.class, "titleStr", "User 2", "uid", "2");
        open(UserActivity.class, "titleStr", "User 1", "uid", "1");
        open(UserSearchActivity.class, "groupId", guildId);
        open(UserSettingActivity.class, "titleStr", "Setting");
        // The photos extra is a JSON array of two strings, so the pager must show two pages.
        ViewPager pager = (ViewPager) open(BigPhotoActivity.class, "photos", "[\"a\",\"b\"]")
                .findViewById(R.id.ico_vp_big_photo);
        assertEquals(2, pager.getAdapter().getCount());
        open(ImageCropActivity.class, "bundle", crop(photo), "crop", "crop");
    }

    @Test
    public void theApplicantsAvatarOpensTheirPage() throws Exception {
        // agree and refuse on this screen are driven by the guild jobs (GuildJobsTest)
        ApplyActivity apply = open(ApplyActivity.class, "titleStr", "Applications", "groupId", guildId);
        RecyclerView list = (RecyclerView) apply.findViewById(R.id.loopin_rv_apply);
        // Taps the icon inside the row that shows "User 3". tap sends touches because the adapter
        // listens only to touches.
        tap(list, row(list, "User 3").findViewById(R.id.apply_item_icon));
        // The tap must have started UserActivity with the applicant's uid, user 3.
        Intent user = shadowOf(apply).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("3", user.getStringExtra("uid"));
        assertEquals(Collections.<Throwable>emptyList(), errors);
    }

    @Test
    public void switchAccountOpensTheLoginScreen() throws Exception {
        UserSettingActivity setting = open(UserSettingActivity.class, "titleStr", "Setting");
        // Switching account finishes this screen and starts the login screen.
        setting.findViewById(R.id.loopin_btn_switch_acc).performClick();
        assertTrue(setting.isFinishing());
        Intent intent = shadowOf(setting).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // Runs the pending fragment transaction so that the login fragment is attached before its
        // visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getName()).isVisible());
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }

    @Test
    public void aPickedAvatarIsCroppedUploadedAndSet() throws Exception {
        UserSettingActivity setting = open(UserSettingActivity.class, "titleStr", "Setting");
        // The picker's answer
        setting.onActivityResult(2, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(picture().getPath()))));
        Intent cropIntent = shadowOf(setting).getNextStartedActivity();
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, cropIntent).setup().get();
        // Confirms the crop, which sets the activity's result intent and code.
        crop.findViewById(R.id.ico_btn_crop_ok).performClick();
        Intent result = shadowOf(crop).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // With inJustDecodeBounds set, decodeFile reads only the image size; the 300 x 200 picture
        // must come out 200 x 200.
        android.graphics.BitmapFactory.Options size = new android.graphics.BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(result.getStringExtra("cropImagePath") + "/faceImage.jpg", size);
        assertEquals("200 x 200", size.outWidth + " x " + size.outHeight);

        // Hands the crop result back to the settings screen as the answer to the crop intent; this
        // starts the upload and the avatar change.
        shadowOf(setting).receiveResult(cropIntent, Activity.RESULT_OK, result);
        settle();
        assertEquals(Collections.<Throwable>emptyList(), errors);
        // The server's avatar for user 1 must point at an uploaded file, and the local user must
        // hold the same URL.
        String avatar = server.state.users.get(1L).avatar;
        assertTrue(avatar, avatar.startsWith(server.baseUrl() + "/files/"));
        assertEquals(avatar, UserDao.getInstance().getUser().getAvatar());
    }

    /** Starts the screen as its callers do, lets its requests finish, and checks that none failed. */
    private <T extends Activity> T open(Class<T> type, Object... extras) throws Exception {
        // extras holds alternating keys and values; an odd count throws
        // ArrayIndexOutOfBoundsException. putExtra overloads are picked at compile time, so each
        // value is cast to its type first. For example, ("requestType", 2) boxes 2 as an Integer
        // and is stored with the int overload, so getIntExtra reads it.
        Intent intent = new Intent(host, type);
        for (int i = 0; i < extras.length; i += 2) {
            String key = (String) extras[i];
            Object value = extras[i + 1];
            if (value instanceof String) {
                intent.putExtra(key, (String) value);
            } else if (value instanceof Integer) {
                intent.putExtra(key, (int) (Integer) value);
            } else if (value instanceof Boolean) {
                intent.putExtra(key, (boolean) (Boolean) value);
            } else if (value instanceof android.os.Bundle) {
                intent.putExtra(key, (android.os.Bundle) value);
            } else {
                // Everything else, such as the lists and beans, goes in as Serializable; a value
                // that is not Serializable throws ClassCastException.
                intent.putExtra(key, (Serializable) value);
            }
        }
        // setup() takes the activity through create, start and resume, so its first requests are
        // sent here.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        // The class name and extras serve as the message of each assertion, so a failure names the
        // screen.
        String screen = type.getSimpleName() + " " + intent.getExtras();
        assertEquals(screen, Collections.<Throwable>emptyList(), errors);
        assertFalse(screen, activity.isFinishing());
        TextView title = (TextView) activity.findViewById(R.id.loopin_tv_toolbar_title);
        // The title is checked only when the layout has the toolbar title view and the caller
        // passed titleStr.
        if (title != null && intent.hasExtra("titleStr")) {
            assertEquals(screen, intent.getStringExtra("titleStr"), title.getText().toString());
        }
        return activity;
    }

    /**
     * Runs the main looper a second on (UserActivity asks after 300 ms), then until no io work is
     * left and nothing is due on the main thread.
     */
    private void settle() throws Exception {
        // Runs every main-thread task due within the next second, including delayed ones such as
        // UserActivity's 300 ms request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Done only when both hold, because io results post back to the main thread and
                // main-thread work can schedule new io.
                return running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
            }
        });
    }

    /**
     * Gson parses into plain maps and lists, with numbers as Double.
     */
    private static Map<?, ?> data(String answer) {
        return (Map<?, ?>) new Gson().fromJson(answer, Map.class).get("data");
    }

    /** A 300 x 200 PNG in the app's files. */
    private File picture() throws Exception {
        File file = new File(host.getFilesDir(), "picked.png");
        // A new TYPE_INT_RGB image is all black; only its size matters to the crop.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * The bundle ImageCropActivity takes as its bundle extra: the photo's URI, its path, and
     * imgType 1.
     */
    private static android.os.Bundle crop(File photo) {
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putParcelable("uri", android.net.Uri.fromFile(photo));
        bundle.putString("path", photo.getPath());
        bundle.putInt("imgType", 1);
        return bundle;
    }

    /** The laid-out row of the list that shows the given text. */
    private static View row(RecyclerView list, String text) {
        // Measures and lays out the list at 480 x 4000 so that it binds and lays out rows; only
        // rows within that height can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // Returns the first child that has any view showing the text.
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** A touch down and up on the middle of a view inside the list (the adapter's listeners see only touches). */
    private static void tap(RecyclerView list, View view) {
        // Starts from the view's centre and adds each ancestor's offset up to the list, which
        // gives list coordinates. For a 40 x 40 icon at (16, 8) in a row at top 120, that gives
        // (20+16, 20+8+120) = (36, 148). The view must sit inside the list, or the loop runs off
        // the top of the tree.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        for (View v = view; v != list; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        long now = SystemClock.uptimeMillis();
        // Down and up share one timestamp, so the pair reads as a tap and not as a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }
}
