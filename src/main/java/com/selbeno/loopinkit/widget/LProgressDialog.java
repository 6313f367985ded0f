/*
 * Waiting dialog whose theme and layout are resolved by name at runtime, with the layout set in
 * onCreate rather than in the constructor. update(msg, requestId) records both the new id and the
 * message in showText.
 */
package com.selbeno.loopinkit.widget;

import android.content.Context;
import android.os.Bundle;

import com.selbeno.loopinkit.utils.ResourceUtils;

/*
* 加载框
*/
public class LProgressDialog extends BaseDialog {
    private LProgressDialog progressDialog;
    private static volatile LProgressDialog defaultProgressDailog;
    private Context mContext;

    public LProgressDialog(Context context, int requestId) {
        super(context, ResourceUtils.getStyleId(context, "CustomDialog"), requestId);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = mContext.getResources().getIdentifier("loopin_waiting_progress", "layout", mContext.getPackageName());
        setContentView(layoutId);
    }


    @Override
    public void update(String msg, int requestId) {
        super.update(msg, requestId);
        showText = msg;
    }
}
