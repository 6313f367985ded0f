package com.selbeno.loopinkit.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView of the SDK's pages. An MWebViewClient set on it gets this view, so links it takes
 * over are opened here; MWebViewClient switches painting off while a new page loads.
 */
public class MWebView extends WebView {

    private Context mContext;
    private boolean canPaintNow = true;

    public MWebView(Context context) {
        super(context);
        mContext = context;
    }

    public MWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void openUrl(String url) {
        loadUrl(url);
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        // The client is linked to this view before the platform takes it, so it can switch
        // painting while pages load.
        if (client instanceof MWebViewClient) {
            ((MWebViewClient) client).setMWebView(this);
        }
        super.setWebViewClient(client);
    }

    public void setCanPaintNow(boolean canPaintNow) {
        this.canPaintNow = canPaintNow;
        // Only switching painting back on redraws at once; switching it off takes effect at the
        // next draw.
        if (canPaintNow) {
            invalidate();
        }
    }

    public boolean canPaintNow() {
        return canPaintNow;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // While painting is off, the page content is not drawn at all.
        if (canPaintNow) {
            super.onDraw(canvas);
        }
    }
}
