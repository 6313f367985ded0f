/*
 * Shared helper that shows toasts through one reused Toast object and drops repeat calls made in
 * quick succession. After a toast is shown, isShow stays false until a message posted to mHandler
 * resets it, so any further show call handled before that message runs is ignored. The four show
 * methods differ only in taking text or a string resource, and in the length used when the Toast
 * is first created.
 */
package com.selbeno.loopinkit.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class ToastUtil {

    private static final int MSG_SET_SHOW_TOAST = 1005;
    /**
     * The context passed on the first getInstance call is kept from then on; contexts passed later
     * are ignored.
     */
    private Context mContext;
    private String mMsg = "";
    /**
     * True when the next show call may display. It is cleared after each display and set again by
     * the handler.
     */
    private boolean isShow = true;

    private static ToastUtil toastUtil;
    private static volatile ToastUtil defaultToastUtil;
    private Toast toast = null;

    public static ToastUtil getInstance(Context ctx) {
        if (toastUtil == null) {
            toastUtil = new ToastUtil(ctx);
        }
        return toastUtil;
    }

    private ToastUtil(Context context) {
        mContext = context;
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_SHOW_TOAST: {
                    isShow = true;
                    mMsg = "";
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Toast提示,长时间显示
     *
     * @param msg 需要显示的消息
     */
    public void showToast(String msg) {

        if (!msg.equals(mMsg)) {
            if (isShow) {
                // The reset is posted only when a toast is about to be shown. For example, calls
                // for "a" then "b" in one turn of the handler's thread post one reset and show
                // only "a".
                mHandler.sendEmptyMessageDelayed(MSG_SET_SHOW_TOAST, 1);
            }
        } else {
            return;
        }

        if (isShow) {
            // The first Toast created is reused from then on; later calls only replace its text.
            if (toast == null) {
                toast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
            } else {
                toast.setText(msg);
            }
            toast.show();
            isShow = false;
        }
    }

    /**
     * Toast提示,长时间显示
     *
     * @param stringId 需要显示的消息 String ID
     */
    public void showToast(int stringId) {
        // The resource is resolved with the stored context, then the same show logic runs.
        String msg = mContext.getResources().getString(stringId);

        if (!msg.equals(mMsg)) {
            if (isShow) {
                mHandler.sendEmptyMessageDelayed(MSG_SET_SHOW_TOAST, 1);
            }
        } else {
            return;
        }
        if (isShow) {
            if (toast == null) {
                toast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
            } else {
                toast.setText(msg);
            }
            toast.show();
            isShow = false;
        }
    }

    public void showToastShort(String msg) {

        if (!msg.equals(mMsg)) {
            if (isShow) {
                // A zero delay still waits for the next turn of the looper, so the effect matches
                // the long variants.
                mHandler.sendEmptyMessageDelayed(MSG_SET_SHOW_TOAST, 0);
            }
        } else {
            return;
        }

        if (isShow) {
            if (toast == null) {
                toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
            } else {
                toast.setText(msg);
            }
            toast.show();
            isShow = false;
        }
    }

    public void showToastShort(int stringId) {
        String msg = mContext.getResources().getString(stringId);

        if (!msg.equals(mMsg)) {
            if (isShow) {
                mHandler.sendEmptyMessageDelayed(MSG_SET_SHOW_TOAST, 0);
            }
        } else {
            return;
        }
        if (isShow) {
            if (toast == null) {
                toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
            } else {
                toast.setText(msg);
            }
            toast.show();
            isShow = false;
        }
    }

}
