/*
 * Web view client that stops a page from being painted while a new frame loads, and sends every
 * link through the owning MWebView. onFrameStarted calls keepPrePage to turn painting off.
 * onFrameFinished calls showNewPage, which posts a message that reaches doShowNewPage 200 ms
 * later; doShowNewPage hides the progress bar or schedules the background image to be hidden, then
 * turns painting back on. The counter load_ads_hide_id ties each posted message to the latest
 * frame event, so stale messages do nothing. Painting is switched by reflection on the MWebView,
 * and destroy makes the handler drop every later message.
 */
package com.selbeno.loopinkit.utils;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.lang.reflect.Method;

public class MWebViewClient extends WebViewClient
{
    private static final String TAG = MWebViewClient.class.getSimpleName();

    /**
     * 系统隐藏截屏使用的消息
     */
    private static final int UI_MSG_HIDE_SCREEN_SHOT = 0x1;

    private static final int UI_MSG_SHOW_NEW_PAGE = 0x2;

    /**
     * Cleared by destroy; while it is false, the handler ignores every queued message.
     */
    private boolean initend = true;

    /**
     * Target for link loads and for the paint switches. While it is null, those calls fail inside
     * their try blocks and are only printed, and canPaint then reports false.
     */
    private MWebView wv = null;

    private String currentUrl = null;

    private String errorUrl = null;

    private ProgressBar progressBar = null;

    /**
     * 原生层的背景图片.主要是用于处理
     * 当屏幕分辨率发生变化的时候，不进行绘图，用背景图片进行遮挡住。
     */
    private ImageView backgroudView = null;

    /**
     * Counter raised by both keepPrePage and showNewPage. A show message carries the value current
     * when it was posted, and it acts only if no later raise happened.
     */
    private int load_ads_hide_id = 1;

    /**
     * A Handler made with no arguments binds to the looper of the thread that constructs this
     * client, so these steps run on that thread.
     */
    private MWebChromeClientHandler clientHandler = new MWebChromeClientHandler() {

        public void handleMessage(android.os.Message msg) {
            if (!initend) {
                Log.w(TAG, "web view client has destroyed!");
                return;
            }
            switch (msg.what) {
            case UI_MSG_HIDE_SCREEN_SHOT: {
                hideScreenShot();
                break;
            }
            case UI_MSG_SHOW_NEW_PAGE: {
                doShowNewPage(msg.arg1);
                break;
            }
            default:
                break;
            }
        };
    };

    public MWebViewClient()
    {
        super();
        initend = true;
    }

    public void destroy() {
        initend = false;
    }

    public void setMWebView(MWebView wv) {
        this.wv = wv;
    }

    public void setErrorUrl(String url) {
        this.errorUrl = url;
    }

    public String getErrorUrl() {
        return errorUrl;
    }

    public synchronized void setProgressBar(ProgressBar progressBar) {
        // Passing null hides the previous bar before it is dropped, so it is not left visible.
        if(progressBar == null && this.progressBar != null) {
            this.progressBar.setVisibility(View.INVISIBLE);
        }

        this.progressBar = progressBar;
    }

    public synchronized void setBackgroudView(ImageView view) {
        // Passing null hides the current background image before it is released.
        if(view == null && this.backgroudView != null) {
            Log.i(TAG, "show backgroud view!");
            this.backgroudView.setVisibility(View.INVISIBLE);
        }
        this.backgroudView  = view;
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        Log.e(TAG, "onUnhandledKeyEvent " + event.getKeyCode() + ", " + event.getAction());
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }

    }

    /**
     * Give the host application a chance to take over the control when a new
     * url is about to be loaded in the current WebView.
     *
     * @param view The WebView that is initiating the callback.
     * @param url The url to be loaded.
     * @return True if the host application wants to leave the current WebView
     *         and handle the url itself, otherwise return false.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            wv.openUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning true stops the WebView from loading the url itself; the load goes through
        // wv.openUrl instead, and an exception there is only printed.
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
            String description, String failingUrl) {
        Log.e(TAG, "load url error = " + failingUrl);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.i(TAG, "onPageFinished " + url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.i(TAG, "onPageStarted " + url);
        // The bar shown here is hidden later through the frame path, not in onPageFinished.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Not a WebViewClient callback. Painting comes back on only through this method, by way of
     * showNewPage. A null url neither schedules a show nor updates currentUrl.
     */
    public void onFrameFinished(WebView view, String url) {
        Log.i(TAG, "onFrameFinished " + url);
        if (url != null) {
            showNewPage(url);
            currentUrl = url;
        }
    }

    public void onFrameStarted(WebView view, String url) {
        Log.i(TAG, "onFrameStarted " + url);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        if (url != null) {
            keepPrePage(url);
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        return false;
    }

    /**
     * Notify the host application that there have been an SSL error while
     * loading a resource. The host application must call either handler.cancel()
     * or handler.proceed(). Note that the decision may be retained for use in
     * response to future SSL errors. The default behavior is to cancel the
     * load.
     *
     * @param view The WebView that hit the SSL error.
     * @param handler An SslErrorHandler object that will handle the user's
     *        response.
     * @param error The SSL error object.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Every SSL error cancels the load.
        handler.cancel();
    }

    public synchronized void resolutionChanged() {
        // While painting is off, a resolution change shows the background image over the unpainted
        // view; doShowNewPage later schedules it to be hidden again.
        if(!canPaint() && backgroudView != null &&
                backgroudView.getVisibility() != View.VISIBLE ) {
            Log.i(TAG, "resolution changed, show backgroud view!");
            this.backgroudView.setVisibility(View.VISIBLE);
        }
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    private void setCanPaint(boolean b) {
        try {
            Log.i(TAG, "set can paint = " + b);
            Method method = wv.getClass().getMethod("setCanPaintNow", boolean.class);
            method.invoke(wv, b);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean canPaint() {
        // Any reflection failure leaves the result false, so the view is then treated as not
        // paintable.
        Boolean canPaint = false;
        try {
            Method method = wv.getClass().getMethod("canPaintNow");
            canPaint = (Boolean)method.invoke(wv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return canPaint;
    }

    //收到url变化之后先隐藏web view，不要让新的页面在加载的过程中绘画
    public void keepPrePage(String url) {
        // Raising the counter also voids any show message still pending from an earlier finish, so
        // painting stays off until the next onFrameFinished.
        load_ads_hide_id++;
        setCanPaint(false);
    }

    public void showNewPage(String url) {
        if(clientHandler != null) {
            load_ads_hide_id++;
            android.os.Message msg = android.os.Message.obtain(this.clientHandler,
                    UI_MSG_SHOW_NEW_PAGE, load_ads_hide_id, 0);
            // For example, two finishes 100 ms apart post ids 3 and 4. When id 3 arrives the
            // counter is already 4, so only the second message turns painting back on.
            clientHandler.sendMessageDelayed(msg, 200);
        }
    }

    private synchronized void doShowNewPage(int id) {
        // The message is skipped if the counter has moved on since it was posted.
        if(load_ads_hide_id == id) {
            if(backgroudView != null
                    && backgroudView.getVisibility() == View.VISIBLE) {
                if(clientHandler != null){
                    // With the background visible, it and the progress bar are hidden together 500
                    // ms later, while painting resumes at once underneath.
                    int hide_time = 500;
                    android.os.Message msg = android.os.Message.obtain(this.clientHandler,
                            UI_MSG_HIDE_SCREEN_SHOT, 0, 0);
                    clientHandler.sendMessageDelayed(msg, hide_time);
                }
            } else {
                if(progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }

            setCanPaint(true);
        }
    }

    private synchronized void hideScreenShot() {
        Log.i(TAG, "doHideScreenShot");
        if(backgroudView != null) {
            backgroudView.setVisibility(View.INVISIBLE);
        }
        if(progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 用于处理消息队列的Handler
     */
    private static class MWebChromeClientHandler extends Handler {
        public MWebChromeClientHandler(){
            super();
        }
    }

}
