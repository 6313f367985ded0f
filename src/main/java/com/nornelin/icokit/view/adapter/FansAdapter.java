/*
 * Binds follower or followee Relation rows with nickname, signature, avatar and a follow-status
 * button, whose image depends on the relationship code when the list belongs to the signed-in
 * user. Taps on the button and on the avatar go to the adapter's child-click callback, and
 * updateItem rebinds a single row.
 */
package com.nornelin.icokit.view.adapter;

import android.widget.ImageView;

import com.nornelin.icokit.R;
import com.nornelin.icokit.model.bean.Relation;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selbeno.loopinkit.model.dao.UserDao;

import java.util.List;

public class FansAdapter extends BaseQuickAdapter<Relation> {
    /**
     * Set once by the constructor; when false, the button keeps whatever background the layout or
     * a recycled row gave it.
     */
    private boolean isCurrentUser;

    public FansAdapter(List<Relation> datas, boolean isCurrentUser) {
        super(R.layout.loopin_item_fans, datas);
        this.isCurrentUser = isCurrentUser;
    }

    @Override
    protected void convert(BaseViewHolder helper, Relation item) {
        // Hides the follow button on the row for the signed-in user and shows it on the others,
        // so a recycled view does not keep it hidden.
        if (item.getUid().equals(UserDao.getInstance().getUser().getUid())){
            helper.setVisible(R.id.loopin_iv_fans_ship,false);
        }else {
            helper.setVisible(R.id.loopin_iv_fans_ship,true);
        }
        if (isCurrentUser){
            // Only "0" (follow image) and "2" (two-way image) change the background; any other
            // code leaves it as it was.
            if (item.getRelationship().equals("0")){
                helper.getView(R.id.loopin_iv_fans_ship).setBackgroundResource(R.drawable.loopin_follow);
            }else if (item.getRelationship().equals("2")){
                helper.getView(R.id.loopin_iv_fans_ship).setBackgroundResource(R.drawable.loopin_duplexing);
            }
        }
        helper.setText(R.id.loopin_tv_user_name, item.getNickname())
                .setText(R.id.loopin_tv_user_signature, item.getSignature());
        Glide.with(mContext).load(item.getAvatar()).dontAnimate().placeholder(R.drawable.loopin_def_portrait)
                .into((ImageView) helper.getView(R.id.loopin_riv_fans_head));

        // Registers both views for child clicks, so the host can tell a button tap from an avatar
        // tap by view id.
        helper.addOnClickListener(R.id.loopin_iv_fans_ship)
                .addOnClickListener(R.id.loopin_riv_fans_head);
    }

    /**
     * Rebinds only this row, with relation as payload; the list entry is not replaced here, so the
     * caller updates the Relation in the list first.
     */
    public void updateItem(int position, Relation relation) {
        notifyItemChanged(position, relation);
    }
}
