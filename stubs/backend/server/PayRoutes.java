package server;

import server.StandInServer.Fail;
import server.StandInServer.Raw;
import server.StandInServer.Request;
import server.StandInServer.Route;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Part of the stand-in server (see StandInServer): the SDK's pay paths. The catalogue (pay
 * channels, the game's products with their channels, the pay center's categories and the guide
 * pages) is reference data seeded at start; orders are made by the requests, their amount and
 * currency taken from the product. The web pay page and the guide page end by navigating to
 * webpay/notification?code=..&msg=.. (code 200 = paid), which the SDK's web view takes over.
 */
class PayRoutes {

    static final String[] PATHS = {"/order/paychannels", "/order/createOrder", "/order/createGameOrder",
            "/product/list", "/notice/gp", "/pay/nhantien/chargecard", "/pay/nhantien/bankpay",
            "/webpay/page", "/webpay/pay", "/webpay/notification", "/game/guide", "/payart/"};

    private final StandInServer server;
    private final State state;
    private final State.Pay pay;
    private final Request request;

    private PayRoutes(StandInServer server, Request request) {
        this.server = server;
        this.state = server.state;
        this.pay = server.state.pay;
        this.request = request;
    }

    static void register(final StandInServer server) {
        seed(server.state.pay);
        Route route = new Route() {
            @Override
            public Object answer(Request request) throws Fail {
                return new PayRoutes(server, request).answer();
            }
        };
        for (String path : PATHS) {
            server.route(path, route);
        }
    }

    /** The reference catalogue. */
    private static void seed(State.Pay pay) {
        channel(pay, "1", "gp", "gp", "");
        channel(pay, "2", "VTT", "card", "VIETTEL");
        channel(pay, "3", "bank", "web", "");
        product(pay, "diamonds_60", "20000", "VND", "com.nornelin.diamonds60", "1", "2", "3");
        product(pay, "gold_pack", "50000", "VND", "com.nornelin.goldpack", "1");

        State.Category goods = category(pay, "1", "Diamonds");
        item(goods, "101", "60 Diamonds", "0.99", "USD", "A handful of diamonds", "com.nornelin.diamonds60", "1");
        item(goods, "102", "300 Diamonds", "4.99", "USD", "A chest of diamonds", "com.nornelin.diamonds300", "1");
        State.Category guides = category(pay, "2", "Guides");
        item(guides, "2", "How to top up", "", "", "Ways to pay in the game", "", "");
        item(guides, "3", "Phone cards", "", "", "Top up with a phone card", "", "");
        pay.guides.put("2", new String[]{"How to top up", "Pick a payment method, pay, and the diamonds arrive in the game."});
        pay.guides.put("3", new String[]{"Phone cards", "Enter the card number and the serial printed on the card."});
    }

    private Object answer() throws Fail {
        switch (request.path) {
            case "/order/paychannels":
                return payChannels();
            case "/order/createOrder":
                return createOrder();
            case "/order/createGameOrder":
                return createGameOrder();
            case "/product/list":
                request.need("package");
                return productList();
            case "/notice/gp":
                return googlePlayNotice();
            case "/pay/nhantien/chargecard":
                return chargeCard();
            case "/pay/nhantien/bankpay":
                unpaid(request.need("orderid"));
                return map("url", server.baseUrl() + "/webpay/page?orderid=" + request.get("orderid") + "&bankcode=" + encode(request.get("bankcode")));
            case "/webpay/page":
                return webPayPage();
            case "/webpay/pay":
                return webPay();
            case "/webpay/notification":
                return page("Payment", "<p>" + escape(request.get("msg")) + "</p>");
            case "/game/guide":
                return guide();
            default:
                return art(request.path);
        }
    }

    /** The channels configured for the product; none for an unknown product. */
    private Object payChannels() {
        List<Object> list = new ArrayList<>();
        State.Product product = pay.products.get(request.get("productId"));
        if (product != null) {
            for (String id : product.channelIds) {
                State.Channel c = pay.channels.get(id);
                list.add(map("id", c.id, "channel", c.channel, "productId", "gp".equals(c.kind) ? product.sku : "",
                        "logo", server.baseUrl() + "/payart/channel" + c.id + ".png"));
            }
        }
        return map("pay_channel", list);
    }

    private Object createOrder() throws Fail {
        State.Product product = pay.products.get(request.need("productId"));
        if (product == null) {
            throw new Fail(20001, "Unknown product");
        }
        String channelId = request.need("pay_channel_id");
        if (!product.channelIds.contains(channelId)) {
            throw new Fail(20002, "This payment method is not offered for the product");
        }
        State.Order order = order(product.id, channelId, product.amount, product.currency);
        order.appOrder = request.need("appOrder");
        return orderAnswer(order);
    }

    /** A pay center order for a Google Play item. */
    private Object createGameOrder() throws Fail {
        for (State.Category category : pay.categories) {
            for (State.Item item : category.items) {
                if ("1".equals(category.type) && item.id.equals(request.get("productId"))) {
                    State.Order order = order(item.id, request.need("pay_channel_id"), item.amount, item.currency);
                    order.context = request.need("context");
                    return orderAnswer(order);
                }
            }
        }
        throw new Fail(20001, "Unknown product");
    }

    private State.Order order(String productId, String channelId, String amount, String currency) throws Fail {
        if (!pay.channels.containsKey(channelId)) {
            throw new Fail(20002, "Unknown payment method");
        }
        State.Order order = new State.Order();
        order.uid = user().uid;
        order.id = "LP" + state.newId();
        order.productId = productId;
        order.channelId = channelId;
        order.amount = amount;
        order.currency = currency;
        pay.orders.put(order.id, order);
        return order;
    }

    /** The order as CreateOrder; extInfo (when asked for) tells the client how the channel pays. */
    private Object orderAnswer(State.Order order) {
        Map<String, Object> ext = null;
        if ("1".equals(request.get("extInfo"))) {
            State.Channel channel = pay.channels.get(order.channelId);
            ext = new LinkedHashMap<>();
            if ("web".equals(channel.kind)) {
                ext.put("url", server.baseUrl() + "/webpay/page?orderid=" + order.id);
            } else if ("card".equals(channel.kind)) {
                ext.put("channel_code", channel.code);
            }
        }
        return map("orderid", order.id, "amount", order.amount, "currency", order.currency, "extInfo", ext);
    }

    private Object productList() {
        List<Object> list = new ArrayList<>();
        for (State.Category category : pay.categories) {
            List<Object> products = new ArrayList<>();
            for (State.Item item : category.items) {
                products.add(map("id", item.id, "name", item.name, "icon", server.baseUrl() + "/payart/item" + item.id + ".png",
                        "amount", item.amount, "currency", item.currency, "description", item.description,
                        "ext_info", map("gp", item.sku, "gpChannelId", item.gpChannelId, "iap", "")));
            }
            list.add(map("type", category.type, "name", category.name, "products", products));
        }
        return list;
    }

    /** A Google Play purchase (its developerPayload is our order id) pays the order; a resend is acknowledged. */
    private Object googlePlayNotice() throws Fail {
        Map<?, ?> purchase;
        try {
            purchase = server.gson.fromJson(request.need("payload"), Map.class);
        } catch (RuntimeException e) {
            throw new Fail(20003, "Bad purchase data");
        }
        State.Order order = pay.orders.get(String.valueOf(purchase.get("developerPayload")));
        if (order == null || !"gp".equals(pay.channels.get(order.channelId).kind)) {
            throw new Fail(20004, "Unknown order");
        }
        order.paid = true;
        return null;
    }

    /** A phone card pays the order once; the same card cannot be charged twice. */
    private Object chargeCard() throws Fail {
        State.Order order = unpaid(request.need("orderid"));
        String card = request.need("telco") + ":" + request.need("cardNo");
        request.need("pin");
        if (pay.usedCards.contains(card)) {
            throw new Fail(20006, "This card has already been used");
        }
        pay.usedCards.add(card);
        order.paid = true;
        return null;
    }

    private Object webPayPage() throws Fail {
        State.Order order = unpaid(request.need("orderid"));
        return page("Web payment", "<p>Order " + order.id + ": " + order.amount + " " + order.currency + "</p>"
                + link(server.baseUrl() + "/webpay/pay?orderid=" + order.id, "Pay")
                + link(notification(400, "Payment cancelled"), "Cancel"));
    }

    /** The page's Pay button: pays the order, then navigates to the notification. */
    private Object webPay() {
        State.Order order = pay.orders.get(request.get("orderid"));
        String url;
        if (order == null || order.paid) {
            url = notification(400, "This order cannot be paid");
        } else {
            order.paid = true;
            url = notification(200, "Payment complete");
        }
        return page("Web payment", "<script>location.replace(\"" + url + "\");</script>" + link(url, "Continue"));
    }

    /** A guide page of a logged-in user; its Done link ends it as paid (code 200). */
    private Object guide() {
        String[] guide = pay.guides.get(request.get("guide_id"));
        Long uid = null;
        try {
            uid = Long.valueOf(request.get("uid"));
        } catch (RuntimeException e) {
            // no such user
        }
        if (guide == null || !state.users.containsKey(uid)) {
            return page("Guide", "<p>No such guide.</p>" + link(notification(404, "No such guide"), "Close"));
        }
        return page(guide[0], "<p>" + escape(guide[1]) + "</p>" + link(notification(200, "Guide finished"), "Done"));
    }

    /** A solid 96x48 PNG for a channel logo or product icon, its colour taken from the name. */
    private Object art(String path) throws Fail {
        BufferedImage image = new BufferedImage(96, 48, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(new Color(0x404040 | (path.hashCode() & 0xBFBFBF)));
        g.fillRect(0, 0, 96, 48);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new Fail(500, e.toString());
        }
        return new Raw(out.toByteArray(), "image/png");
    }

    private State.Order unpaid(String orderId) throws Fail {
        State.Order order = pay.orders.get(orderId);
        if (order == null) {
            throw new Fail(20004, "Unknown order");
        }
        if (order.paid) {
            throw new Fail(20005, "This order is already paid");
        }
        return order;
    }

    /** The user of the uid sent. */
    private State.User user() throws Fail {
        try {
            State.User user = state.users.get(Long.valueOf(request.need("uid")));
            if (user != null) {
                return user;
            }
        } catch (NumberFormatException e) {
            // fall through
        }
        throw new Fail(20007, "Unknown user");
    }

    private String notification(int code, String msg) {
        return server.baseUrl() + "/webpay/notification?code=" + code + "&msg=" + encode(msg);
    }

    private static String link(String url, String text) {
        return "<p><a href=\"" + url + "\">" + text + "</a></p>";
    }

    private static Raw page(String title, String body) {
        return new Raw(("<html><head><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body
                + "</body></html>").getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;");
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text == null ? "" : text, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void channel(State.Pay pay, String id, String name, String kind, String code) {
        State.Channel c = new State.Channel();
        c.id = id;
        c.channel = name;
        c.kind = kind;
        c.code = code;
        pay.channels.put(id, c);
    }

    private static void product(State.Pay pay, String id, String amount, String currency, String sku, String... channels) {
        State.Product p = new State.Product();
        p.id = id;
        p.amount = amount;
        p.currency = currency;
        p.sku = sku;
        for (String c : channels) {
            p.channelIds.add(c);
        }
        pay.products.put(id, p);
    }

    private static State.Category category(State.Pay pay, String type, String name) {
        State.Category c = new State.Category();
        c.type = type;
        c.name = name;
        pay.categories.add(c);
        return c;
    }

    private static void item(State.Category category, String id, String name, String amount, String currency,
                             String description, String sku, String gpChannelId) {
        State.Item item = new State.Item();
        item.id = id;
        item.name = name;
        item.amount = amount;
        item.currency = currency;
        item.description = description;
        item.sku = sku;
        item.gpChannelId = gpChannelId;
        category.items.add(item);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
