/*
 * Dialog base class carrying a requestId, display text, a context and an opaque user-data object
 * for subclasses. The update overloads here only record the new requestId, and update(String) does
 * nothing; subclasses such as LProgressDialog override them to use the message. initBaseDialog is
 * a static helper for any dialog: it inflates a layout, centers the window, takes the width from a
 * dimension, and sets the height to wrap content or a given dimension.
 */
package com.selbeno.loopinkit.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.selbeno.loopinkit.R;

public class BaseDialog extends Dialog {

    protected int requestId = -1;
    protected String showText = "";
    protected Context context;
    protected Object userdata;

    protected BaseDialog(Context context, int theme, int requestId) {
        super(context, theme);
        this.context = context;
        this.requestId = requestId;
    }

    protected BaseDialog(Context context, int requestId) {
        // Delegates with the R.style.Dialog theme.
        this(context, R.style.Dialog, requestId);
        this.context = context;
        this.requestId = requestId;
    }

    public int getRequestId() {
        return requestId;
    }

    public Object getUserdata() {
        return userdata;
    }

    public void setUserdata(Object userdata) {
        this.userdata = userdata;
    }

    public void update(String msg) {

    }

    public void update(int msgId, int requestId) {
        this.requestId = requestId;
    }

    public void update(String msg, int requestId) {
        this.requestId = requestId;
    }

    public void update(int msgId, int requestId, String description) {
        this.requestId = requestId;
    }

    public void update(String msg, int requestId, String description) {
        this.requestId = requestId;

    }

    /**
     * 初始化Dialog
     */
    public static View initBaseDialog(Dialog dialog, Context context, int layoutId, int heightId, int showStatus) {

        // Inflated with no parent, so the size comes from the window attributes set below.
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        dialog.setContentView(view);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        dialogWindow.setGravity(Gravity.CENTER); // 设置dialog的位置居中
        lp.width = (int) context.getResources().getDimension(R.dimen.progress_dialog_width);
        // A showStatus of 0 wraps the content height, and any other value uses the heightId
        // dimension in pixels; for example, 1 with a 200dp dimension gives that height converted
        // to pixels.
        if (showStatus == 0) {
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        } else {
            lp.height = (int) context.getResources().getDimension(heightId);
        }
        dialogWindow.setAttributes(lp);

        return view;
    }
}
