/*
 * Binds the user's games to rows with logo, name, guild count and a like badge whose count is
 * capped at 99.
 */
package com.nornelin.icokit.view.adapter;

import android.view.View;

import com.nornelin.icokit.R;
import com.nornelin.icokit.model.bean.User;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selbeno.loopinkit.widget.RoundedImageView;

import java.util.List;

public class MyGameAdapter extends BaseQuickAdapter<User.UserGame> {
    public MyGameAdapter(List<User.UserGame> list) {
        super(R.layout.loopin_item_circle_game, list);
    }


    @Override
    protected void convert(BaseViewHolder helper, User.UserGame item) {
        // A gray color fills the logo view while Glide loads the image.
        Glide.with(mContext).load(item.getLogo()).dontAnimate().placeholder(R.color.gray100)
                .into((RoundedImageView) helper.getView(R.id.loopin_iv_my_game_head));
        helper.setText(R.id.loopin_tv_my_game_name,item.getName())
                .setText(R.id.loopin_tv_game_guild_num,item.getGroup_num());
        // like_num is text parsed to an int, so a non-numeric value throws NumberFormatException;
        // zero or below hides the badge.
        if (Integer.valueOf(item.getLike_num())>0){
            helper.getView(R.id.loopin_ll_my_game_heart).setVisibility(View.VISIBLE);
        }else{
            helper.getView(R.id.loopin_ll_my_game_heart).setVisibility(View.GONE);
        }
        // Counts of 99 and above display as "99", so "150" shows "99" and "42" shows "42"; the
        // text is set even when the badge is hidden.
        if (Integer.valueOf(item.getLike_num())>=99){
            helper.setText(R.id.loopin_tv_game_heart,"99");
        }else {
            helper.setText(R.id.loopin_tv_game_heart,item.getLike_num());
        }

    }
}
