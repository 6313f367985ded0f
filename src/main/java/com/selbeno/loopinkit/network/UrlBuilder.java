package com.selbeno.loopinkit.network;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request parameter names, the fixed parameters sent with every request and the sign computed
 * from all parameters, the path and the method.
 */
public class UrlBuilder {

    // 请求参数名
    public static final String username = "username";
    public static final String password = "password";
    public static final String accessToken = "accessToken";
    public static final String email = "email";
    public static final String verifyCode = "verifyCode";
    public static final String resetToken = "resetToken";
    public static final String sid = "sid";
    public static final String uid = "uid";
    public static final String productID = "productId";
    public static final String appOrder = "appOrder";
    public static final String createTime = "createTime";
    public static final String point = "point";
    public static final String payload = "payload";
    public static final String signature = "signature";
    public static final String paychannelid = "paychannelid";
    public static final String pin = "pin";
    public static final String cardNo = "cardNo";
    public static final String telco = "telco";
    public static final String orderid = "orderid";
    public static final String groupId = "group_id";
    public static final String gameId = "game_id";
    public static final String topicId = "topic_id";
    public static final String page = "page";
    public static final String authority = "authority";
    public static final String keyword = "keyword";
    public static final String logo = "logo";
    public static final String name = "name";
    public static final String region = "region";
    public static final String country = "country";

    /** Name of the report point sent when a payment starts. */
    public static final String beginPay = "pay.begin";

    /** Name of the signature parameter. */
    public static final String sign = "sign";

    /**
     * volatile, so the double-checked lock in getInstance never hands out a half-built instance.
     */
    private static volatile UrlBuilder defaultUrlBuilder;

    public static UrlBuilder getInstance() {
        UrlBuilder instance = defaultUrlBuilder;
        if (defaultUrlBuilder == null) {
            synchronized (UrlBuilder.class) {
                instance = defaultUrlBuilder;
                if (defaultUrlBuilder == null) {
                    instance = new UrlBuilder();
                    defaultUrlBuilder = instance;
                }
            }
        }
        return instance;
    }

    /**
     * 固定参数
     */
    public Map<String, String> getHeadBaseParams() {
        // This builds a new map on each call, so callers may add to it freely.
        Map<String, String> base = new HashMap<>();
        base.put("platform", "android");
        // Only the language is sent, e.g. "en" for en_US; the country is not.
        base.put("lang", Locale.getDefault().getLanguage());
        return base;
    }

    /**
     * The fixed parameters plus the sign over them, the given params (may be null), the path and
     * the method.
     */
    public Map<String, String> getBaseParams(Map<String, String> params, String url, String method) {
        Map<String, String> base = getHeadBaseParams();
        Map<String, String> all = new HashMap<>();
        if (params != null) {
            all.putAll(params);
        }
        // A fixed value replaces a caller's param with the same name before signing.
        all.putAll(base);
        // The signed text is the lower-case method, the path, "?" and the sorted pairs. For POST,
        // /account/login and {a=1, lang=en, platform=android}, that is
        // md5("post/account/login?a=1&lang=en&platform=android"). A null method signs as "null".
        base.put(sign, md5(String.valueOf(method).toLowerCase(Locale.US) + url + "?" + joinSorted(all)));
        return base;
    }

    /**
     * The given params with the fixed parameters and the sign added.
     */
    public Map<String, String> getParams(Map<String, String> params, String url, String method) {
        Map<String, String> result = new HashMap<>();
        if (params != null) {
            result.putAll(params);
        }
        // The fixed params and sign are added last, so the map sent carries the same values that
        // were signed.
        result.putAll(getBaseParams(params, url, method));
        return result;
    }

    /**
     * Sign over the given params alone.
     */
    public String getSignStr(Map<String, String> params) {
        // No fixed params, path or method go into this sign; only a sign key already in params is
        // skipped.
        return md5(joinSorted(params));
    }

    /**
     * The full address of a web page on the SDK server with the given (signed) params.
     */
    public static String getParamsStr(Map<String, String> params, String path) {
        // The loopinkit.server system property, when set, replaces the default host.
        StringBuilder sb = new StringBuilder(System.getProperty("loopinkit.server", "https://api.sdkhost.example")).append(path);
        String separator = "?";
        // Keys are sorted, and keys and values are URL-encoded; a null value becomes an empty
        // value.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            sb.append(separator).append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
            separator = "&";
        }
        return sb.toString();
    }

    /**
     * Whether url is a page of the server at the base address base (such as the loopinkit.server
     * setting): the same scheme, host and port.
     */
    public static boolean isServerPage(String url, String base) {
        Uri page = Uri.parse(url);
        Uri server = Uri.parse(base);
        // Scheme and authority, meaning host and port, must both match, ignoring case; the path is
        // not compared.
        return server.getScheme().equalsIgnoreCase(page.getScheme())
                && server.getAuthority().equalsIgnoreCase(page.getAuthority());
    }

    /**
     * Splits a query string "a=1&b=2" into its pairs; the values stay encoded.
     */
    public static Map<String, String> getUrlParams(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            // A pair without '=' or with an empty name is dropped. A repeated name keeps its first
            // position but takes the later value.
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }

    /**
     * MD5 of the bytes as 32 lower-case hex digits.
     */
    public static String generateHashMD5(byte[] bytes) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // The mask gives 0..255 and %02x pads to two digits, e.g. 10 gives "0a", so the result
            // is always 32 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** "k1=v1&k2=v2" sorted by key, without the sign itself. */
    private static String joinSorted(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            // The sign is skipped so a map that already carries one signs the same as without it.
            if (sign.equals(entry.getKey())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Values are joined unencoded, and a null value signs as an empty one.
            sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        return sb.toString();
    }

    private static String md5(String text) {
        try {
            return generateHashMD5(text.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Java requires every platform to provide MD5 and UTF-8, so this is not expected to
            // happen.
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String text) {
        try {
            // URLEncoder produces form encoding: a space becomes '+', not %20.
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
