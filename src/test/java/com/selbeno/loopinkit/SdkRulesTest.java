/*
 * Checks the request rules of the SDK under Robolectric: HttpFunc's pass-through or failure by
 * status, including the logout-and-relogin path on 30007, HttpSubscriber's split of errors between
 * onApiError and onOtherError, RxBus delivery by event type, and the sign that UrlBuilder adds to
 * request parameters. Each test records its callbacks in the shared seen list and compares the
 * whole list as a string, so both the order and the count of events are checked.
 */
package com.selbeno.loopinkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.HttpSubscriber;
import com.selbeno.loopinkit.model.bean.DBUser;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.network.ApiException;
import com.selbeno.loopinkit.network.HttpFunc;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.utils.RxBus;
import com.selbeno.loopinkit.utils.TaskMgt;
import com.selbeno.loopinkit.view.activity.LoginActivity;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

/**
 * The rules the SDK's requests rest on: HttpFunc's status handling, HttpSubscriber's routing,
 * the bus and the request sign.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

    /**
     * JUnit 4 makes a new instance for each test method, so this list starts empty in every test.
     */
    private final List<Object> seen = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        LoopinTestSupport.resetSdk();
        // Loopin keeps its context in a static field, hence the null target; it is pointed at the
        // Robolectric application so the SDK code under test has a context to use.
        Field context = Loopin.class.getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a server reply the way the SDK receives one, as JSON parsed by Gson, rather than
     * through constructors; info goes into the JSON unescaped.
     */
    private static HttpResult result(int status, String info) {
        return new Gson().fromJson("{\"status\":" + status + ",\"info\":\"" + info + "\",\"time\":"
                + System.currentTimeMillis() + "}", HttpResult.class);
    }

    @Test
    public void httpFuncFailsOnNonZeroStatusAndLogsOutOn30007() {
        HttpResult ok = result(0, "");
        // Status 0 passes through as the same object, not a copy.
        assertSame(ok, new HttpFunc().call(ok));
        try {
            new HttpFunc().call(result(10003, "Wrong password"));
            fail();
        } catch (ApiException e) {
            // The message is the info followed by the status in brackets, e.g. "Wrong password"
            // and 10003 give "Wrong password(10003)".
            assertEquals("Wrong password(10003)", e.getMessage());
            assertEquals(10003, e.getStatus());
        }

        // A stored user whose last flag is true, so that the logout done by status 30007 can be
        // seen in isLogin afterwards.
        UserDao.getInstance().insertUser(new DBUser("7", "s1", "alice", "Alice", "", "", "0", "", "", "1", "0", true));
        Activity open = Robolectric.buildActivity(Activity.class).setup().get();
        // Registering the activity with TaskMgt is what lets the 30007 path finish it.
        TaskMgt.getInstance().add("Open", open);
        try {
            new HttpFunc().call(result(30007, "expired"));
            fail();
        } catch (ApiException e) {
            assertEquals(30007, e.getStatus());
        }
        assertFalse(UserDao.getInstance().getUser().isLogin());
        assertTrue(open.isFinishing());
        // The login screen is started from the application context, so the application's shadow is
        // queried for it rather than the activity's.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1001, intent.getIntExtra("intentType", 0));
    }

    @Test
    public void httpSubscriberRoutesApiErrorsApartFromOthers() {
        HttpSubscriber<HttpResult> subscriber = new HttpSubscriber<>(new SubscriberOnNextListener<HttpResult>() {
            public void onNext(HttpResult r) {
                seen.add("next");
            }

            public void onStart() {
                seen.add("start");
            }

            public void onCompleted() {
                seen.add("completed");
            }

            public void onApiError(ApiException e) {
                seen.add("api " + e.getStatus());
            }

            public void onOtherError(Throwable e) {
                seen.add("other " + e.getClass().getSimpleName());
            }
        });
        // The subscriber's methods are called directly to check routing alone; onError is called
        // twice, and onCompleted still runs after it.
        subscriber.onStart();
        subscriber.onNext(result(0, ""));
        subscriber.onError(new ApiException(result(30007, "expired")));
        subscriber.onError(new IOException("offline"));
        subscriber.onCompleted();
        // ApiException goes to onApiError, while any other Throwable, here IOException, goes to
        // onOtherError.
        assertEquals("[start, next, api 30007, other IOException, completed]", seen.toString());
        subscriber.unSubscribe();
        assertTrue(subscriber.isUnsubscribed());
    }

    @Test
    public void rxBusDeliversByTypeAndErrorsAsEvents() {
        // The Integer subscriber is registered first, so for 1004 "int 1004" comes before "any
        // Integer" in the expected list.
        RxBus.getInstance().toObservable(Integer.class).subscribe(new Action1<Integer>() {
            public void call(Integer i) {
                seen.add("int " + i);
            }
        });
        RxBus.getInstance().toObserverable().subscribe(new Action1<Object>() {
            public void call(Object o) {
                seen.add("any " + o.getClass().getSimpleName());
            }
        });
        RxBus.getInstance().post("sid");
        RxBus.getInstance().post(1004);
        // Exceptions posted through postApiException and postThrowable reach subscribers as
        // ordinary events, not through onError.
        RxBus.getInstance().postApiException(new ApiException(result(1, "x")));
        RxBus.getInstance().postThrowable(new IOException());
        assertEquals("[any String, int 1004, any Integer, any ApiException, any IOException]", seen.toString());
    }

    @Test
    public void signChangesWithAnyParameterPathOrMethod() {
        Map<String, String> params = new HashMap<>();
        params.put(UrlBuilder.username, "alice");
        params.put(UrlBuilder.password, "md5");
        // The same parameters, path and method must give the same sign; each of the following
        // changes, one at a time, must change it.
        String sign = sign(params, "/account/login", "post");
        assertEquals(sign, sign(params, "/account/login", "post"));
        assertNotEquals(sign, sign(params, "/account/register", "post"));
        assertNotEquals(sign, sign(params, "/account/login", "get"));
        params.put(UrlBuilder.password, "other");
        assertNotEquals(sign, sign(params, "/account/login", "post"));
        // The password is set back first, so only the added sid differs from the first call.
        params.put(UrlBuilder.password, "md5");
        params.put(UrlBuilder.sid, "s");
        assertNotEquals(sign, sign(params, "/account/login", "post"));

        // The base URL can be set with the loopinkit.server system property; without it the
        // default given here is expected.
        String server = System.getProperty("loopinkit.server", "https://api.sdkhost.example");
        String url = UrlBuilder.getParamsStr(UrlBuilder.getInstance().getParams(params, "/game/guide", "get"), "/game/guide");
        // The URL must start with the server, path and "?", and must carry a sign parameter after
        // at least one other parameter.
        assertTrue(url, url.startsWith(server + "/game/guide?") && url.contains("&sign="));
    }

    /**
     * Passes a copy of params, so whatever getParams adds to the map it gets never reaches the
     * test's own map.
     */
    private static String sign(Map<String, String> params, String path, String method) {
        return UrlBuilder.getInstance().getParams(new HashMap<>(params), path, method).get(UrlBuilder.sign);
    }
}
