/*
 * Tests that call the presenters directly, with views built by a dynamic Proxy, against a local
 * server that starts with users 1 to 3. Every view method that returns a Map gets a copy of the
 * shared params, and every other call is recorded as its name and first argument. await polls
 * those records until the named callback appears, returns its argument and clears the list, so the
 * next await sees only later calls. Tests change params between presenter calls because each view
 * hands out the map as it is at that moment, and helpers post forms straight to the server to
 * build guilds and memberships.
 */
package com.nornelin.icokit.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.Gson;
import com.nornelin.icokit.ICOKit;
import com.nornelin.icokit.interfaces.IApplyView;
import com.nornelin.icokit.interfaces.IAppConfigView;
import com.nornelin.icokit.interfaces.IBindEmailView;
import com.nornelin.icokit.interfaces.IChangePwdView;
import com.nornelin.icokit.interfaces.ICreateGuild;
import com.nornelin.icokit.interfaces.IFansView;
import com.nornelin.icokit.interfaces.IGetMemberView;
import com.nornelin.icokit.interfaces.IGuildListView;
import com.nornelin.icokit.interfaces.IMsgView;
import com.nornelin.icokit.interfaces.IRecommendView;
import com.nornelin.icokit.interfaces.IUserView;
import com.nornelin.icokit.model.bean.Apply;
import com.nornelin.icokit.model.bean.MMessage;
import com.nornelin.icokit.model.bean.Member;
import com.nornelin.icokit.model.bean.RecommendList;
import com.nornelin.icokit.model.bean.Relation;
import com.nornelin.icokit.model.bean.UploadPhoto;
import com.nornelin.icokit.model.bean.User;
import com.nornelin.icokit.model.dao.NewMsgDao;
import com.nornelin.icokit.view.interfaces.RedDotListener;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.LoopinTestSupport;
import com.selbeno.loopinkit.model.bean.DBUser;
import com.selbeno.loopinkit.model.dao.UserDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import server.StandInServer;

/**
 * The rules the community jobs rest on, through the presenters against the stand-in server:
 * paging, roles, applications, follows and the red-dot counts.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityRulesTest {

    private StandInServer server;
    /** What the views were told: {callback name, first argument}. */
    private final List<Object[]> calls = new ArrayList<>();
    /** The parameters every view hands its presenter. */
    private final Map<String, String> params = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        // Static SDK state, the message DAO and Loopin's context are reset so nothing carries over
        // from an earlier test.
        LoopinTestSupport.resetSdk();
        // Clearing the static DAO makes NewMsgDao.getInstance build a new one for this test's
        // context.
        Field dao = NewMsgDao.class.getDeclaredField("defaultMsgDao");
        dao.setAccessible(true);
        dao.set(null, null);
        Field context = Loopin.class.getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
        // ICOKit is initialised with a bare Robolectric activity and a null second argument.
        ICOKit.getInstance().init(Robolectric.buildActivity(Activity.class).get(), null);
        server = StandInServer.startForClients();
        // Each user gets session "sid" plus its uid, which the form posts below use.
        for (long uid = 1; uid <= 3; uid++) {
            server.state.addUser(uid);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void guildListPagesEndWithAShortPage() throws Exception {
        // Twelve guilds with 10 on a page: page 1 holds the newest 10, starting with "Guild 12",
        // and page 2 holds the last two, ending with "Guild 1".
        for (int i = 1; i <= 12; i++) {
            createGuild("Guild " + i);
        }
        GuildListPresenter presenter = new GuildListPresenter(view(IGuildListView.class));
        params.put("gameId", "1");
        params.put("page", "1");
        presenter.getGuildList();
        List<RecommendList.GroupList> first = (List<RecommendList.GroupList>) await("onListSuccess");
        assertEquals(10, first.size());
        assertEquals("Guild 12", first.get(0).getName());
        // The one member counted is the creator, user 1.
        assertEquals("1", first.get(0).getMember_num());

        params.put("page", "2");
        presenter.getGuildList();
        List<RecommendList.GroupList> second = (List<RecommendList.GroupList>) await("onListSuccess");
        assertEquals(2, second.size());
        assertEquals("Guild 1", second.get(1).getName());
    }

    @Test
    public void rolesDecideWhatAMemberMayDo() throws Exception {
        String group = createGuild("Red Wolves");
        join(group, 2);
        join(group, 3);
        MemberPresenter presenter = new MemberPresenter(view(IGetMemberView.class));
        params.put("groupId", group);
        presenter.getMemberList();
        List<Member> members = (List<Member>) await("onMemberSuccess");
        // The chairman, user 1, comes first with authority "20"; users 2 and 3 follow in the order
        // they joined.
        assertEquals("20", members.get(0).getAuthority());
        Member second = members.get(1);

        // a plain member may not promote anyone
        presenter.memberOperation(operation("sid2", "3", "10"), members.get(2));
        assertTrue(await("onRequestError").toString().contains("no rights"));

        // The chairman promotes user 2 to "10", the role that the removals below act under.
        presenter.memberOperation(operation("sid1", "2", "10"), second);
        assertEquals("10", ((Member) await("onOperationSuccess")).getAuthority());

        // a manager may remove a plain member, not the chairman; the view gets the removed one
        presenter.removeMember(operation("sid2", "1", null), members.get(0));
        await("onRequestError");
        presenter.removeMember(operation("sid2", "3", null), members.get(2));
        assertEquals("3", ((Member) await("onOperationSuccess")).getUid());
        // The Member object passed to memberOperation itself now holds "10".
        assertEquals("10", second.getAuthority());
        presenter.getMemberList();
        assertEquals(2, ((List<Member>) await("onMemberSuccess")).size());
    }

    @Test
    public void anApplicationJoinsTheGuildOnlyWhenAgreed() throws Exception {
        String group = createGuild("Blue Owls");
        // The list comes newest first, so index 0 is user 3's application and index 1 is user 2's.
        post("/group/apply", "sid=sid2&groupId=" + group + "&message=hello");
        post("/group/apply", "sid=sid3&groupId=" + group + "&message=hi");
        ApplyPresenter presenter = new ApplyPresenter(view(IApplyView.class));
        params.put("sid", "sid1");
        params.put("groupId", group);
        params.put("page", "1");
        presenter.getApplyList();
        List<Apply> applies = (List<Apply>) await("onApplyListSuccess");
        assertEquals("3", applies.get(0).getUid());
        // Status "0" is pending; rejecting sets "2" and agreeing sets "1".
        assertEquals("0", applies.get(0).getStatus());

        // The presenter reads the applicant's uid from the view params, so it is set before each
        // answer.
        params.put("uid", "3");
        presenter.rejectJoin(applies.get(0));
        assertEquals("2", ((Apply) await("onRejectSuccess")).getStatus());
        params.put("uid", "2");
        presenter.agreeJoin(applies.get(1));
        assertEquals("1", ((Apply) await("onAgreeSuccess")).getStatus());
        // an answered application cannot be answered again
        presenter.agreeJoin(applies.get(0));
        await("onRequestError");

        // Uses the groupId still in params; only the chairman and the agreed user 2 are members.
        new MemberPresenter(view(IGetMemberView.class)).getMemberList();
        List<Member> members = (List<Member>) await("onMemberSuccess");
        assertEquals(2, members.size());
        assertEquals("2", members.get(1).getUid());
    }

    @Test
    public void followCountsFollowTheFollows() throws Exception {
        // User 2 views user 1's home; concern_state "0" means user 2 does not follow user 1 yet.
        UserPresenter user = new UserPresenter(view(IUserView.class));
        params.put("sid", "sid2");
        params.put("uid", "1");
        user.getUserHome();
        User home = (User) await("getUserHomeSuccess");
        assertEquals("0", home.getConcern_state());
        user.followUser(home);
        assertEquals("1", ((User) await("followSuccess")).getConcern_state());
        user.getUserHome();
        assertEquals("1", ((User) await("getUserHomeSuccess")).getFans_num());

        // user 1 sees the new fan and follows back
        FansPresenter fans = new FansPresenter(view(IFansView.class));
        params.put("sid", "sid1");
        params.put("uid", "1");
        params.put("page", "1");
        fans.getFansList();
        Relation fan = ((List<Relation>) await("onListSuccess")).get(0);
        // Relationship "0" is a one-way fan; after user 1 follows back it reads "2", mutual.
        assertEquals("0", fan.getRelationship());
        params.put("uid", "2");
        fans.followUser(fan);
        assertEquals("2", ((Relation) await("onOperationSuccess")).getRelationship());

        // Switches back to user 2's session to unfollow; user 1 then has no fans but still follows
        // user 2.
        params.put("sid", "sid2");
        params.put("uid", "1");
        user.unFollowUser(home);
        assertEquals("0", ((User) await("unFollowSuccess")).getConcern_state());
        user.getUserHome();
        home = (User) await("getUserHomeSuccess");
        assertEquals("0", home.getFans_num());
        assertEquals("1", home.getConcern_num());
    }

    @Test
    public void redDotCountsDropAfterReading() throws Exception {
        // Stores user 1 with session sid1 in the local user table.
        UserDao.getInstance().insertUser(new DBUser("1", "sid1", "user1", "User 1", "", "", "0", "", "", "1", "0", true));
        String group = createGuild("Night Foxes");
        post("/personal/follow", "sid=sid2&uid=1");
        post("/group/apply", "sid=sid3&groupId=" + group);
        AppConfigPresenter notice = new AppConfigPresenter(view(IAppConfigView.class));
        // Starts at -1 so the final wait for 0 cannot pass before a callback has arrived.
        final int[] dot = {-1};
        RedDotPresenter redDot = new RedDotPresenter(new RedDotListener() {
            @Override
            public void RedDotNotice(int count) {
                dot[0] = count;
            }
        });

        notice.getUserNotice();
        await("onGetUserNoticeSuccess");
        // the guild's creation and the follow are unread
        assertEquals("2", NewMsgDao.getInstance(ICOKit.getContext()).getUserNotice().getNew_message());
        assertEquals("1", NewMsgDao.getInstance(ICOKit.getContext()).getUserNotice().getNew_member());
        redDot.getUserNotice();
        awaitDot(dot, 3);

        params.put("sid", "sid1");
        // Each kind is marked read with its own key through a different presenter.
        params.put("key", "new_message");
        new MsgPresenter(view(IMsgView.class)).noticeRead();
        await("onMsgReadSuccess");
        params.put("key", "new_member");
        new MemberPresenter(view(IGetMemberView.class)).noticeRead();
        await("onMsgReadSuccess");

        notice.getUserNotice();
        await("onGetUserNoticeSuccess");
        assertEquals("0", NewMsgDao.getInstance(ICOKit.getContext()).getUserNotice().getNew_message());
        assertEquals("0", NewMsgDao.getInstance(ICOKit.getContext()).getUserNotice().getNew_member());
        redDot.getUserNotice();
        awaitDot(dot, 0);
    }

    @Test
    public void aReadMarkLeavesTheListPageLoading() throws Exception {
        createGuild("Grey Owls");
        params.put("sid", "sid1");
        params.put("page", "1");
        MsgPresenter presenter = new MsgPresenter(view(IMsgView.class));
        // the server holds the page until the message is opened
        synchronized (server.state) {
            presenter.getMsgList(1);
            presenter.msgRead(new MMessage());
        }
        // the guild's creation under its "recent" header
        assertEquals(2, ((List<?>) await("onMsgListSuccess")).size());
    }

    @Test
    public void failedConnectionsReachTheViews() throws Exception {
        UserDao.getInstance().insertUser(new DBUser("1", "sid1", "user1", "User 1", "", "", "0", "", "", "1", "0", true));
        // Each route is set to null so the requests below fail; the last check expects the error
        // text to carry 404.
        for (String path : new String[]{"/group/applyList", "/group/agreeJoin", "/group/denyJoin",
                "/account/changePassword", "/fileUpload/oss", "/group/create", "/account/bindEmail_1",
                "/account/bindEmail_2", "/search/global", "/group/groupSetting", "/game/serverList"}) {
            server.route(path, null);
        }
        // These presenters run with whatever params the view hands out; only the failure has to
        // reach onRequestError.
        ApplyPresenter apply = new ApplyPresenter(view(IApplyView.class));
        apply.getApplyList();
        await("onRequestError");
        apply.agreeJoin(new Apply());
        await("onRequestError");
        apply.rejectJoin(new Apply());
        await("onRequestError");
        new ChangePwdPresenter(view(IChangePwdView.class)).changePwd();
        await("onRequestError");
        CreateGuildPresenter create = new CreateGuildPresenter(view(ICreateGuild.class));
        UploadPhoto logo = new UploadPhoto();
        // A real temporary file gives the upload a local path to read before the request fails.
        logo.setNewLocalPath(File.createTempFile("logo", ".png").getPath());
        create.uploadFile(ICOKit.getContext(), logo);
        await("onRequestError");
        create.createGuild();
        await("onRequestError");
        BindEmailPresenter bind = new BindEmailPresenter(view(IBindEmailView.class));
        bind.sendCode();
        await("onRequestError");
        bind.bindEmail();
        await("onRequestError");
        DiscoveryPresenter discovery = new DiscoveryPresenter(view(IRecommendView.class));
        discovery.getSearchData(ICOKit.getContext());
        await("onRequestError");
        discovery.guildSetting(params);
        await("onRequestError");
        discovery.getServerData(ICOKit.getContext(), "1");
        assertTrue(await("onRequestError").toString().contains("404"));
    }

    private void awaitDot(final int[] dot, final int count) throws Exception {
        LoopinTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dot[0] == count;
            }
        });
    }

    /**
     * Copies params so the shared map is left alone, then sets the acting session, the target uid
     * and, when given, the new authority.
     */
    private Map<String, String> operation(String sid, String uid, String authority) {
        Map<String, String> map = new HashMap<>(params);
        map.put("sid", sid);
        map.put("uid", uid);
        if (authority != null) {
            map.put("authority", authority);
        }
        return map;
    }

    /** A guild of game 1 with user 1 as chairman; returns its id. */
    private String createGuild(String name) throws Exception {
        // Spaces become '+' for form encoding; the answer is JSON whose data.id is the new guild's
        // id.
        Map<?, ?> answer = new Gson().fromJson(post("/group/create", "sid=sid1&gameId=1&name=" + name.replace(' ', '+')), Map.class);
        return (String) ((Map<?, ?>) answer.get("data")).get("id");
    }

    /**
     * User uid applies, and the chairman's session agrees.
     */
    private void join(String group, long uid) throws Exception {
        post("/group/apply", "sid=sid" + uid + "&groupId=" + group);
        post("/group/agreeJoin", "sid=sid1&groupId=" + group + "&uid=" + uid);
    }

    private String post(String path, String form) throws Exception {
        return LoopinTestSupport.post(server.baseUrl(), path, form);
    }

    /** A view of the given kind: it hands out params and records every callback. */
    private <T> T view(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                // Object methods are answered here and not recorded, so equals, hashCode and
                // toString on a view leave calls unchanged.
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("equals") ? proxy == args[0]
                            : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "view";
                }
                if (method.getReturnType() == Map.class) {
                    // A fresh copy each time, so later changes to params do not reach a map a
                    // presenter already holds.
                    return new HashMap<>(params);
                }
                // args is null for methods without parameters, so those are recorded with a null
                // argument.
                calls.add(new Object[]{method.getName(), args == null ? null : args[0]});
                return null;
            }
        }));
    }

    /** Waits for the named callback and returns its argument; earlier calls are dropped. */
    private Object await(final String name) throws Exception {
        LoopinTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(name) != null;
            }
        });
        // Takes the first matching call; calls made after it are cleared with the rest.
        Object[] call = find(name);
        assertNotNull(name, call);
        calls.clear();
        return call[1];
    }

    private Object[] find(String name) {
        for (Object[] call : calls) {
            if (call[0].equals(name)) {
                return call;
            }
        }
        return null;
    }
}
