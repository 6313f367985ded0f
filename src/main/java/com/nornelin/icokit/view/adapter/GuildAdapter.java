/*
 * Binds recommended guild entries to rows showing name, member count and logo, with a default
 * portrait shown until Glide loads the logo.
 */
package com.nornelin.icokit.view.adapter;

import com.nornelin.icokit.R;
import com.nornelin.icokit.model.bean.RecommendList;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selbeno.loopinkit.widget.RoundedImageView;

import java.util.List;

public class GuildAdapter extends BaseQuickAdapter<RecommendList.GroupList> {
    private List<RecommendList.GroupList> mDatas;

    public GuildAdapter(List<RecommendList.GroupList> datas) {
        super(R.layout.loopin_item_guild, datas);

    }

    @Override
    protected void convert(BaseViewHolder helper, RecommendList.GroupList item) {
        helper.setText(R.id.loopin_tv_guild_name,item.getName())
                .setText(R.id.loopin_tv_guild_fans,item.getMember_num());
        // dontAnimate skips Glide's fade-in, and the target is cast to RoundedImageView, so the
        // layout's logo view must be of that type.
        Glide.with(mContext).load(item.getLogo()).dontAnimate().placeholder(R.drawable.loopin_def_portrait)
                .into((RoundedImageView)helper.getView(R.id.loopin_iv_guild_head));
    }
}
