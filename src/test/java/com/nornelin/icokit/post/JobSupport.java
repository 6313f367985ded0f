package com.nornelin.icokit.post;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nornelin.icokit.ICOKit;
import com.nornelin.icokit.model.dao.CountryDao;
import com.nornelin.icokit.model.dao.NewMsgDao;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.LoopinTestSupport;
import com.selbeno.loopinkit.model.bean.DBUser;
import com.selbeno.loopinkit.model.dao.UserDao;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import server.StandInServer;
import server.State;

/**
 * What the post, user and profile job tests share: a fresh kit against the stand-in server with
 * users 1..3 (sid1..sid3, password "secret1") and user 1 logged in, and the ways a user works the
 * screens: start what a screen started, tap a list row, pick a menu item, hand back a picked image.
 */
class JobSupport {

    final StandInServer server;
    final State state;
    /** The game's activity the kit was started from. */
    final Activity host;

    JobSupport() throws Exception {
        LoopinTestSupport.resetSdk();
        clear(NewMsgDao.class, "defaultMsgDao");
        clear(CountryDao.class, "defaultCountryDao");
        Field context = Loopin.class.getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
        // Both read and write storage are granted, since image() writes files and screens read
        // picked ones.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server = StandInServer.startForClients();
        state = server.state;
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // A null listener means no red-dot counts are collected here.
        ICOKit.getInstance().init(host, null);
        for (long uid = 1; uid <= 3; uid++) {
            state.addUser(uid).passwordMd5 = "e5e86212b9af265ceaa0d65f329d0f32"; // MD5 of "secret1"
        }
        UserDao.getInstance().insertUser(new DBUser("1", "sid1", "user1", "User 1", "", "", "0", "", "",
                "1", "0", true));
    }

    /** Post 900 of user 2 in guild 500 (Red Wolves) of game 1; of users 1 and 2 one chairs, the other is a member. */
    State.Post guildPost(long chairman) {
        // 3 - chairman gives the other of users 1 and 2, so chairman must be 1 or 2. The author is
        // always user 2: a member when user 1 chairs, the chairman otherwise.
        State.Guild g = new State.Guild();
        g.id = 500;
        g.gameId = 1;
        g.name = "Red Wolves";
        g.roles.put(chairman, "20");
        g.roles.put(3 - chairman, "0");
        // Guild 500 and post 900 go straight into the state without a request; a second call
        // replaces them under the same keys.
        state.community.guilds.put(g.id, g);
        State.Post p = new State.Post();
        p.id = 900;
        p.uid = 2;
        p.gameId = 1;
        p.groupId = 500;
        p.content = "Looking for a healer";
        state.community.posts.put(p.id, p);
        return p;
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    void stop() {
        server.stop();
    }

    String post(String path, String form) throws Exception {
        return LoopinTestSupport.post(server.baseUrl(), path, form);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        LoopinTestSupport.waitFor(condition);
    }

    static void finished(final Activity a) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }

    static void toast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only the latest toast counts, and its text must match exactly.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
    }

    static void idle() {
        // Runs the tasks due now without moving the clock, unlike GuildScreens.idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts what the screen started last, which must be of the given class. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** The intent the screen started last (a chooser's target for a share). */
    static Intent started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A share is started through a chooser, so the intent it wraps is returned instead.
        return Intent.ACTION_CHOOSER.equals(intent.getAction())
                ? (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
    }

    /** Answers the request the screen made last (the image picker or another screen). */
    static void answer(Activity from, int resultCode, Intent data) {
        // Takes the request off the screen's record, so each request is answered only once.
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(request, resultCode, data);
        idle();
    }

    /** Hands a finished screen's result to the screen that started it for a result. */
    static void back(Activity from, Activity finished) {
        // The result goes to the last request from made for a result, which must be the one that
        // started finished.
        answer(from, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** The picker's answer: these image files. */
    static Intent picked(String... paths) {
        ArrayList<String> list = new ArrayList<>();
        for (String p : paths) {
            list.add(p);
        }
        return new Intent().putStringArrayListExtra("select_result", list);
    }

    /** A small PNG image file. */
    static String image(File dir, String name) throws Exception {
        File file = new File(dir, name);
        // A 40 by 30 bitmap filled with one opaque colour.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getPath();
    }

    /** Lays a list out tall enough to show every row. */
    static void layout(RecyclerView rv) {
        // An exact 480 by 6000 px size lays out every row, as long as all rows together stay under
        // 6000 px.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 6000);
        idle();
    }

    /** A tap (DOWN and UP) on the middle of a view inside a list. */
    static void tap(RecyclerView rv, View view) {
        press(rv, view, 0);
    }

    /** A press held past the long-press timeout. */
    static void longPress(RecyclerView rv, View view) {
        press(rv, view, ViewConfiguration.getLongPressTimeout() + 100);
    }

    private static void press(RecyclerView rv, View view, long hold) {
        // The position is taken before layout, because layout may bind this row into another
        // holder.
        View item = rv.findContainingItemView(view);
        int position = rv.getChildAdapterPosition(item);
        layout(rv);
        if (rv.findContainingItemView(view) == null) {
            // a pending change was laid out into another holder: press the same view in that one
            View row = rv.findViewHolderForAdapterPosition(position).itemView;
            view = view == item ? row : row.findViewById(view.getId());
        }
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        for (View v = view; v != rv; v = (View) v.getParent()) {
            // Subtracts each parent's scroll, so a scrolled container still gets hit at the view's
            // middle.
            x += v.getLeft() - v.getScrollX();
            y += v.getTop() - v.getScrollY();
        }
        long now = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        if (hold > 0) {
            // a tap runs nothing in between: a layout pass (an image coming in) could move the view
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold));
        }
        // The UP is stamped hold ms after the DOWN, so the event times span the press.
        rv.dispatchTouchEvent(MotionEvent.obtain(now, now + hold, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The list row bound to item position (the header row not counted). */
    static View row(RecyclerView rv, int position, boolean hasHeader) {
        RecyclerView.ViewHolder holder = null;
        // Up to three layout passes; with no holder after that, itemView throws.
        for (int i = 0; i < 3 && holder == null; i++) {
            // a row that just changed has no holder until the list is laid out again
            layout(rv);
            // With a header, item 0 is at adapter position 1.
            holder = rv.findViewHolderForAdapterPosition(position + (hasHeader ? 1 : 0));
        }
        return holder.itemView;
    }

    /** A touch (DOWN then UP) on a view that acts on touches. */
    static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        // (1, 1) is in the view's own coordinates, just inside its top-left corner.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /** The dialog of this class shown last. */
    static <T extends Dialog> T dialog(Class<T> type) {
        T found = null;
        // Keeps the last match among the dialogs shown, or null if none is of this class.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d)) {
                found = type.cast(d);
            }
        }
        return found;
    }

    /** Picks the item of a menu dialog (NormalDialog) at position. */
    static void pick(Dialog menu, int position) {
        ListView list = (ListView) menu.findViewById(com.nornelin.icokit.R.id.loopin_lv_dialog);
        // No item view is passed and the id equals the position.
        list.performItemClick(null, position, position);
        idle();
    }

    /** The last URL the page was told to load, e.g. a javascript:triggerEvent(...) call. */
    static String lastLoaded(WebView web) {
        return shadowOf(web).getLastLoadedUrl();
    }

    static Object jsObject(WebView web) {
        return shadowOf(web).getJavascriptInterface("jsObject");
    }
}
