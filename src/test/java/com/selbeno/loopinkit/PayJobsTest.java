/*
 * Tests payments from the game's side against a local server. Each test resets the SDK, starts the
 * server, creates a plain game activity and inits Loopin, and most tests then log in by
 * registering an account and storing it as the current user. Robolectric records the screens the
 * kit starts, so helpers wait for the next started intent and build PayActivity, CommodityActivity
 * or ViewUrlActivity from it. Results from PayCallback, or from PayResult events on RxBus, land in
 * one list as "code desc amount currency" strings. Google Play billing is simulated by registering
 * a service for the billing bind intent and switching IInAppBillingService.Stub between an unpaid
 * and a paid answer, which tearDown resets.
 */
package com.selbeno.loopinkit;

import static com.selbeno.loopinkit.LoopinTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.android.vending.billing.IInAppBillingService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selbeno.loopinkit.interfaces.PayCallback;
import com.selbeno.loopinkit.interfaces.PayResultListener;
import com.selbeno.loopinkit.model.bean.Commodities;
import com.selbeno.loopinkit.model.bean.DBUser;
import com.selbeno.loopinkit.model.bean.PayResult;
import com.selbeno.loopinkit.model.dao.GPDao;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.utils.ResourceUtils;
import com.selbeno.loopinkit.utils.RxBus;
import com.selbeno.loopinkit.view.activity.CommodityActivity;
import com.selbeno.loopinkit.view.activity.PayActivity;
import com.selbeno.loopinkit.view.activity.ViewUrlActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.functions.Action1;
import server.StandInServer;
import server.State;

/**
 * The payment jobs from the game's side: makePayment through the channel grid (card, web, Google
 * Play), the pay center, the guide page, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    /**
     * The exact toast text shown when billing answers unpaid. Waits compare the latest toast
     * against it.
     */
    private static final String UNPAID = "You dont have google play services installed, or you have to update it";

    private StandInServer server;
    private Activity game;
    private final List<String> results = new ArrayList<>();
    /**
     * One Results object serves as both PayCallback and PayResultListener, so every payment path
     * appends to the same results list.
     */
    private final Results callback = new Results();

    private class Results implements PayCallback, PayResultListener {
        @Override
        public void onPayResult(PayResult r) {
            // An empty desc, amount or currency leaves doubled spaces, as in "0  20000 VND", and
            // the assertions match these literally.
            results.add(r.getCode() + " " + r.getDesc() + " " + r.getAmount() + " " + r.getCurrency());
        }
    }

    @Before
    public void setUp() throws Exception {
        LoopinTestSupport.resetSdk();
        server = StandInServer.startForClients();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        Loopin.getInstance().init(game);
    }

    @After
    public void tearDown() {
        // Clears any paid answer, so the next test's billing starts unpaid even if this test
        // stopped midway.
        IInAppBillingService.Stub.answerPaid(null);
        server.stop();
    }

    @Test
    public void makePaymentByPhoneCardReportsAndPaysTheOrder() throws Exception {
        logIn();
        // A pay center opened earlier: the purchase still reaches the game once
        Loopin.getInstance().openPayCenter("{}", "101", callback);
        // Consumes the pay center's started intent, so that openPay below reads the PayActivity
        // intent and not this one.
        waitForStarted();
        PayActivity pay = openPay("diamonds_60");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return report() != null;
            }
        });
        // The pay.begin report carries the path, the game order id g1 and the product. report()
        // returns null until it arrives.
        assertEquals("/system/private/stat g1 diamonds_60", report());

        AdapterView<?> grid = (AdapterView<?>) view(pay, "loopin_gv_pay_method");
        // Three channels appear in the grid. Across these tests, position 0 leads to Google Play,
        // 1 to the card form and 2 to the web page.
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        waitForView(pay, "loopin_btn_pay_card");
        // Empty fields: the number is asked for first, then the serial; nothing is sent
        click(pay, "loopin_btn_pay_card");
        assertEquals(text("loopin_card_num_empty"), ShadowToast.getTextOfLatestToast());
        ((EditText) view(pay, "loopin_edt_pay_num")).setText("123456789012");
        click(pay, "loopin_btn_pay_card");
        assertEquals(text("loopin_card_serial_empty"), ShadowToast.getTextOfLatestToast());

        ((EditText) view(pay, "loopin_det_pay_serial")).setText("55501");
        click(pay, "loopin_btn_pay_card");
        waitForResult();
        // A card payment reports code 0 with an empty desc and the order's 20000 VND. It arrives
        // exactly once, although both the pay center and makePayment were given the same callback.
        assertEquals("[0  20000 VND]", results.toString());
        assertTrue(lastOrder().paid);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void failedRequestsEndTheWaitAndAnOrderWithoutExtInfoOpensTheCardScreen() throws Exception {
        logIn();
        PayActivity pay = openPay("diamonds_60");
        AdapterView<?> grid = (AdapterView<?>) view(pay, "loopin_gv_pay_method");
        // A null route makes createOrder fail without an API answer. The wait shows that the
        // progress dialog is dismissed on that failure.
        server.route("/order/createOrder", null);
        grid.performItemClick(null, 1, 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !Loopin.getInstance().progressDialog.isShowing();
            }
        });

        // This order answer has only an id, amount and currency, and it must still lead to the
        // card screen.
        server.route("/order/createOrder", new StandInServer.Route() {
            public Object answer(StandInServer.Request request) {
                java.util.Map<String, String> order = new java.util.HashMap<>();
                order.put("orderid", "LP1");
                order.put("amount", "20000");
                order.put("currency", "VND");
                return order;
            }
        });
        grid.performItemClick(null, 1, 1);
        waitForView(pay, "loopin_btn_pay_card");

        // The channel list fails without an API answer: the game still gets a result
        server.route("/order/paychannels", null);
        Loopin.getInstance().makePayment(game, "g1", "diamonds_60", "1", callback);
        waitForResult();
        // The result carries code -1 and a message that begins with the HTTP status of the
        // unrouted path.
        assertTrue(results.get(0), results.get(0).startsWith("-1 HTTP 404"));
    }

    @Test
    public void channelsRouteByKindWebPageOrGooglePlay() throws Exception {
        logIn();
        // Billing is registered before any Google Play click, so the later check that a service
        // connection was bound can hold.
        registerBilling();
        final PayActivity pay = openPay("diamonds_60");
        AdapterView<?> grid = (AdapterView<?>) view(pay, "loopin_gv_pay_method");

        // Web: the order's page; its Pay link pays and navigates to the notification
        grid.performItemClick(null, 2, 2);
        Intent intent = waitForStarted();
        assertEquals(ViewUrlActivity.class.getName(), intent.getComponent().getClassName());
        String page = intent.getStringExtra("resultUrl");
        // The web page's address is built from the server base, /webpay/page and the id of the
        // order just created.
        assertEquals(server.baseUrl() + "/webpay/page?orderid=" + lastOrder().id, page);
        ViewUrlActivity web = Robolectric.buildActivity(ViewUrlActivity.class, intent).setup().get();
        assertEquals(page, shadowOf(web.mWebView).getLastLoadedUrl());
        // Follows the page's link to /webpay/pay, then the pay response's link to the
        // notification. Handing that notification address to the WebViewClient is what delivers
        // the result and finishes the screen.
        String end = link(get(link(get(page), "/webpay/pay")), "webpay/notification");
        shadowOf(web.mWebView).getWebViewClient().shouldOverrideUrlLoading(web.mWebView, end);
        assertEquals("0 Payment complete 20000 VND", results.remove(0));
        assertTrue(lastOrder().paid && web.isFinishing());

        // Google Play: the billing stand-in answers unpaid, so a toast and no PayResult
        grid.performItemClick(null, 0, 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Idling inside the condition advances the main looper by 500 ms on each poll,
                // which gives the billing steps far more main-thread time than waitFor's own 20
                // ms.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return UNPAID.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The Google Play order is stored on the server with channel id 1.
        assertEquals("1", lastOrder().channelId);
        assertFalse(shadowOf(app()).getBoundServiceConnections().isEmpty());

        // Paid from the grid: /notice/gp pays the order with the picked channel's id
        // (a broadcast buy intent, so that sending it starts no screen)
        IInAppBillingService.Stub.answerPaid(PendingIntent.getBroadcast(pay, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        grid.performItemClick(null, 0, 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return shadowOf(pay).getLastIntentSenderRequest() != null;
            }
        });
        // purchased feeds the screen's onActivityResult with the last order's id and waits for the
        // result. The order must then be paid, with no GPDao record left under its id.
        String orderId = purchased(pay);
        assertEquals("0  20000 VND", results.remove(0));
        assertTrue(server.state.pay.orders.get(orderId).paid);
        assertNull(GPDao.getInstance(pay).queryByKey(orderId));
        // Returns billing to unpaid before the single-channel product, whose screen must close on
        // an unpaid answer.
        IInAppBillingService.Stub.answerPaid(null);

        // A product whose only channel is Google Play skips the grid; unpaid closes the screen
        final PayActivity single = openPay("gold_pack");
        // With one channel no grid is shown, so the view lookup returns null.
        assertNull(view(single, "loopin_gv_pay_method"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return single.isFinishing();
            }
        });
        assertEquals("gold_pack 50000", lastOrder().productId + " " + lastOrder().amount);
        // An unpaid Google Play purchase only shows a toast, so results stays empty.
        assertTrue(results.isEmpty());
    }

    @Test
    public void payCenterListsCategoriesAndRoutesProductsByType() throws Exception {
        logIn();
        registerBilling();
        // The JSON context string is stored verbatim on the order, as the later check of
        // order.context shows.
        Loopin.getInstance().openPayCenter("{\"WorldID\":\"1\",\"RoleID\":\"9\"}", "101", callback);
        Intent intent = waitForStarted();
        CommodityActivity center = Robolectric.buildActivity(CommodityActivity.class, intent).setup().get();
        // Idling lets the category and product lists fill before their adapters are read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView categories = (ListView) view(center, "loopin_lv_pay_method");
        final ListView products = (ListView) view(center, "lv_commodity");
        // Category 0 holds the Google Play products and category 1 holds a guide.
        assertEquals(2, categories.getAdapter().getCount());
        assertEquals("60 Diamonds", product(products, 0).getName());

        // A guide category: its product opens the signed guide page
        categories.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("How to top up", product(products, 0).getName());
        products.performItemClick(null, 0, 0);
        String guide = waitForStarted().getStringExtra("resultUrl");
        // The guide address targets /game/guide and carries guide_id=2 among its parameters.
        // Fetching it returns the guide's page.
        assertTrue(guide, guide.startsWith(server.baseUrl() + "/game/guide?") && guide.contains("guide_id=2&"));
        assertTrue(get(guide).contains("How to top up"));

        // A Google Play product: a game order, then the purchase (answered unpaid)
        categories.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        products.performItemClick(null, 1, 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return UNPAID.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        State.Order order = lastOrder();
        // The second row of category 0 is product 102 at 4.99 USD, and its order keeps the context
        // given to openPayCenter.
        assertEquals("102 4.99 USD {\"WorldID\":\"1\",\"RoleID\":\"9\"}",
                order.productId + " " + order.amount + " " + order.currency + " " + order.context);
        assertTrue(results.isEmpty());

        // Only a test's own call makes billing answer paid: then /notice/gp pays the order
        IInAppBillingService.Stub.answerPaid(PendingIntent.getActivity(center, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        // Row 0 is a different product, so its paid result reports 0.99 USD.
        products.performItemClick(null, 0, 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(center).getLastIntentSenderRequest() != null;
            }
        });
        String orderId = purchased(center);
        assertEquals("0  0.99 USD", results.get(0));
        assertTrue(server.state.pay.orders.get(orderId).paid);
    }

    @Test
    public void makeWebOpensTheGuidePageAndItsEndGivesThePayResult() throws Exception {
        logIn();
        // makeWeb leads to a signed guide address. Only the presence of the sign parameter is
        // asserted, not its value.
        Loopin.getInstance().makeWeb(game, "10030805", "2", "1700000000000", callback);
        Intent intent = waitForStarted();
        String url = intent.getStringExtra("resultUrl");
        assertTrue(url, url.startsWith(server.baseUrl() + "/game/guide?") && url.contains("&sign="));
        ViewUrlActivity web = Robolectric.buildActivity(ViewUrlActivity.class, intent).setup().get();
        assertEquals(url, shadowOf(web.mWebView).getLastLoadedUrl());

        String end = link(get(url), "webpay/notification");
        shadowOf(web.mWebView).getWebViewClient().shouldOverrideUrlLoading(web.mWebView, end);
        // The guide's end gives code 0 with desc "Guide finished" and an empty amount and
        // currency.
        assertEquals("0 Guide finished  ", results.get(0));
        assertTrue(web.isFinishing());
    }

    @Test
    public void webPayNotificationMapsCode200ToPaidAndAnyOtherToFailure() throws Exception {
        // No login here: a direct RxBus subscriber feeds posted PayResult events into results, so
        // a ViewUrlActivity built by hand is enough.
        RxBus.getInstance().toObservable(PayResult.class).subscribe(new Action1<PayResult>() {
            public void call(PayResult r) {
                callback.onPayResult(r);
            }
        });
        // A notification with code 200 becomes result 0 and one with 400 becomes -1, each with the
        // msg parameter decoded. A path other than the notification is not handled.
        String[] urls = {"https://pay.example/webpay/notification?code=200&msg=Paid%20in%20full",
                "https://pay.example/webpay/notification?code=400&msg=Card%20declined",
                "https://pay.example/webpay/other?code=200"};
        for (String url : urls) {
            // Amount and currency come from the intent extras, so each result reports 5 USD.
            Intent intent = new Intent(game, ViewUrlActivity.class).putExtra("resultUrl", "https://pay.example/")
                    .putExtra("amount", "5").putExtra("currency", "USD");
            ViewUrlActivity web = Robolectric.buildActivity(ViewUrlActivity.class, intent).setup().get();
            shadowOf(web.mWebView).getWebViewClient().shouldOverrideUrlLoading(web.mWebView, url);
            // Only the two notification addresses finish the screen. The third leaves it running.
            assertEquals(!url.contains("other"), web.isFinishing());
        }
        assertEquals("[0 Paid in full 5 USD, -1 Card declined 5 USD]", results.toString());
    }

    @Test
    public void onlyTheServersPagesHandTheBridgeAPayResult() throws Exception {
        RxBus.getInstance().toObservable(PayResult.class).subscribe(new Action1<PayResult>() {
            public void call(PayResult r) {
                callback.onPayResult(r);
            }
        });
        Intent intent = new Intent(game, ViewUrlActivity.class).putExtra("resultUrl", server.baseUrl() + "/webpay/page")
                .putExtra("amount", "5").putExtra("currency", "USD");
        ViewUrlActivity web = Robolectric.buildActivity(ViewUrlActivity.class, intent).setup().get();
        // The JS bridge is fetched under the name jsObject and called directly, as a page's script
        // would call it.
        ViewUrlActivity.JsInteration js = (ViewUrlActivity.JsInteration) shadowOf(web.mWebView).getJavascriptInterface("jsObject");
        // While a page from another host is loading, both bridge calls are ignored: there is no
        // result and the screen stays open.
        shadowOf(web.mWebView).getWebViewClient().onPageStarted(web.mWebView, "https://bank.example/pay", null);
        js.codaPayReturn("0", "Paid");
        js.nhantienBankReturn("0", "Paid");
        assertTrue(results.isEmpty() && !web.isFinishing());
        // Once a page under the server's base address starts, the same call delivers the result
        // with the extras' amount and currency.
        shadowOf(web.mWebView).getWebViewClient().onPageStarted(web.mWebView, server.baseUrl() + "/webpay/return", null);
        js.codaPayReturn("0", "Paid");
        assertEquals("[0 Paid 5 USD]", results.toString());
    }

    @Test
    public void payCallsNeedAUserAndMakePaymentAProductWithChannels() throws Exception {
        // Without a logged-in user, makePayment shows the login-confirm toast, and the other two
        // calls start no screen and give no result.
        Loopin.getInstance().makePayment(game, "g1", "diamonds_60", "1", callback);
        assertEquals(text("loopin_login_confirm"), ShadowToast.getTextOfLatestToast());
        Loopin.getInstance().makeWeb(game, "10030805", "2", "1", callback);
        Loopin.getInstance().openPayCenter("{}", "101", callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(results.isEmpty());

        logIn();
        // An unknown product has no channels: the result is code 201 with the invalid-channel text
        // and an empty amount and currency, and no screen is started.
        Loopin.getInstance().makePayment(game, "g1", "no_such_product", "1", callback);
        waitForResult();
        assertEquals("201 " + text("invalid_pay_channel") + "  ", results.get(0));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    // ---- helpers ----

    /** A user registered on the server and stored as logged in, as a login would leave it. */
    private void logIn() throws Exception {
        // The register answer's data holds user.uid and sid. The DBUser is built from them, and
        // the remaining constructor values are fixed.
        String answer = LoopinTestSupport.post(server.baseUrl(), "/account/register", "username=bob&password=secret1");
        JsonObject data = new JsonParser().parse(answer).getAsJsonObject().getAsJsonObject("data");
        UserDao.getInstance().insertUser(new DBUser(data.getAsJsonObject("user").get("uid").getAsString(),
                data.get("sid").getAsString(), "bob", "bob", "", "", "0", "", "", "1", "0", true));
    }

    /** Hands the screen Google Play's paid answer for the last order, then waits for the pay result. */
    private String purchased(Activity screen) throws Exception {
        String orderId = lastOrder().id;
        // The purchase data carries the order id as developerPayload, together with a fixed
        // signature and purchase token.
        Intent data = new Intent().putExtra("INAPP_DATA_SIGNATURE", "sig").putExtra("INAPP_PURCHASE_DATA",
                "{\"productId\":\"com.nornelin.diamonds60\",\"developerPayload\":\"" + orderId + "\",\"purchaseToken\":\"t1\"}");
        // onActivityResult is reached by reflection and called with request code 1001 and
        // RESULT_OK. getDeclaredMethod finds it only if the screen's own class declares it.
        Method result = screen.getClass().getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(screen, 1001, Activity.RESULT_OK, data);
        waitForResult();
        return orderId;
    }

        /** Registers the billing stand-in for the intent GPPayPresenter binds. */
    private void registerBilling() {
        // Two registrations are needed: the resolve entry lets the bind intent resolve to the
        // billing service, and the bind mapping answers the bind with a Binder.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(bind, info);
        ComponentName name = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(new Intent(bind).setComponent(name), name, new Binder());
    }

    private PayActivity openPay(String productId) throws Exception {
        // Every payment opened here uses game order g1, and the numeric string is passed
        // unchanged.
        Loopin.getInstance().makePayment(game, "g1", productId, "1700000000000", callback);
        Intent intent = waitForStarted();
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return pay;
    }

    /**
     * The wait only peeks so it does not consume the intent, then takes it, so each call consumes
     * exactly one started intent.
     */
    private Intent waitForStarted() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(app()).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(app()).getNextStartedActivity();
    }

    private void waitForResult() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !results.isEmpty();
            }
        });
    }

    private void waitForView(final Activity activity, final String id) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return view(activity, id) != null;
            }
        });
    }

    /**
     * Returns null when the current layout lacks the id, which the tests use to show that a screen
     * skipped a view.
     */
    private static android.view.View view(Activity activity, String id) {
        return activity.findViewById(ResourceUtils.getId(activity, id));
    }

    /** Clicks the view, then lets ToastUtil's 1 ms reset run so the next toast shows. */
    private static void click(Activity activity, String id) {
        view(activity, id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
    }

    private static Commodities.Commodity product(ListView list, int position) {
        return (Commodities.Commodity) list.getAdapter().getItem(position);
    }

    private String text(String name) {
        return game.getString(ResourceUtils.getStringId(game, name));
    }

    /** The beginPay report received, or null. */
    private String report() {
        // Scans a copy of the reports list, so reports added during the scan cannot disturb the
        // loop.
        for (java.util.Map<String, String> r : new ArrayList<>(server.state.reports)) {
            if ("pay.begin".equals(r.get("point"))) {
                return r.get("path") + " " + r.get("gorderid") + " " + r.get("productId");
            }
        }
        return null;
    }

    /**
     * Returns the last value in the orders map's iteration order, or null when there are none.
     * This is the newest order only if that map keeps insertion order.
     */
    private State.Order lastOrder() {
        State.Order last = null;
        for (State.Order order : server.state.pay.orders.values()) {
            last = order;
        }
        return last;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String get(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return text;
    }

    /** The address of the page's first link or navigation containing the text. */
    private static String link(String html, String contains) {
        // Matches href="..." or replace("...") whose quoted address contains the text, quoting the
        // text so its characters match literally. When nothing matches, the assertion fails and
        // shows the whole page.
        Matcher m = Pattern.compile("(?:href=|replace\\()\"([^\"]*" + Pattern.quote(contains) + "[^\"]*)\"").matcher(html);
        assertTrue(html, m.find());
        return m.group(1);
    }
}
