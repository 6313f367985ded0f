/*
 * Binds user search results for inviting. Each row shows an avatar, a nickname and either an
 * invite button or an "invited" label, chosen by the item's invite flag. Clicks on the button and
 * on the avatar are registered with BaseQuickAdapter, which routes them to its child-click
 * listener. updateItem asks for one row to be rebound.
 */
package com.nornelin.icokit.view.adapter;

import android.view.View;

import com.nornelin.icokit.R;
import com.nornelin.icokit.model.bean.DiscoverySearch;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selbeno.loopinkit.widget.RoundedImageView;

import java.util.List;

public class SearchUserAdapter extends BaseQuickAdapter<DiscoverySearch.UserList> {
    public SearchUserAdapter(List<DiscoverySearch.UserList> list) {
        super(R.layout.loopin_item_member, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, DiscoverySearch.UserList item) {
        // Both views are set on every bind because rows are reused, so one item's invited state
        // would otherwise carry over to another.
        if (item.isInvite()) {
            helper.getView(R.id.loopin_btn_invite_user).setVisibility(View.GONE);
            helper.getView(R.id.loopin_tv_invited).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.loopin_btn_invite_user).setVisibility(View.VISIBLE);
            helper.getView(R.id.loopin_tv_invited).setVisibility(View.GONE);
        }

        Glide.with(mContext).load(item.getAvatar()).dontAnimate().placeholder(R.drawable.loopin_def_portrait)
                .into((RoundedImageView)helper.getView(R.id.loopin_iv_member_head));
        helper.setText(R.id.loopin_tv_search_name, item.getNickname())
                .addOnClickListener(R.id.loopin_btn_invite_user)
                .addOnClickListener(R.id.loopin_iv_member_head);
    }

    /**
     * Rebinding reads the item at that position from the adapter's list, so that entry should
     * already hold the new invite state.
     */
    public void updateItem(int position, DiscoverySearch.UserList item) {
        notifyItemChanged(position, item);
    }
}
