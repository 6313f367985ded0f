/*
 * Binds guild Member rows with nickname, like count, avatar and an authority badge, and lets
 * callers refresh one row through updateItem after changing that member.
 */
package com.nornelin.icokit.view.adapter;

import android.widget.ImageView;

import com.nornelin.icokit.R;
import com.nornelin.icokit.model.bean.Member;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class GuildMemberAdapter extends BaseQuickAdapter<Member> {

    public GuildMemberAdapter(List<Member> datas) {
        super(R.layout.loopin_item_guild_member, datas);

    }

    @Override
    protected void convert(BaseViewHolder helper, Member item) {
        // The like count is passed to setText as the bean returns it, with no formatting.
        helper.setText(R.id.loopin_tv_member_name,item.getNickname())
                .setText(R.id.loopin_tv_member_like,item.getLike_num());
        Glide.with(mContext).load(item.getAvatar()).dontAnimate().placeholder(R.drawable.loopin_def_portrait)
                .into((ImageView)helper.getView(R.id.loopin_riv_member_head));
        // Authority "20" marks the chairman badge and "10" the manager badge; other values clear it.
        if (item.getAuthority().equals("20")){
            helper.getView(R.id.loopin_iv_authority).setBackgroundResource(R.drawable.loopin_chairman);
        }else if (item.getAuthority().equals("10")){
            helper.getView(R.id.loopin_iv_authority).setBackgroundResource(R.drawable.loopin_manager);
        }else {
            helper.getView(R.id.loopin_iv_authority).setBackgroundResource(0);
        }
    }

    /**
     * Rebinds only this row, with member as payload; the list entry itself is left alone, so the
     * caller changes it beforehand.
     */
    public void updateItem(int position, Member member) {
        notifyItemChanged(position, member);
    }
}
