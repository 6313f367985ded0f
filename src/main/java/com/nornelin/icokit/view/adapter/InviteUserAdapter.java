/*
 * Binds Relation rows that each carry a checkbox for picking users to invite. A checkbox change
 * writes the tick into the matching Relation's select flag and posts that Relation on RxBus, so
 * another component can track the selection; avatar taps go to the child-click callback.
 */
package com.nornelin.icokit.view.adapter;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.nornelin.icokit.R;
import com.nornelin.icokit.model.bean.Relation;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selbeno.loopinkit.utils.RxBus;
import com.selbeno.loopinkit.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class InviteUserAdapter extends BaseQuickAdapter<Relation> {
    private List<Relation> selectList = new ArrayList<>();
    /**
     * The same list the constructor passed to the base adapter; the checkbox listener looks items
     * up in it by position.
     */
    private List<Relation> mList;
    public InviteUserAdapter(List<Relation> datas) {
        super(R.layout.loopin_item_invite, datas);
        mList = datas;
    }

    @Override
    protected void convert(BaseViewHolder helper,  Relation item) {
        // The listener keeps this bind-time position, so after items are inserted or removed the
        // rows must be rebound for each checkbox to target the right entry.
        final int position = helper.getLayoutPosition();
        helper.setText(R.id.loopin_tv_user_name,item.getNickname());
        CheckBox cb = (CheckBox)helper.getView(R.id.loopin_cb_invite);
        // The old listener is dropped before the item's checked state is restored, so a reused row
        // shows this item's tick and reports no change for the item it showed before.
        cb.setOnCheckedChangeListener(null);
        cb.setChecked(item.isSelect());
        cb.setOnCheckedChangeListener(new MyCheckBoxListener(position));
        Glide.with(mContext).load(item.getAvatar()).dontAnimate().placeholder(R.drawable.loopin_def_portrait)
                .into((RoundedImageView) helper.getView(R.id.loopin_riv_user_head));
        helper.addOnClickListener(R.id.loopin_riv_user_head);
    }
    class MyCheckBoxListener implements CheckBox.OnCheckedChangeListener{
        private int pos;
        public MyCheckBoxListener(int position){
            pos = position;
        }
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked){
                mList.get(pos).setIsSelect(true);
            }else{
                mList.get(pos).setIsSelect(false);
            }
            // Posts the same Relation object after its flag changes, whether it was ticked or
            // unticked.
            RxBus.getInstance().post(mList.get(pos));
        }
    }
}
