package com.nornelin.icokit.guild;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.EditText;

import com.evriza.photocut.ImageCropActivity;
import com.google.gson.Gson;
import com.nornelin.icokit.R;
import com.nornelin.icokit.ICOKit;
import com.nornelin.icokit.model.dao.CountryDao;
import com.nornelin.icokit.model.dao.NewMsgDao;
import com.nornelin.icokit.view.activity.ICOMainActivity;
import com.nornelin.icokit.view.interfaces.RedDotListener;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.LoopinTestSupport;
import com.selbeno.loopinkit.model.bean.DBUser;
import com.selbeno.loopinkit.model.dao.UserDao;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import server.StandInServer;
import server.State;

/**
 * What the guild tests share: the kit against the stand-in server with users 1-3 (sid "sid1"..)
 * and user 1 logged in, guilds made on the server, and driving the screens.
 */
class GuildScreens {

    /**
     * Set by start() and read by every test of the package, so only one server runs at a time.
     */
    static StandInServer server;
    /** The intent each opened screen was started with, to hand its result back. */
    private static final Map<Activity, Intent> started = new HashMap<>();

    /**
     * The steps run in order: the kit is reset before its statics are set again, and the users
     * exist on the server before user 1 is stored as logged in and the kit is initialised.
     */
    static void start() throws Exception {
        LoopinTestSupport.resetSdk();
        // Nulls the static defaultMsgDao and defaultCountryDao, so no instance from an earlier
        // test carries over into this one.
        for (Field dao : new Field[]{NewMsgDao.class.getDeclaredField("defaultMsgDao"),
                CountryDao.class.getDeclaredField("defaultCountryDao")}) {
            dao.setAccessible(true);
            dao.set(null, null);
        }
        // Loopin's static mContext is set straight to the application.
        Field context = Loopin.class.getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
        server = StandInServer.startForClients();
        // Users 1 to 3 match the sids "sid1" to "sid3" that login(), guild() and the tests put in
        // their forms.
        for (long uid = 1; uid <= 3; uid++) {
            server.state.addUser(uid);
        }
        login(1);
        initKit();
        // The map is static and outlives a test, so screens from an earlier test are dropped here.
        started.clear();
        // the share addresses the main screen keeps from the app config
        RuntimeEnvironment.getApplication().getSharedPreferences("loopinApp", 0).edit()
                .putString("shareGroup", server.baseUrl() + "/share/group/%s").commit();
        // Granted up front, so a screen that reads a picked image finds the permission already
        // given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The game's init of the kit; the list gets the red-dot counts the kit gives the game. */
    static List<Integer> initKit() {
        // Collects every count the listener gets, in the order they come. It may still be empty
        // when returned, so callers wait for the first entry.
        final List<Integer> dots = new ArrayList<>();
        ICOKit.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get(), new RedDotListener() {
            @Override
            public void RedDotNotice(int count) {
                dots.add(count);
            }
        });
        return dots;
    }

    static void stop() {
        server.stop();
    }

    /** Stores user uid as the logged-in user. */
    static void login(long uid) {
        // For example, uid 2 gives id "2", sid "sid2", name "user2" and shown name "User 2".
        UserDao.getInstance().insertUser(new DBUser(uid + "", "sid" + uid, "user" + uid, "User " + uid,
                "", "", "0", "", "", "1", "0", true));
    }

    /** A guild of game 1 with user 1 as chairman and the given users as members; its id. */
    static String guild(String name, long... members) throws Exception {
        // Only spaces are encoded, as '+'. The name should hold just letters, digits and spaces;
        // "Iron Bears" is sent as "Iron+Bears".
        Map<?, ?> answer = new Gson().fromJson(post("/group/create", "sid=sid1&gameId=1&region=11&name="
                + name.replace(' ', '+')), Map.class);
        // The id comes back as a string; state() parses it to a long key.
        String id = (String) ((Map<?, ?>) answer.get("data")).get("id");
        // Each member applies with its own sid first, then user 1, as chairman, agrees with sid1.
        for (long uid : members) {
            post("/group/apply", "sid=sid" + uid + "&groupId=" + id + "&message=Let+me+in");
            post("/group/agreeJoin", "sid=sid1&groupId=" + id + "&uid=" + uid);
        }
        return id;
    }

    static State.Guild state(String groupId) {
        // Throws on a non-numeric id and gives null for a guild the server does not have.
        return server.state.community.guilds.get(Long.parseLong(groupId));
    }

    static String post(String path, String form) throws Exception {
        return LoopinTestSupport.post(server.baseUrl(), path, form);
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Records the start intent, so back() can hand the result to the request that opened this
        // screen.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        started.put(activity, intent);
        return activity;
    }

    /** Opens the screen from started last, which must be of the given type. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Idles first so a start posted to the main looper has happened. With none started the
        // intent is null and the next line throws.
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** Waits until the child finishes and hands its result to the screen that started it. */
    static void back(Activity parent, Activity child) throws Exception {
        // The result is read only once the child is finishing. The child must have been opened
        // with open() or next(), or no intent is found for it.
        waitFinished(child);
        shadowOf(parent).receiveResult(started.get(child), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        idle();
    }

    /** Picks a picture in the image picker the screen opened, then crops it for the screen. */
    static void pickAndCrop(Activity screen) throws Exception {
        // This must be the last request the screen started for a result.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // A 64 by 48 blank picture, written as a PNG to the cache directory, is enough for the
        // crop screen to load.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file);
        Intent picked = new Intent().putStringArrayListExtra("select_result",
                new ArrayList<>(Collections.singletonList(file.getPath())));
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, picked);
        ImageCropActivity crop = next(screen, ImageCropActivity.class);
        click(crop, R.id.ico_btn_crop_ok);
        back(screen, crop);
    }

    /** The community main screen, as startICO opens it. */
    static ICOMainActivity main() {
        return open(ICOMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), ICOMainActivity.class));
    }

    /**
     * A finger pulling the view down from its top. A SwipeRefreshLayout shows its spinner and
     * would call its listener when the spinner's animation ends, which needs drawn frames.
     */
    static void pull(View view) {
        // Thirty moves, from y 25 to y 605 in steps of 20, drag the finger 600 px down from y 5.
        float x = view.getWidth() / 2f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 5, 0));
        for (int y = 25; y <= 605; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, 605, 0));
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The view of the main screen's tab i. */
    static View tab(ICOMainActivity main, int i) {
        // i indexes getFragments(), so it follows the order in which the fragments were added.
        return main.getSupportFragmentManager().getFragments().get(i).getView();
    }

    static void click(Activity activity, int id) {
        // Idles before the click so pending layout has run, and after it so the click's posted
        // work runs.
        idle();
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Taps the list row at the given adapter position, on its view childId (0 for the row), or
     * holds it for a long press.
     */
    static void tapRow(RecyclerView list, int position, int childId, boolean longPress) {
        // Only attached rows have holders, so the list scrolls and lays out first. A row that is
        // still not attached leaves row null and the tap throws.
        list.scrollToPosition(position);
        idle();
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder.getAdapterPosition() == position) {
                row = holder.itemView;
            }
        }
        View target = childId == 0 ? row : row.findViewById(childId);
        float x = target.getWidth() / 2f;
        float y = target.getHeight() / 2f;
        // Sums the offsets from the target up to the list, giving a point in the list's own
        // coordinates.
        for (View v = target; v != list; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) {
            // Holds past the long-press timeout, with 100 ms to spare, so the long press fires
            // before the UP.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Waits until a shown text of the screen contains text. */
    static void waitShown(final Activity activity, final String text) throws Exception {
        LoopinTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LoopinTestSupport.shows(activity.getWindow().getDecorView(), text);
            }
        });
    }

    static void waitFinished(final Activity activity) throws Exception {
        LoopinTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    static void idle() {
        idle(50);
    }

    static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs every task that falls due within
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The jsObject bridge of the web view under root, which a page's JavaScript calls. */
    static Object bridge(View root) {
        return shadowOf((WebView) root.findViewById(R.id.loopin_webView)).getJavascriptInterface("jsObject");
    }

    /** The params as a form body. */
    static String form(Map<?, ?> params) throws Exception {
        // Keys are sent as they are and values are encoded as UTF-8, in the map's order. For
        // example, {a=1, b=x y} gives "a=1&b=x+y"; an empty map gives "".
        StringBuilder form = new StringBuilder();
        for (Map.Entry<?, ?> e : params.entrySet()) {
            form.append(form.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        return form.toString();
    }
}
