/*
 * Shows game search results as rows with a logo and a name, capped at three rows unless the
 * adapter was built with showType TYPE_ALL. Results arrive through updateDataChanged, which swaps
 * the list by reference and redraws; until then the count is zero. Only getItemCount applies the
 * cap, so binding never sees a position past it. A tap reports the holder's current layout
 * position to the listener set through setOnItemClickLitener.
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

public class SearchGameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Any showType other than TYPE_ALL, TYPE_MORE included, keeps the three-row cap.
     */
    public static final int TYPE_MORE = 2;
    public static final int TYPE_ALL = 3;
    private List<DiscoverySearch.GameList> mDatas;
    private Context mContext;
    private onItemClickListener mOnItemClickListener;
    private int mType;
    private int showType;

    public SearchGameAdapter(Context context, int showType) {
        mContext = context;
        this.showType = showType;
    }

    public void updateDataChanged(List<DiscoverySearch.GameList> listData) {
        this.mDatas = listData;
        notifyDataSetChanged();
    }

    public void setOnItemClickLitener(onItemClickListener onItemClickListener){
        mOnItemClickListener = onItemClickListener;
    }

    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.loopin_item_game_member, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // A click handler is attached only if a listener was set before this row was bound.
        if (mOnItemClickListener != null) {
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, pos);
                }
            });
        }
        // dontAnimate is not called here, so the image library runs its default transition when
        // the logo arrives.
        Glide.with(mContext).load(mDatas.get(position).getLogo()).placeholder(R.color.gray100)
                .into(itemViewHolder.rivGameHead);

        itemViewHolder.tvGameName.setText(mDatas.get(position).getName());
    }

    // At most three items are shown unless the full list is requested
    @Override
    public int getItemCount() {
        // Example: five results give 3 rows unless showType is TYPE_ALL, then 5; two results give 2
        // either way.
        if (mDatas == null || mDatas.size() == 0 ) {
            return 0;
        } else {
            // Fewer than three results are shown in full whatever showType is; for example, two
            // results give 2 rows.
            if (mDatas.size() > 0 && mDatas.size() < 3) {
                return mDatas.size();
            } else {
                return showType == TYPE_ALL ? mDatas.size() : 3;
            }
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView rivGameHead;
        TextView tvGameName;

        public ItemViewHolder(View view) {
            super(view);

            rivGameHead = (RoundedImageView) view.findViewById(R.id.loopin_iv_game_head);
            tvGameName = (TextView) view.findViewById(R.id.loopin_tv_search_name);
        }
    }

    public interface onItemClickListener {
        void onItemClick(View view, int position);
    }
}
