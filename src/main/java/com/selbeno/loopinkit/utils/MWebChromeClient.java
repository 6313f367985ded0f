package com.selbeno.loopinkit.utils;

import android.webkit.WebChromeClient;

/**
 * Chrome client of the SDK's web pages; the platform's default behaviour.
 */
public class MWebChromeClient extends WebChromeClient {

    /**
     * This behaves exactly as WebChromeClient; no callback is overridden.
     */
    public MWebChromeClient() {
        super();
    }
}
