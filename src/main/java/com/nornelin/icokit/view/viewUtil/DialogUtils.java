/*
 * Helpers that build, show and dismiss Android dialogs, plus a lazily created shared instance.
 * initBaseDialog inflates a layout into a dialog the caller owns, centers the window and sizes it
 * from dimension resources. It returns the inflated view so the caller can find and wire its
 * children.
 */
package com.nornelin.icokit.view.viewUtil;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.nornelin.icokit.R;

public class DialogUtils {
    /**
     * 单例
     */
    private static DialogUtils dialogUtils;
    private final int REQ_LOADING_DIALOG = 10001;

    /**
     * 获取单例
     */
    public static DialogUtils getInstance() {
        // Created on the first call; every later call returns that same object.
        if (dialogUtils == null) {
            dialogUtils = new DialogUtils();
        }
        return dialogUtils;
    }

    /**
     * 启动progressDialog
     */
    public static Dialog ProgressDialog(Context context, String message) {
        // Shown at once and cancelable with the back key, so callers keep the returned dialog in
        // order to close it later.
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(true);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * 取消dialog
     */
    public static void cancelDialog(Dialog dialog) {
        // Null is accepted and ignored; a non-null dialog is dismissed and then cancelled.
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
        }
    }

    public static View initBaseDialog(Dialog dialog, Context context, int layoutId, int heightId, int isHeight) {
        // Inflated without a parent, so the layout root's own size attributes do not apply and the
        // window size set below decides.
        View dialogView = LayoutInflater.from(context).inflate(layoutId, null);
        dialog.setContentView(dialogView);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = (int) (context.getResources().getDimension(R.dimen.photo_dialog_width));
        // An isHeight of 0 means wrap the content and heightId is ignored; any other value reads
        // heightId as a dimension resource. Width always comes from photo_dialog_width.
        if (isHeight == 0)
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        else
            lp.height = (int) (context.getResources().getDimension(heightId));
        dialogWindow.setAttributes(lp);
        return dialogView;
    }

}
