package com.selbeno.loopinkit;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbeno.loopinkit.model.dao.GPDao;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.model.db.LoopinDB;
import com.selbeno.loopinkit.utils.RxBus;
import com.selbeno.loopinkit.utils.TaskMgt;
import com.selbeno.loopinkit.utils.ToastUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import server.StandInServer;

/**
 * Helpers for the SDK's tests: a fresh start of the kit's singletons (Robolectric keeps statics
 * between tests), a bounded wait for io work that delivers on the main thread, and a plain POST
 * to the stand-in server.
 */
public class LoopinTestSupport {

    /** Drops the singletons that hold a context, a database or bus subscribers of an earlier test. */
    public static void resetSdk() throws Exception {
        // Each name must match a declared static field exactly. After a rename, getDeclaredField
        // throws NoSuchFieldException and every test fails in setUp.
        clear(Loopin.class, "defaultLoopin");
        clear(Loopin.class, "mContext");
        clear(UserDao.class, "defaultUserDao");
        clear(GPDao.class, "defaultGPDao");
        clear(LoopinDB.class, "defaultDB");
        clear(ToastUtil.class, "toastUtil");
        clear(TaskMgt.class, "taskMgt");
        clear(RxBus.class, "defaultRxBus");
    }

    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        // A null receiver works only for static fields. An instance field would make set throw
        // NullPointerException.
        f.set(null, null);
    }

    /** Runs the main looper until the condition holds, for at most 5 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline uses the wall clock because the io work runs on real threads, which
        // Robolectric's paused main-looper clock does not move.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 5 s");
            }
            // Both steps are needed. idleFor runs main-looper tasks due within 20 ms of simulated
            // time, and the sleep gives real background threads time to post. That makes about 250
            // rounds before the 5 s timeout.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // A final idle runs whatever the last background step posted, so the caller's assertions
        // see settled views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** POSTs a form to the server and returns the answer's text. */
    public static String post(String baseUrl, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write(form.getBytes(StandardCharsets.UTF_8));
        out.close();
        InputStream in = c.getInputStream();
        // The "\\A" delimiter makes next() return the whole body as one token. An empty body
        // throws NoSuchElementException.
        String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return text;
    }

    /** Whether a shown TextView under the view holds the text. */
    public static boolean shows(View view, String text) {
        // A hidden view hides its whole subtree, so the search stops there.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** From now on the server answers path with an API error; the list gets each page asked for. */
    public static List<String> failPages(StandInServer server, String path) {
        // A copy-on-write list, because routes answer on server threads while waitFor reads the
        // list on the test thread.
        final List<String> pages = new CopyOnWriteArrayList<>();
        server.route(path, new StandInServer.Route() {
            @Override
            public Object answer(StandInServer.Request request) throws StandInServer.Fail {
                pages.add(request.params.get("page"));
                // Throwing Fail makes the server answer with API error 1 in place of data.
                throw new StandInServer.Fail(1, "Try again later");
            }
        });
        return pages;
    }

    /** A user's scroll of the list up to its top and down to its end, where more rows load. */
    public static void scrollToEnd(RecyclerView list) {
        // Scrolling up first makes the second scroll a fresh move to the end. The end-of-list load
        // then fires again even if the list already sat at its bottom.
        list.scrollBy(0, -100000);
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The pages the list asks for in two scrolls to its end while the server fails path. */
    public static List<String> pagesAskedWhileFailing(StandInServer server, String path, RecyclerView list)
            throws Exception {
        final List<String> pages = failPages(server, path);
        for (int i = 1; i <= 2; i++) {
            scrollToEnd(list);
            // After each scroll the list must have grown by one, so two scrolls ask for two pages,
            // one each.
            final int asked = i;
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return pages.size() >= asked;
                }
            });
        }
        return pages;
    }
}
