/*
 * Robolectric tests that drive a user's home page (UserActivity), the follower and liker lists
 * (FansListActivity), the guild and game lists and the MeFragment tab against a local server whose
 * in-memory state the tests can read and change through JobSupport. setUp seeds that state, then
 * each test starts an activity and uses waitFor until its asynchronous loads have arrived. It then
 * taps views and checks both the shown text and the server's community maps, which the server
 * updates as requests come in. tearDown stops the kit, and setUp builds a new one for every test.
 */
package com.nornelin.icokit.post;

import static com.nornelin.icokit.post.JobSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.nornelin.icokit.ICOKit;
import com.nornelin.icokit.R;
import com.nornelin.icokit.view.activity.CreateGuildActivity;
import com.nornelin.icokit.view.activity.FansListActivity;
import com.nornelin.icokit.view.activity.ICOMainActivity;
import com.nornelin.icokit.view.activity.MyGameActivity;
import com.nornelin.icokit.view.activity.MyGuildActivity;
import com.nornelin.icokit.view.activity.UserActivity;
import com.nornelin.icokit.view.activity.UserSettingActivity;
import com.nornelin.icokit.view.activity.WebViewActivity;
import com.nornelin.icokit.view.adapter.FansAdapter;
import com.nornelin.icokit.view.fragment.MeFragment;
import com.nornelin.icokit.view.widget.NormalDialog;
import com.nornelin.icokit.view.widget.UpdateDialog;
import com.selbeno.loopinkit.LoopinTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

import server.State;

/**
 * The user jobs: a user's home page with its counters, posts and lists; following users; the
 * "my guilds" and "my games" lists.
 */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {

    /**
     * Rebuilt in setUp for each test; owns the server, its state and the host activity used by
     * ICOKit.
     */
    private JobSupport kit;
    /**
     * The same object the server changes, so assertions on it see the effect of requests made
     * through the UI.
     */
    private State.Community community;

    @Before
    public void setUp() throws Exception {
        kit = new JobSupport();
        community = kit.state.community;
        // user 2: a post liked by user 3, a guild, a followed game; user 3 follows user 2
        State.Post p = kit.guildPost(2);
        // The picture URL is built from the server's base URL, so the photo tap later can be
        // checked against this exact string inside a JSON array.
        p.pics.add(kit.server.baseUrl() + "/files/a.png");
        // User 3's like makes the heart count start at 1, so user 1's like brings it to "2".
        p.likes.add(3L);
        community.games.get(1L).fans.add(2L);
        // Sent through the server's follow endpoint with user 3's session, so user 2's home page
        // shows one follower.
        kit.post("/personal/follow", "sid=sid3&uid=2");
    }

    @After
    public void tearDown() {
        kit.stop();
    }

    /** The page once its header and the given number of posts have come. */
    private UserActivity home(String uid, final int posts) throws Exception {
        // The uid extra picks whose home page is loaded; the page's own session is user 1's.
        final UserActivity home = start(UserActivity.class, new Intent().putExtra("uid", uid));
        // The adapter holds one header row plus the posts; for example, home("2", 1) waits for 2
        // items and a non-empty toolbar title.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown(home, R.id.loopin_tv_toolbar_title).length() > 0
                        && list(home).getAdapter().getItemCount() == 1 + posts;
            }
        });
        return home;
    }

    private static RecyclerView list(UserActivity home) {
        return (RecyclerView) home.findViewById(R.id.loopin_rv_user);
    }

    /**
     * Lays out the list first, so header views that are filled while binding exist before their
     * text is read.
     */
    private static String shown(UserActivity a, int id) {
        layout(list(a));
        return text(a, id);
    }

    /** User 2's page from user 1: counters, guild and game, a post to like, follow. */
    @Test
    public void aUsersHomePage() throws Exception {
        final UserActivity home = home("2", 1);
        assertEquals("User 2", shown(home, R.id.loopin_tv_user_name));
        // Follower count 1 comes from user 3's follow in setUp, and the like count 1 comes from
        // user 3's like.
        assertEquals("1", shown(home, R.id.loopin_tv_user_follow_num));
        assertEquals("0", shown(home, R.id.loopin_tv_user_following_num));
        assertEquals("1", shown(home, R.id.loopin_tv_user_like_num));
        assertEquals("Red Wolves", shown(home, R.id.loopin_tv_guild_name));
        assertEquals("Dragon Realm", shown(home, R.id.loopin_tv_game_name));
        final RecyclerView posts = list(home);
        View post = row(posts, 0, true);
        assertEquals("Looking for a healer", text(post.findViewById(R.id.loopin_tv_post_content)));

        // like; the heart counts it and takes no second like
        tap(posts, post.findViewById(R.id.loopin_iv_heart));
        // "2" is user 3's like plus the one just sent by user 1.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(row(posts, 0, true).findViewById(R.id.loopin_tv_heart_num)).equals("2");
            }
        });
        assertTrue(community.posts.get(900L).likes.contains(1L));
        View liked = row(posts, 0, true);
        // A second tap on an already liked heart must leave the server with the same two likes.
        tap(posts, liked.findViewById(R.id.loopin_iv_heart));
        assertEquals(2, community.posts.get(900L).likes.size());

        // follow, then unfollow, from the button
        final TextView button = (TextView) home.findViewById(R.id.loopin_tv_follow_user);
        // User 1 does not follow user 2 at the start, so the button offers to follow.
        assertEquals(home.getString(R.string.loopin_follow), button.getText().toString());
        touch(button);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return button.getText().toString().equals(home.getString(R.string.loopin_unfollow));
            }
        });
        // follows is keyed by the follower and holds the ids that user follows.
        assertTrue(community.follows.get(1L).contains(2L));
        touch(button);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return button.getText().toString().equals(home.getString(R.string.loopin_follow));
            }
        });
        assertFalse(community.follows.get(1L).contains(2L));

        // the post row opens the post page, its photo the big photo; the guild row the download prompt
        tap(posts, row(posts, 0, true).findViewById(R.id.loopin_tv_post_content));
        // started returns the intent the activity last launched; the post page gets the post id
        // and a relative page path.
        Intent detail = started(home);
        assertEquals("900", detail.getStringExtra("topicId"));
        assertEquals("/index/postsdetail.html", detail.getStringExtra("indexUrl"));
        tap(posts, row(posts, 0, true).findViewById(R.id.loopin_fl_post_photo));
        // The photos extra is the post's picture list as a JSON array of URLs.
        assertEquals("[\"" + kit.server.baseUrl() + "/files/a.png\"]", started(home).getStringExtra("photos"));
        touch(home.findViewById(R.id.loopin_rl_user_guild));
        // The guild row opens an update prompt rather than the guild, and its update button opens
        // WebViewActivity on the download URL.
        UpdateDialog prompt = dialog(UpdateDialog.class);
        click(prompt, R.id.loopin_btn_version_update);
        Intent download = started(home);
        assertEquals(WebViewActivity.class.getName(), download.getComponent().getClassName());
        assertEquals(home.getString(R.string.loopin_download_url), download.getStringExtra("normalUrl"));
    }

    /** The counters open the relation lists: followers, and the grid of likers. */
    @Test
    public void theCountersOpenTheRelationLists() throws Exception {
        // User 1 also follows user 2, so the follower list holds user 1 at row 0 and user 3 at row
        // 1.
        kit.post("/personal/follow", "sid=sid1&uid=2");
        UserActivity home = home("2", 1);
        touch(home.findViewById(R.id.loopin_ll_user_follow));
        final FansListActivity fans = follow(home, FansListActivity.class);
        final RecyclerView list = (RecyclerView) fans.findViewById(R.id.loopin_rv_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
            }
        });
        // Row 1 is user 3; tapping the head opens that user's page with uid "3".
        View user3 = row(list, 1, false);
        assertEquals("User 3", text(user3.findViewById(R.id.loopin_tv_user_name)));
        tap(list, user3.findViewById(R.id.loopin_riv_fans_head));
        assertEquals("3", started(fans).getStringExtra("uid"));
        // my own row hides the follow button; its view, reused for user 3, shows it
        View me = row(list, 0, false);
        assertEquals(View.GONE, me.findViewById(R.id.loopin_iv_fans_ship).getVisibility());
        ((FansAdapter) list.getAdapter()).onBindViewHolder((BaseViewHolder) list.getChildViewHolder(me), 1);
        assertEquals(View.VISIBLE, me.findViewById(R.id.loopin_iv_fans_ship).getVisibility());

        // The like counter opens the likers list; only user 3 liked user 2's post, so one item is
        // expected.
        touch(home.findViewById(R.id.loopin_ll_user_like));
        FansListActivity likers = follow(home, FansListActivity.class);
        final RecyclerView grid = (RecyclerView) likers.findViewById(R.id.loopin_rv_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1;
            }
        });
        assertEquals("User 3", text(row(grid, 0, false).findViewById(R.id.loopin_tv_user_name)));
    }

    /** In my own follower list, following a fan back makes the relation mutual. */
    @Test
    public void followAFanBack() throws Exception {
        // User 3 follows user 1, so user 1's own follower list has one fan that is not yet
        // followed back, and the follow button shows.
        kit.post("/personal/follow", "sid=sid3&uid=1");
        FansListActivity fans = start(FansListActivity.class, new Intent()
                .putExtra("requestType", FansListActivity.TYPE_FOLLOWER).putExtra("uid", "1"));
        final RecyclerView list = (RecyclerView) fans.findViewById(R.id.loopin_rv_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
            }
        });
        View ship = row(list, 0, false).findViewById(R.id.loopin_iv_fans_ship);
        assertEquals(View.VISIBLE, ship.getVisibility());
        tap(list, ship);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Tapping the button makes user 1 follow user 3 on the server.
                return community.follows.get(1L).contains(3L);
            }
        });
    }

    /** A next page of followers that failed is asked for again at the next scroll to the end. */
    @Test
    public void aFailedPageOfFollowersIsAskedForAgain() throws Exception {
        // Users 4 to 14 each follow user 1, giving 11 followers, more than the 10 items the wait
        // below needs.
        for (long uid = 4; uid <= 14; uid++) {
            kit.state.addUser(uid);
            kit.post("/personal/follow", "sid=sid" + uid + "&uid=1");
        }
        FansListActivity fans = start(FansListActivity.class, new Intent()
                .putExtra("requestType", FansListActivity.TYPE_FOLLOWER).putExtra("uid", "1"));
        final RecyclerView list = (RecyclerView) fans.findViewById(R.id.loopin_rv_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() > 10;
            }
        });
        // The helper returns the page numbers asked for while the endpoint fails; page "2" twice
        // means the failed page is asked for again, not skipped.
        assertEquals(Arrays.asList("2", "2"),
                LoopinTestSupport.pagesAskedWhileFailing(kit.server, "/personal/myFans", list));
    }

    /** The lists UserActivity builds, shown as the code would: pin a guild, open a guild, a game. */
    @Test
    public void myGuildsAndMyGames() throws Exception {
        // User 1 follows game 2, so the game list holds "Star Harbor" with id 2.
        kit.post("/game/follow", "sid=sid1&game_id=2");
        UserActivity me = home("1", 0);
        // The lists are read from UserActivity's private fields and passed as extras, as the
        // activity itself hands them on.
        Serializable guilds = (Serializable) field(me, "guildList");
        Serializable games = (Serializable) field(me, "gameList");

        MyGuildActivity mine = start(MyGuildActivity.class, new Intent().putExtra("guildList", guilds)
                .putExtra("title", "My guilds").putExtra("uid", "1"));
        RecyclerView list = (RecyclerView) mine.findViewById(R.id.loopin_rv_my_guild);
        View guild = row(list, 0, false);
        assertEquals("Red Wolves", text(guild.findViewById(R.id.loopin_tv_guild_name)));
        // The more icon opens a NormalDialog; choice 0 pins the guild, which the server records as
        // user 1's home guild 500.
        guild.findViewById(R.id.loopin_iv_guild_more).performClick();
        pick(dialog(NormalDialog.class), 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Long.valueOf(500).equals(community.homeGuild.get(1L));
            }
        });
        row(list, 0, false).performClick();
        assertEquals("500", started(mine).getStringExtra("groupId"));
        // The toolbar button's dialog choice 1 opens CreateGuildActivity and finishes
        // MyGuildActivity.
        click(mine, R.id.loopin_ib_toolbar);
        pick(dialog(NormalDialog.class), 1);
        assertEquals(CreateGuildActivity.class.getName(), started(mine).getComponent().getClassName());
        assertTrue(mine.isFinishing());

        MyGameActivity myGames = start(MyGameActivity.class, new Intent().putExtra("myGames", games)
                .putExtra("titleStr", "My games"));
        RecyclerView gameList = (RecyclerView) myGames.findViewById(R.id.loopin_rv_my_game);
        View game = row(gameList, 0, false);
        assertEquals("Star Harbor", text(game.findViewById(R.id.loopin_tv_my_game_name)));
        tap(gameList, game);
        assertEquals("2", started(myGames).getStringExtra("gameItemId"));
    }

    /** My tab: my post, share it by the server's pattern, delete it by a long press; settings. */
    @Test
    public void myProfileTab() throws Exception {
        // The pics form value is a URL-encoded JSON array holding the one picture URL.
        kit.post("/topic/publish", "sid=sid1&game_id=1&content=My+first+post&pics=%5B%22"
                + kit.server.baseUrl() + "%2Ffiles%2Fa.png%22%5D");
        // The new post is taken as the second key of the posts map, after the post seeded in
        // setUp.
        final String postId = community.posts.keySet().toArray()[1].toString();
        ICOKit.getInstance().startICO();
        final ICOMainActivity main = follow(kit.host, ICOMainActivity.class);
        click(main, R.id.loopin_rl_me);
        // Page 3 of the pager is the Me tab; false switches without the smooth scroll.
        main.mViewPager.setCurrentItem(3, false);
        MeFragment me = null;
        // Keeps the last MeFragment among the attached fragments; if there is none, me stays null
        // and the next line throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            me = f instanceof MeFragment ? (MeFragment) f : me;
        }
        final RecyclerView posts = (RecyclerView) me.getView().findViewById(R.id.loopin_rv_user);
        // Two items are the header and the new post; the share URL pattern has to be stored in the
        // "loopinApp" preferences before sharing is tried.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return posts.getAdapter().getItemCount() == 2
                        && !main.getSharedPreferences("loopinApp", 0).getString("shareTopic", "").isEmpty();
            }
        });
        assertEquals("User 1", text(me.getView().findViewById(R.id.loopin_tv_user_name)));

        tap(posts, row(posts, 0, true).findViewById(R.id.loopin_iv_share));
        String text = started(main).getStringExtra(Intent.EXTRA_TEXT);
        // The share text must carry the post content and a share URL built from the stored pattern
        // and the new post id.
        assertTrue(text, text.contains("My first post") && text.contains(kit.server.baseUrl() + "/share/topic/" + postId));

        // the photo opens the post, as the row does; a pin, an unpin and a follow from its page keep the row
        tap(posts, row(posts, 0, true).findViewById(R.id.loopin_fl_post_photo));
        WebViewActivity page = follow(main, WebViewActivity.class);
        assertEquals(postId, page.getIntent().getStringExtra("topicId"));
        // Gives user 1 role "10" in guild 500 before the pin request is sent from the post page.
        community.guilds.get(500L).roles.put(1L, "10");
        menu(page, "FIX_TOP", "{\"post_id\":\"900\"}");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return community.posts.get(900L).top;
            }
        });
        menu(page, "UNFIX_TOP", "{\"post_id\":\"900\"}");
        menu(page, "FOLLOW_USER", "{\"uid\":\"2\"}");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !community.posts.get(900L).top && community.follows.get(1L).contains(2L);
            }
        });
        // After the pin, unpin and follow, the list must still show the header and the one post,
        // with no row added or dropped.
        idle();
        assertEquals(2, posts.getAdapter().getItemCount());

        // A long press and dialog choice 0 delete the post: the list falls to the header only and
        // the server no longer holds the id.
        longPress(posts, row(posts, 0, true));
        pick(dialog(NormalDialog.class), 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return posts.getAdapter().getItemCount() == 1;
            }
        });
        assertFalse(community.posts.containsKey(Long.valueOf(postId)));

        me.getView().findViewById(R.id.loopin_ib_toolbar_main).performClick();
        assertEquals(UserSettingActivity.class.getName(), started(main).getComponent().getClassName());
    }

    /**
     * Calls the page's JavaScript interface with a one-entry menu and picks its first choice; Gson
     * encodes the context as a quoted JSON string, so {"post_id":"900"} arrives escaped inside the
     * entry.
     */
    private static void menu(WebViewActivity page, String action, String context) {
        ((WebViewActivity.JsInteration) jsObject(page.mWebView))
                .showMenu("[{\"action\":\"" + action + "\",\"context\":" + new Gson().toJson(context) + "}]");
        pick(dialog(NormalDialog.class), 0);
    }

    /**
     * getDeclaredField looks only at the runtime class itself, not its superclasses, and throws
     * NoSuchFieldException if the name is absent.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
