/*
 * Binds each Apply to the loopin_item_apply row layout on top of BaseQuickAdapter. convert sets
 * the controls from the status string, loads the avatar with Glide, and fills nickname, message
 * and time. It registers child clicks for the agree and reject buttons and the avatar, which the
 * host receives through the adapter's child-click callback. updateItem redraws one row after its
 * status has changed.
 */
package com.nornelin.icokit.presenter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.nornelin.icokit.R;
import com.nornelin.icokit.model.bean.Apply;
import com.nornelin.icokit.utils.Utils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ApplyAdapter extends BaseQuickAdapter<Apply> {

    public ApplyAdapter(List<Apply> models){
        super(R.layout.loopin_item_apply,models);
    }
    @Override
    protected void convert(BaseViewHolder helper, Apply item) {
        Button mBtnAgree=helper.getView(R.id.apply_btn_agree);
        Button mBtnReject=helper.getView(R.id.apply_btn_reject);

//        0 待处理 1同意加入 2拒绝加入
        if(item.getStatus().equals("0")){
            // Pending: both action buttons are shown and the result text is hidden. Each branch
            // sets every view because rows are recycled. A status other than "0", "1" or "2"
            // matches no branch and leaves the visibility from the row's previous binding.
            mBtnAgree.setVisibility(View.VISIBLE);
            mBtnReject.setVisibility(View.VISIBLE);
            helper.getView(R.id.apply_tv_result).setVisibility(View.GONE);
        }else if(item.getStatus().equals("1")){
            mBtnAgree.setVisibility(View.GONE);
            mBtnReject.setVisibility(View.GONE);
            helper.setVisible(R.id.apply_tv_result,true);
            helper.setText(R.id.apply_tv_result,mContext.getString(R.string.loopin_select_country_hint));
        }else if(item.getStatus().equals("2")){
            mBtnAgree.setVisibility(View.GONE);
            mBtnReject.setVisibility(View.GONE);
            helper.setVisible(R.id.apply_tv_result,true);
            helper.setText(R.id.apply_tv_result,mContext.getString(R.string.ico_date_select));
        }


        // dontAnimate skips Glide's fade-in, and the placeholder drawable is shown while the
        // avatar loads.
        Glide.with(mContext)
                .load(item.getAvatar())
                .dontAnimate()
                .placeholder(com.selbeno.zgbyth.R.drawable.loopin_duplexing)
                .into((ImageView) helper.getView(R.id.apply_item_icon));

        helper.setText(R.id.apply_item_nickname,item.getNickname())
                .setText(R.id.apply_item_reason,item.getMessage())
                .setText(R.id.apply_tv_time, Utils.getDateFromSeconds(item.getCtime(),1));


        helper.addOnClickListener(R.id.apply_btn_agree)
                .addOnClickListener(R.id.apply_btn_reject)
                .addOnClickListener(R.id.apply_item_icon);
    }

    public void updateItem(int position,Apply apply){
        // Rebinds only the row at position and passes the Apply as the change payload; the row
        // shows whatever the adapter's list holds at that index.
        notifyItemChanged(position,apply);
    }

}
