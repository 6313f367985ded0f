package com.nornelin.icokit.post;

import static com.nornelin.icokit.post.JobSupport.answer;
import static com.nornelin.icokit.post.JobSupport.follow;
import static com.nornelin.icokit.post.JobSupport.idle;
import static com.nornelin.icokit.post.JobSupport.image;
import static com.nornelin.icokit.post.JobSupport.lastLoaded;
import static com.nornelin.icokit.post.JobSupport.picked;
import static com.nornelin.icokit.post.JobSupport.start;
import static com.nornelin.icokit.post.JobSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.nornelin.icokit.R;
import com.nornelin.icokit.view.activity.PublishPostActivity;
import com.nornelin.icokit.view.activity.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import server.State;

/**
 * The post jobs from the web page's side: publish, comment, the post menus, report, share and
 * save a picture.
 */
@RunWith(RobolectricTestRunner.class)
public class PostJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private JobSupport kit;

    @Before
    public void setUp() throws Exception {
        kit = new JobSupport();
    }

    @After
    public void tearDown() {
        kit.stop();
    }

    private WebViewActivity page(String indexUrl, String extra, String value) {
        return start(WebViewActivity.class, new Intent().putExtra("indexUrl", indexUrl).putExtra(extra, value));
    }

    private WebViewActivity.JsInteration js(WebViewActivity page) {
        return (WebViewActivity.JsInteration) JobSupport.jsObject(page.mWebView);
    }

    /** J18: the game page's post button, text and two photos, publish; the page hears NEW_POST. */
    @Test
    public void publishAPostWithPhotos() throws Exception {
        WebViewActivity page = page("/index/index.html", "gameItemId", "1");
        js(page).loadComponent("NEW_POST_BUTTON", "{\"position\":\"game\",\"group_id\":\"\",\"game_id\":\"1\",\"has_group\":\"0\"}");
        idle();
        assertEquals(View.VISIBLE, page.ivToPost.getVisibility());

        page.ivToPost.performClick();
        final PublishPostActivity publish = follow(page, PublishPostActivity.class);
        publish.edtContent.setText("First raid tonight");
        publish.ivChosePhoto.performClick();
        answer(publish, Activity.RESULT_OK, picked(image(tmp.getRoot(), "a.png"), image(tmp.getRoot(), "b.png")));
        assertEquals(View.VISIBLE, publish.flPhoto2.getVisibility());
        assertEquals(View.GONE, publish.flPhoto3.getVisibility());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return kit.state.community.files.size() == 2;
            }
        });

        publish.btnPublish.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return publish.isFinishing();
            }
        });
        State.Post post = kit.state.community.posts.values().iterator().next();
        assertEquals("First raid tonight", post.content);
        assertEquals(2, post.pics.size());
        assertTrue(post.pics.get(0).startsWith(kit.server.baseUrl() + "/files/"));
        assertEquals(1, post.gameId);
        assertEquals("2", post.syncState);

        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent,
                shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
        assertEquals("javascript:triggerEvent('NEW_POST','{\"action\":\"NEW_POST\",\"context\":\"\"}')",
                lastLoaded(page.mWebView));
    }
}
