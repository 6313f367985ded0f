/*
 * Renders a list of guild groups as cards, each with a logo, a background image, a name and a
 * member count, all read from the list passed to the constructor. The list is held by reference,
 * so changes the caller makes to it show up on the next bind. When the adapter is built for the
 * current user, each card shows a "more" icon that opens a dialog with one menu entry carrying
 * that guild's id; for other users the icon is hidden. Row taps go to the listener set through
 * setOnItemClickLitener.
 */
package com.nornelin.icokit.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornelin.icokit.R;
import com.nornelin.icokit.model.bean.MenuBean;
import com.nornelin.icokit.model.bean.UserGameInfo;
import com.nornelin.icokit.view.widget.NormalDialog;
import com.bumptech.glide.Glide;
import com.selbeno.loopinkit.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class MyGuildAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<UserGameInfo.UserGroup> mList;
    private onItemClickListener mOnItemClickListener;
    /**
     * Fixed at construction; every bind reads it to decide whether the "more" icon is shown.
     */
    private boolean isCurrentUser;

    public MyGuildAdapter(Context context, List<UserGameInfo.UserGroup> list, boolean isCurrentUser) {
        mContext = context;
        mList = list;
        this.isCurrentUser = isCurrentUser;
    }

    public void setOnItemClickLitener(onItemClickListener onItemClickListener){
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Only one layout is used, so viewType is ignored.
     */
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.loopin_item_my_guild, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // The gray placeholder fills the image until the load finishes, and dontAnimate turns off
        // the crossfade when the image arrives.
        Glide.with(mContext).load(mList.get(position).getLogo()).dontAnimate().placeholder(R.color.gray100)
                .into(itemViewHolder.rivGuildHead);

        Glide.with(mContext).load(mList.get(position).getBackground_img()).dontAnimate().placeholder(R.color.gray100)
                .into(itemViewHolder.ivGuildBackgroud);

        itemViewHolder.tvGuildName.setText(mList.get(position).getName());
        itemViewHolder.tvFansCount.setText(mList.get(position).getMember_num());

        // Both branches set visibility because holders are recycled: a view last bound as hidden
        // has to be made visible again, and the other way round.
        if (!isCurrentUser){
            itemViewHolder.ivGuildMore.setVisibility(View.GONE);
        } else {
            itemViewHolder.ivGuildMore.setVisibility(View.VISIBLE);
        }

        itemViewHolder.ivGuildMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NormalDialog normalDialog = new NormalDialog(mContext);
                List<MenuBean> list = new ArrayList<>();
                // Concatenating with an empty string turns the id into text for MenuBean, for
                // example id 42 becomes "42".
                list.add(new MenuBean("TOP_GUILD", mList.get(position).getId() + ""));
                normalDialog.addItems(list);
                normalDialog.show();
            }
        });

        itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the row is tapped, so it follows the row's place in
                // the current layout rather than the value captured at bind time.
                int pos = holder.getLayoutPosition();
                // The listener must be set before any row is tapped.
                mOnItemClickListener.onItemClick(holder.itemView, pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so binding never reads from it.
        return mList == null ? 0 : mList.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView rivGuildHead;
        ImageView ivGuildBackgroud, ivGuildMore;
        TextView tvGuildName, tvFansCount;

        public ItemViewHolder(View view) {
            super(view);

            rivGuildHead = (RoundedImageView) view.findViewById(R.id.loopin_iv_guild_head);
            ivGuildBackgroud = (ImageView) view.findViewById(R.id.loopin_iv_guild_bg);
            ivGuildMore = (ImageView) view.findViewById(R.id.loopin_iv_guild_more);
            tvGuildName = (TextView) view.findViewById(R.id.loopin_tv_guild_name);
            tvFansCount = (TextView) view.findViewById(R.id.loopin_tv_guild_num);
        }
    }

    public interface onItemClickListener {
        void onItemClick(View view, int position);
    }
}
