/*
 * Centered popup that lists bank names and reports the chosen one through IBankSelectListener. The
 * constructor stores the list and listener, records itself in a static field, and builds the view.
 * The layout and list are looked up by name at runtime, and the adapter is fed the same list that
 * click positions index. showPop dims the host activity window to 0.4 alpha before showing.
 * dismiss restores full alpha and notifies the listener, so a selection fires selectBank and then
 * bankDismiss.
 */
package com.selbeno.loopinkit.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.selbeno.loopinkit.R;
import com.selbeno.loopinkit.view.adapter.BankListAdapter;
import com.selbeno.loopinkit.view.interfaces.IBankSelectListener;

import java.util.List;

public class BankListPopupWindow extends PopupWindow implements OnClickListener {

    private BankListAdapter mBankListAdapter;

    private Activity mContext;

    /**
     * Last constructed instance; each new constructor call overwrites it.
     */
    public static BankListPopupWindow bankListPopupWindow;

    private View mView;

    private ListView lv_content;

    private IBankSelectListener mIBankSelectListener;

    private List<String> mBankList;

    public BankListPopupWindow (Activity context, List<String> bankList, IBankSelectListener listener) {
        this.mContext = context;
        this.mBankList = bankList;
        this.mIBankSelectListener = listener;
        bankListPopupWindow = this;
        initView();
    }

    private void initView() {
        // Resources are resolved by name with getIdentifier, which returns 0 if the name is absent
        // from the host package.
        int layoutId = mContext.getResources().getIdentifier("loopin_popup_chose_bank", "layout", mContext.getPackageName());
        mView = LayoutInflater.from(mContext).inflate(layoutId, null);
        // 设置弹出窗体的View
        this.setContentView(mView);
        // 设置弹出窗体的宽
        this.setWidth((int) mContext.getResources().getDimension(R.dimen.dialog_width));
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可获取焦点
        this.setFocusable(true);
        this.setOutsideTouchable(false);
        // 刷新状态
        this.update();
        int lvId = mContext.getResources().getIdentifier("loopin_lv_bank_list", "id", mContext.getPackageName());
        lv_content = (ListView) mView.findViewById(lvId);
        lv_content.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mIBankSelectListener != null) {
                    // Position indexes mBankList directly, so the adapter must show the list in
                    // the same order. When no listener was given, a click does nothing, not even
                    // dismiss.
                    mIBankSelectListener.selectBank(mBankList.get(position));
                    dismiss();
                }
            }
        });
        mBankListAdapter = new BankListAdapter(mContext);
        lv_content.setAdapter(mBankListAdapter);
        mBankListAdapter.notifyDataChanged(mBankList);
    }

    public Handler getHandler() {
        if (mHandler == null)
            mHandler = new Handler();
        return mHandler;
    }

    public void showPop(View v) {
        if (!isShowing()) {
            // The window attributes object is changed in place and reapplied; a popup that is
            // already showing is skipped, so the dim is not applied twice.
            final WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
            lp.alpha = 0.4f;
            mContext.getWindow().setAttributes(lp);
            this.showAtLocation(v, Gravity.CENTER, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    /**
     * A message whose what is 1 dismisses the popup, and other codes are ignored; the handler is
     * created during construction on the constructing thread's Looper.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    dismiss();
                    break;
            }
        }
    };

    @Override
    public void dismiss() {
        // Every path that calls this method notifies the listener and restores the activity
        // window's alpha from 0.4 back to 1.
        super.dismiss();
        if (null != mIBankSelectListener) {
            mIBankSelectListener.bankDismiss();
        }
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = 1.0f;
        mContext.getWindow().setAttributes(lp);
    }
}
