/*
 * Shows guild search results, one row per guild with a logo, guild name, game name, an ID label
 * and a member count. Rows are capped at three unless showType is TYPE_ALL. updateDataChanged
 * swaps the list by reference and redraws, and the count stays zero until it is first called.
 * onCreateViewHolder always builds the item holder, which lets onBindViewHolder cast every holder
 * to ItemViewHolder. Taps pass the holder's layout position at click time to the listener.
 */
package com.nornelin.icokit.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nornelin.icokit.R;
import com.nornelin.icokit.model.bean.DiscoverySearch;
import com.bumptech.glide.Glide;
import com.selbeno.loopinkit.widget.RoundedImageView;

import java.util.List;

public class SearchGuildAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_MORE = 2;
    /**
     * Any showType other than TYPE_ALL, TYPE_MORE included, keeps the cap of three rows.
     */
    public static final int TYPE_ALL = 3;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    private List<DiscoverySearch.GuildList> mDatas;
    private Context mContext;
    private onItemClickListener mOnItemClickListener;
    private int showType;

    public SearchGuildAdapter(Context context, int showType) {
        mContext = context;
        this.showType = showType;
    }

    public void updateDataChanged(List<DiscoverySearch.GuildList> listData) {
        // The list is kept by reference, so later changes the caller makes to it appear on the
        // next redraw.
        mDatas = listData;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(onItemClickListener onItemClickListener){
        mOnItemClickListener = onItemClickListener;
    }

    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.loopin_item_search_guild, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row gets an item holder whatever viewType says, which matches the unconditional
        // cast in onBindViewHolder.
        return onCreateItemViewHolder(parent, viewType);
    }

    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.loopin_footer_view, parent, false);
        return new FootViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // A click handler is attached only when a listener was set before this bind.
            if (mOnItemClickListener != null) {
                itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reading the position at click time follows the row's current place in
                        // the layout.
                        int pos = holder.getLayoutPosition();
                        mOnItemClickListener.onItemClick(holder.itemView, pos);
                    }
                });
            }
            Glide.with(mContext).load(mDatas.get(position).getLogo()).dontAnimate().placeholder(R.color.gray100)
                    .into(itemViewHolder.rivGuildHead);

            itemViewHolder.tvGuildName.setText(mDatas.get(position).getName());
            itemViewHolder.tvGameName.setText(mDatas.get(position).getGame_name());
            // The group id is wrapped for display; for example, id 1024 shows "( ID: 1024 )".
            itemViewHolder.tvGuildID.setText("( ID: " + mDatas.get(position).getGroup_id() + " )");
            itemViewHolder.tvFansCount.setText(mDatas.get(position).getMember_num());
    }

    // At most three items are shown unless the full list is requested
    @Override
    public int getItemCount() {
        if (mDatas == null || mDatas.size() == 0 ) {
            return 0;
        } else {
            // Fewer than three results are shown in full; for example, two results give 2 rows
            // whatever showType is.
            if (mDatas.size() > 0 && mDatas.size() < 3) {
                return mDatas.size();
            } else {
                // Example: four results show 3 rows unless showType is TYPE_ALL, then all 4.
                return showType == TYPE_ALL ? mDatas.size() : 3;
            }
        }
    }

    /**
     * Holds the five views one row binds, looked up once when the row is inflated.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView rivGuildHead;
        TextView tvGuildName, tvGuildID, tvGameName, tvFansCount;

        public ItemViewHolder(View view) {
            super(view);

            rivGuildHead = (RoundedImageView) view.findViewById(R.id.loopin_iv_guild_head);
            tvGuildName = (TextView) view.findViewById(R.id.loopin_tv_search_guild_name);
            tvGuildID = (TextView) view.findViewById(R.id.loopin_tv_guild_id);
            tvGameName = (TextView) view.findViewById(R.id.loopin_tv_guild_game);
            tvFansCount = (TextView) view.findViewById(R.id.loopin_tv_guild_fans);
        }
    }

    public class FootViewHolder extends RecyclerView.ViewHolder {

        public FootViewHolder(View view) {
            super(view);
        }
    }

    public interface onItemClickListener {
        void onItemClick(View view, int position);
    }
}
