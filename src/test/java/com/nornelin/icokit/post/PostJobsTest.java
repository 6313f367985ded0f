/*
 * Robolectric tests drive the post features the way the web page does: a bridge object asks for a
 * component or a menu, the test taps the native views or dialog rows this produces, and then it
 * checks two things. The first is the in-memory server state in kit.state.community. The second is
 * the javascript:triggerEvent URL that the WebView last loaded. Each test gets a fresh JobSupport
 * in setUp, which builds the server state and which tearDown stops. Most flows run on other
 * threads, so steps that depend on a server reply use waitFor with a condition on that state or on
 * the WebView. Helpers such as page, menu, act, commentBar, send and heardNewComment hold the
 * steps that several tests share.
 */
package com.nornelin.icokit.post;

import static com.nornelin.icokit.post.JobSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.Gson;
import com.nornelin.icokit.ICOKit;
import com.nornelin.icokit.R;
import com.nornelin.icokit.config.Constant;
import com.nornelin.icokit.view.activity.GuildSettingActivity;
import com.nornelin.icokit.view.activity.ICOMainActivity;
import com.nornelin.icokit.view.activity.PublishPostActivity;
import com.nornelin.icokit.view.activity.ReportActivity;
import com.nornelin.icokit.view.activity.WebViewActivity;
import com.nornelin.icokit.view.fragment.BaseWebFragment;
import com.nornelin.icokit.view.fragment.GuildWebFragment;
import com.nornelin.icokit.view.widget.NormalDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import server.State;

/**
 * The post jobs from the web page's side: publish, comment, the post menus, report, share and
 * save a picture.
 */
@RunWith(RobolectricTestRunner.class)
public class PostJobsTest {

    /**
     * Holds the picked image files; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Fresh per test, so posts, files, messages and follows from one test never reach another.
     */
    private JobSupport kit;

    @Before
    public void setUp() throws Exception {
        kit = new JobSupport();
    }

    @After
    public void tearDown() {
        kit.stop();
    }

    /**
     * Opens a WebViewActivity on the given index page with one extra, such as gameItemId or
     * topicId, that picks what the page shows.
     */
    private WebViewActivity page(String indexUrl, String extra, String value) {
        return start(WebViewActivity.class, new Intent().putExtra("indexUrl", indexUrl).putExtra(extra, value));
    }

    /**
     * The object the page's script calls; tests call its methods directly in place of running
     * script.
     */
    private WebViewActivity.JsInteration js(WebViewActivity page) {
        return (WebViewActivity.JsInteration) jsObject(page.mWebView);
    }

    /** The game page's post button, text and two photos, publish; the page hears NEW_POST. */
    @Test
    public void publishAPostWithPhotos() throws Exception {
        WebViewActivity page = page("/index/index.html", "gameItemId", "1");
        // Asks for the post button in the game position; the empty group_id and has_group 0 leave
        // the group out of the post.
        js(page).loadComponent("NEW_POST_BUTTON", "{\"position\":\"game\",\"group_id\":\"\",\"game_id\":\"1\",\"has_group\":\"0\"}");
        idle();
        assertEquals(View.VISIBLE, page.ivToPost.getVisibility());

        page.ivToPost.performClick();
        final PublishPostActivity publish = follow(page, PublishPostActivity.class);
        publish.edtContent.setText("First raid tonight");
        publish.ivChosePhoto.performClick();
        // Two picked files: the second photo frame shows and the third stays hidden, so frames
        // track the count picked.
        answer(publish, Activity.RESULT_OK, picked(image(tmp.getRoot(), "a.png"), image(tmp.getRoot(), "b.png")));
        assertEquals(View.VISIBLE, publish.flPhoto2.getVisibility());
        assertEquals(View.GONE, publish.flPhoto3.getVisibility());
        // Publishing before both uploads reach the server would leave pics short, so the test
        // waits until the file store holds two entries.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return kit.state.community.files.size() == 2;
            }
        });

        publish.btnPublish.performClick();
        finished(publish);
        // The server held no posts before, so the only post is the one just published.
        State.Post post = kit.state.community.posts.values().iterator().next();
        assertEquals("First raid tonight", post.content);
        assertEquals(2, post.pics.size());
        // Pictures are stored as URLs under the test server's /files/ path, not as local paths.
        assertTrue(post.pics.get(0).startsWith(kit.server.baseUrl() + "/files/"));
        assertEquals(1, post.gameId);
        assertEquals("2", post.syncState);

        // The NEW_POST event reaches the page only once the user is back on it from the publish
        // screen.
        back(page, publish);
        assertEquals("javascript:triggerEvent('NEW_POST','{\"action\":\"NEW_POST\",\"context\":\"\"}')",
                lastLoaded(page.mWebView));
    }

    /** Three photos, the middle frame deleted and then the first: the post carries the one still shown. */
    @Test
    public void deletedPhotosLeaveThePost() throws Exception {
        // Starts the publish screen on its own with the extras the post button would pass, so no
        // web page is needed.
        final PublishPostActivity publish = start(PublishPostActivity.class,
                new Intent().putExtra("webPosition", "game").putExtra("gameId", "1").putExtra("groupId", ""));
        String[] paths = new String[3];
        for (int i = 0; i < 3; i++) {
            // Each file gets distinct content, photo 0 to photo 2, so the test can tell later
            // which upload the post kept.
            paths[i] = Files.write(tmp.newFile("p" + i + ".png").toPath(), ("photo " + i).getBytes()).toString();
        }
        publish.ivChosePhoto.performClick();
        answer(publish, Activity.RESULT_OK, picked(paths));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return kit.state.community.files.size() == 3;
            }
        });
        // Deleting frame 2 and then frame 1 should leave only the third pick shown, whose upload
        // the post must carry.
        publish.ivPhotoDelete2.performClick();
        publish.ivPhotoDelete1.performClick();
        publish.btnPublish.performClick();
        finished(publish);
        String pic = kit.state.community.posts.values().iterator().next().pics.get(0);
        // A picture URL ends in its file-store key: a URL ending in /files/abc is looked up as
        // abc, and its bytes must read photo 2.
        assertEquals("photo 2", new String(kit.state.community.files.get(pic.substring(pic.lastIndexOf('/') + 1))));
    }

    /**
     * Puts topic 900 in guild 500 on the server for user 1; the tests below use those ids.
     */
    private State.Post guildPost() {
        return kit.guildPost(1);
    }

    private WebViewActivity postPage() {
        return page("/index/postsdetail.html", "topicId", "900");
    }

    /** What the page asks: a menu of one action whose context is the given JSON or text. */
    private static String menu(String action, String context) {
        // Gson quotes the context as a JSON string even when it holds JSON, so menu("FIX_TOP",
        // "{\"post_id\":\"900\"}") gives [{"action":"FIX_TOP","context":"{\"post_id\":\"900\"}"}].
        return "[{\"action\":\"" + action + "\",\"context\":" + new Gson().toJson(context) + "}]";
    }

    /**
     * One menu step: the page shows a one-item menu, the test picks row 0 in the NormalDialog,
     * then waits until done holds.
     */
    private void act(final WebViewActivity page, String action, String context, final Callable<Boolean> done)
            throws Exception {
        js(page).showMenu(menu(action, context));
        pick(dialog(NormalDialog.class), 0);
        waitFor(done);
    }

    /** The page opens the comment bar, the user sends a comment, the page gets it back. */
    @Test
    public void commentOnAPost() throws Exception {
        final State.Post post = guildPost();
        final WebViewActivity page = postPage();
        // Empty to_user and to_comment make this a comment on the topic itself, not a reply.
        js(page).loadComponent("POST_COMMENT", "{\"topic\":\"900\",\"to_user\":\"\",\"to_comment\":\"\"}");
        idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.loopin_rl_comment).getVisibility());
        EditText box = (EditText) page.findViewById(R.id.loopin_edt_comment);
        box.setText("Count me in");
        click(page, R.id.loopin_btn_send_comment);
        // The send goes to the server on another thread, so the asserts wait until the page has
        // loaded some URL.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return lastLoaded(page.mWebView) != null;
            }
        });
        assertEquals("1", post.comments.get(0).get("uid"));
        // The box is cleared after a successful send.
        assertEquals("", box.getText().toString());
        assertTrue(lastLoaded(page.mWebView).startsWith("javascript:triggerEvent('NEW_COMMENT','{"));
        assertTrue(lastLoaded(page.mWebView).contains("\"content\":\"Count me in\""));
        // user 2 hears of it
        assertEquals("topic_comment", kit.state.community.msgs.get(0).subType);
    }

    /** The main screen's tab of the given type, its page already asking for the comment bar. */
    private <T extends Fragment> T commentBar(Class<T> type, String context) {
        // Opens the main screen from the host activity so that its tabs, the fragments with
        // WebViews, exist.
        ICOKit.getInstance().startICO();
        for (Fragment tab : follow(kit.host, ICOMainActivity.class).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(tab)) {
                Object js = jsObject((WebView) tab.getView().findViewById(R.id.loopin_webView));
                // The game and guild tabs have different bridge classes, so the call is made
                // through whichever one the tab's WebView holds.
                if (js instanceof BaseWebFragment.JsInteration) {
                    ((BaseWebFragment.JsInteration) js).loadComponent("POST_COMMENT", context);
                } else {
                    ((GuildWebFragment.JsInteration) js).loadComponent("POST_COMMENT", context);
                }
                idle();
                assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.loopin_rl_comment).getVisibility());
                // Returns the first tab of the asked type; if no tab matches, the caller gets
                // null.
                return type.cast(tab);
            }
        }
        return null;
    }

    /** Types the text into the tab's bar and taps Send. */
    private EditText send(Fragment tab, String text) {
        EditText box = (EditText) tab.getView().findViewById(R.id.loopin_edt_comment);
        box.setText(text);
        tab.getView().findViewById(R.id.loopin_btn_send_comment).performClick();
        // Lets main-thread work run, so the toast or request the tap starts has begun before the
        // caller checks.
        idle();
        return box;
    }

    /** Waits until the page is told of a new comment. */
    private static void heardNewComment(final WebView web) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // String.valueOf turns a null last URL into the text "null", so the check stays
                // false rather than throwing before any load.
                return String.valueOf(lastLoaded(web)).startsWith("javascript:triggerEvent('NEW_COMMENT','{");
            }
        });
    }

    /** On the game tab: an empty box and an over-long comment send nothing; a comment reaches the post. */
    @Test
    public void commentFromTheGameTab() throws Exception {
        State.Post post = guildPost();
        BaseWebFragment tab = commentBar(BaseWebFragment.class,
                "{\"topic\":\"900\",\"to_user\":\"\",\"to_comment\":\"\",\"hideAsKeyboard\":\"0\"}");
        // An empty box must send nothing; the count of one comment below confirms it.
        send(tab, "");
        // Builds 1001 'a' characters: new char[1001] is all zero chars, and each is replaced.
        send(tab, new String(new char[1001]).replace('\0', 'a'));
        assertEquals(tab.getString(R.string.loopin_comments_too_long), ShadowToast.getTextOfLatestToast());
        EditText box = send(tab, "Count me in");
        heardNewComment(tab.mWebView);
        // Only the third send reached the server, so the empty and over-long ones were both
        // refused before any request.
        assertEquals(1, post.comments.size());
        assertEquals("1", post.comments.get(0).get("uid"));
        assertEquals("Count me in", post.comments.get(0).get("content"));
        assertTrue(lastLoaded(tab.mWebView).contains("\"content\":\"Count me in\""));
        assertEquals("", box.getText().toString());
    }

    /** On the guild tab: a reply to a comment carries its user and comment. */
    @Test
    public void replyFromTheGuildTab() throws Exception {
        State.Post post = guildPost();
        Map<String, Object> first = new HashMap<>();
        first.put("id", "77");
        // A comment with id 77 already exists, so the reply below lands at index 1.
        post.comments.add(first);
        GuildWebFragment tab = commentBar(GuildWebFragment.class,
                "{\"topic\":\"900\",\"to_user\":\"2\",\"to_comment\":\"77\",\"hideAsKeyboard\":\"0\"}");
        send(tab, "On my way");
        heardNewComment(tab.mWebView);
        // The reply keeps to_user from the bar's context as to_user, and to_comment as
        // to_comment_id.
        assertEquals("2", post.comments.get(1).get("to_user"));
        assertEquals("77", post.comments.get(1).get("to_comment_id"));
    }

    /** Pin, unpin, follow the author and delete from the post menu; the page hears of each. */
    @Test
    public void postMenuActsOnThePost() throws Exception {
        final State.Post post = guildPost();
        final WebViewActivity page = postPage();
        // The same JSON is both the menu context and the payload the page gets back in FIX_TOP.
        String postId = "{\"post_id\":\"900\"}";
        act(page, "FIX_TOP", postId, new Callable<Boolean>() {
            public Boolean call() {
                return lastLoaded(page.mWebView) != null;
            }
        });
        assertTrue(post.top);
        assertEquals("javascript:triggerEvent('FIX_TOP','" + postId + "')", lastLoaded(page.mWebView));
        assertEquals("success", ShadowToast.getTextOfLatestToast());

        // The last URL is not null any more after FIX_TOP, so each later step waits for its own
        // action name in the URL.
        act(page, "UNFIX_TOP", postId, new Callable<Boolean>() {
            public Boolean call() {
                return lastLoaded(page.mWebView).contains("UNFIX_TOP");
            }
        });
        assertFalse(post.top);

        act(page, "FOLLOW_USER", "{\"uid\":\"2\"}", new Callable<Boolean>() {
            public Boolean call() {
                return lastLoaded(page.mWebView).contains("FOLLOW_USER");
            }
        });
        assertEquals("javascript:triggerEvent('FOLLOW_USER','{\"uid\":\"2\"}')", lastLoaded(page.mWebView));
        // The follow is stored under the acting user 1 with the author 2 in the set.
        assertTrue(kit.state.community.follows.get(1L).contains(2L));

        act(page, "DEL_POST", postId, new Callable<Boolean>() {
            public Boolean call() {
                return lastLoaded(page.mWebView).contains("DEL_POST");
            }
        });
        // The delete empties the server's posts, whose only entry was topic 900.
        assertTrue(kit.state.community.posts.isEmpty());
    }

    /** A plain member may not pin; the server's answer shows and the page hears nothing. */
    @Test
    public void aMemberMayNotPin() throws Exception {
        final State.Post post = guildPost();
        // Sets user 1's role in guild 500 to a value the server refuses for pinning.
        kit.state.community.guilds.get(500L).roles.put(1L, "0");
        WebViewActivity page = postPage();
        js(page).showMenu(menu("FIX_TOP", "{\"post_id\":\"900\"}"));
        pick(dialog(NormalDialog.class), 0);
        // The server's error text and code are shown as the toast.
        toast("You have no rights to do this(1)");
        assertFalse(post.top);
        // Nothing was loaded into the WebView, so a refused action sends the page no event.
        assertNull(lastLoaded(page.mWebView));
    }

    /** The bridge asks for a menu on its own thread; the menu shows, an empty one too. */
    @Test
    public void menusAskedOnTheBridgeThreadShow() throws Exception {
        WebViewActivity page = postPage();
        ICOKit.getInstance().startICO();
        List<Fragment> tabs = follow(kit.host, ICOMainActivity.class).getSupportFragmentManager().getFragments();
        // One bridge from each kind of screen: the web activity, the game tab and the guild tab.
        for (final Object js : new Object[]{jsObject(page.mWebView), jsObject(((BaseWebFragment) tabs.get(0)).mWebView),
                jsObject(((GuildWebFragment) tabs.get(1)).mWebView)}) {
            // Counted before each call, so each bridge must add exactly one dialog, even for the
            // empty menu "[]".
            int shown = ShadowDialog.getShownDialogs().size();
            // Reflection lets one loop call showMenu on three different bridge classes, and the
            // call runs off the main thread the way the WebView's bridge does.
            Thread bridge = new Thread(new Runnable() {
                public void run() {
                    try {
                        js.getClass().getMethod("showMenu", String.class).invoke(js, "[]");
                    } catch (Exception e) {
                        // An exception in this thread does not reach join; a failed call shows up
                        // only as the missing dialog in the count below.
                        throw new RuntimeException(e);
                    }
                }
            });
            bridge.start();
            bridge.join();
            // The dialog is shown through main-thread work that runs only when the looper idles.
            idle();
            assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        }
    }

    /** JB opens the report screen; a chosen reason, then typed text under the last one. */
    @Test
    public void reportAPost() throws Exception {
        final State.Post post = guildPost();
        WebViewActivity page = postPage();
        js(page).showMenu(menu("JB", "{\"post_id\":\"900\"}"));
        pick(dialog(NormalDialog.class), 0);
        final ReportActivity report = follow(page, ReportActivity.class);
        RecyclerView reasons = (RecyclerView) report.findViewById(R.id.loopin_rv_report);
        Button send = (Button) report.findViewById(R.id.loopin_btn_report);

        // nothing chosen: nothing sent
        send.performClick();
        tap(reasons, row(reasons, 1, false));
        assertTrue(((CheckBox) row(reasons, 1, false).findViewById(R.id.loopin_cb_report)).isChecked());
        assertEquals(View.GONE, report.findViewById(R.id.loopin_ll_report_content).getVisibility());
        // Checking row 7 unchecks row 1, so only one reason is checked at a time, and it shows the
        // free-text box.
        tap(reasons, row(reasons, 7, false));
        assertFalse(((CheckBox) row(reasons, 1, false).findViewById(R.id.loopin_cb_report)).isChecked());
        assertEquals(View.VISIBLE, report.findViewById(R.id.loopin_ll_report_content).getVisibility());
        type(report, R.id.loopin_edt_report, "Sells accounts");
        send.performClick();
        finished(report);
        // The only report is the one sent with row 7 and typed text, stored as the server formats
        // it.
        assertEquals(Arrays.asList("1: Sells accounts"), post.reports);
        assertEquals(report.getString(R.string.loopin_report_success), ShadowToast.getTextOfLatestToast());
    }

    /** The page's follow button, then unfollow from the game menu. */
    @Test
    public void followAndUnfollowAGame() throws Exception {
        final State.Game game = kit.state.community.games.get(2L);
        final WebViewActivity page = page("/index/index.html", "gameItemId", "2");
        // The follow component turns the toolbar button into a Follow game button.
        js(page).loadComponent("FOLLOW_GAME", "{\"game_id\":\"2\"}");
        idle();
        Button follow = (Button) page.findViewById(R.id.loopin_btn_trans_toolbar);
        assertEquals(page.getString(R.string.loopin_follow_game), follow.getText().toString());
        follow.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return lastLoaded(page.mWebView) != null;
            }
        });
        assertTrue(game.fans.contains(1L));
        // The button hides once the follow succeeds.
        assertEquals(View.GONE, follow.getVisibility());
        assertEquals("javascript:triggerEvent('FOLLOW_GAME','{\"game_id\":\"2\"}')", lastLoaded(page.mWebView));

        // The context here is plain text, the game id, not JSON; the step ends when game 2 has no
        // fans left.
        act(page, "UNFOLLOW_GAME", "2", new Callable<Boolean>() {
            public Boolean call() {
                return game.fans.isEmpty();
            }
        });
    }

    /** The page's share and the guild's top-right menu share; its setting item. */
    @Test
    public void shareFromThePageAndTheGuildMenu() throws Exception {
        WebViewActivity page = page("/index/guild.html", "groupId", "500");
        js(page).share("http://share.example/topic/900");
        // The share starts a send intent whose text is the URL the page passed.
        Intent share = started(page);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://share.example/topic/900", share.getStringExtra(Intent.EXTRA_TEXT));

        // The transparent toolbar has to be asked for first, since the more button checked below
        // belongs to that toolbar.
        js(page).loadComponent("NAVI_TRANSPARENT", "{\"show\":\"1\",\"style\":\"transparent\"}");
        js(page).loadComponent("RIGHT_TOP_MENU", "{\"items\":[{\"type\":\"GROUP_SHARE\",\"url\":\"http://share.example/group/500\"},"
                + "{\"type\":\"GROUP_SETTING\",\"group_id\":\"500\"}]}");
        // Advances the main looper clock 300 ms, so delayed work from the two components runs
        // before the button is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View more = page.findViewById(R.id.loopin_ib_trans_toolbar);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        // Rows follow the items' order: row 0 is the share item and row 1 the setting item.
        pick(dialog(NormalDialog.class), 0);
        assertEquals("http://share.example/group/500", started(page).getStringExtra(Intent.EXTRA_TEXT));
        more.performClick();
        pick(dialog(NormalDialog.class), 1);
        Intent setting = started(page);
        assertEquals(GuildSettingActivity.class.getName(), setting.getComponent().getClassName());
        assertEquals("500", setting.getStringExtra("groupId"));
    }

    /**
     * SAVE_PIC downloads the picture under download/img and shows where it went; the
     * Last-Modified kept for dist.zip stays.
     */
    @Test
    public void saveAPicture() throws Exception {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        // Arbitrary bytes; the saved file must match them byte for byte.
        kit.state.community.files.put("pic.png", png);
        WebViewActivity page = postPage();
        // The page also downloads its dist.zip bundle. Waiting for it means that download's own
        // preference write comes first, so the value set next can only be changed by the picture
        // download.
        final File bundle = new File(Constant.bundlePath(page) + "dist.zip");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return bundle.exists();
            }
        });
        SharedPreferences prefs = page.getSharedPreferences("loopinApp", 0);
        prefs.edit().putString("Last-Modified", "Sun, 01 Dec 2024 10:00:00 GMT").commit();
        js(page).showMenu(menu("SAVE_PIC", kit.server.baseUrl() + "/files/pic.png"));
        pick(dialog(NormalDialog.class), 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                String toast = ShadowToast.getTextOfLatestToast();
                // The toast carries the saved file's path, which the next line opens.
                return toast != null && toast.startsWith(Constant.SDPATH + "download/img/");
            }
        });
        File saved = new File(ShadowToast.getTextOfLatestToast());
        assertArrayEquals(png, Files.readAllBytes(saved.toPath()));
        // The file is written under the SD path, outside the temporary folder, so the test removes
        // it itself.
        saved.delete();
        assertEquals("Sun, 01 Dec 2024 10:00:00 GMT", prefs.getString("Last-Modified", null));
    }
}
