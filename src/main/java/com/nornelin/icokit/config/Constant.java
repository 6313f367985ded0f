package com.nornelin.icokit.config;

import android.content.Context;

import com.selbeno.loopinkit.network.UrlBuilder;

/**
 * Fixed values shared by the community kit.
 */
public class Constant {
    /**
     * Folder of the kit's files that the user sees (downloaded pictures, the update apk, the
     * feedback and post photos); it ends in "/".
     */
    public static final String SDPATH = "/mnt/sdcard/loopin/";

    /**
     * Folder of the H5 bundle dist.zip and its unzipped pages, in the app's private storage so no
     * other app can change them; it ends in "/".
     */
    public static String bundlePath(Context context) {
        // getFilesDir is private to the app. The trailing "/" matters because callers append file
        // names directly.
        return context.getFilesDir().getAbsolutePath() + "/loopin/";
    }

    /**
     * The base URL of the bundle's pages, "file://" + bundlePath. The pages are loaded with it as
     * base and as history URL, the URL the web view reports for them (to onPageStarted too).
     */
    public static String bundleUrl(Context context) {
        return "file://" + bundlePath(context);
    }

    /**
     * Whether url is one of the kit's own pages: a page of the H5 bundle, or of the community's or
     * the SDK's server. Only these get the session and signed parameters from the pages' bridge.
     */
    public static boolean isKitPage(Context context, String url) {
        // A plain prefix test against the bundle URL. Both server bases can be changed through
        // system properties, and a null url is never a kit page.
        return url != null && (url.startsWith(bundleUrl(context))
                || UrlBuilder.isServerPage(url, System.getProperty("icokit.server", "https://api.chat.example"))
                || UrlBuilder.isServerPage(url, System.getProperty("loopinkit.server", "https://api.sdkhost.example")));
    }
}
