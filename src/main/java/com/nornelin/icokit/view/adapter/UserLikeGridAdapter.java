/*
 * Binds each Relation to a grid cell: it loads the avatar into the round image with a placeholder,
 * registers the avatar as a child click target for the adapter's item-child click listener, shows
 * the like-count badge only when the count is above one, and sets the nickname.
 */
package com.nornelin.icokit.view.adapter;

import android.view.View;

import com.nornelin.icokit.R;
import com.nornelin.icokit.model.bean.Relation;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selbeno.loopinkit.widget.RoundedImageView;

import java.util.List;

public class UserLikeGridAdapter extends BaseQuickAdapter<Relation> {
    public UserLikeGridAdapter(List<Relation> data) {
        super(R.layout.loopin_grid_item_like, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Relation item) {
        Glide.with(mContext)
                .load(item.getAvatar())
                .dontAnimate()
                .placeholder(R.drawable.loopin_def_portrait)
                .into((RoundedImageView) helper.getView(R.id.loopin_riv_user_head));
        helper.addOnClickListener(R.id.loopin_riv_user_head);
        // The count arrives as a string, and Integer.valueOf throws NumberFormatException unless
        // it is a decimal integer; "3" shows the badge with "3", while "1" or "0" hides it. Both
        // branches set visibility because recycled cells keep the previous item's state.
        if (Integer.valueOf(item.getLike_num()) > 1) {
            helper.getView(R.id.loopin_tv_like_num).setVisibility(View.VISIBLE);
            helper.setText(R.id.loopin_tv_like_num, item.getLike_num());
        } else {
            helper.getView(R.id.loopin_tv_like_num).setVisibility(View.GONE);
        }
        helper.setText(R.id.loopin_tv_user_name, item.getNickname());
    }
}
