/*
 * Shows user search results as rows with an avatar and a nickname, capped at three rows unless
 * showType is TYPE_ALL. The list arrives through updateDataChanged, which replaces it by reference
 * and redraws; the count stays zero until then. Taps pass the holder's layout position at tap time
 * to the listener set through setOnItemClickLitener.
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

public class SearchMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_MORE = 2;
    /**
     * Any showType other than TYPE_ALL, TYPE_MORE included, keeps the three-row cap.
     */
    public static final int TYPE_ALL = 3;
    private List<DiscoverySearch.UserList> mDatas;
    private Context mContext;
    private onItemClickListener mOnItemClickListener;
    private int mType;
    private int showType;

    public SearchMemberAdapter(Context context, int showType) {
        mContext = context;
        this.showType = showType;
    }

    public void updateDataChanged(List<DiscoverySearch.UserList> listData) {
        mDatas = listData;
        notifyDataSetChanged();
    }

    public void setOnItemClickLitener(onItemClickListener onItemClickListener){
        mOnItemClickListener = onItemClickListener;
    }

    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.loopin_item_member, parent, false);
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
        // The default portrait shows while the avatar loads, and dontAnimate skips the crossfade
        // when it arrives.
        Glide.with(mContext).load(mDatas.get(position).getAvatar()).dontAnimate().placeholder(R.drawable.loopin_def_portrait)
                .into(itemViewHolder.rivMemberHead);

        itemViewHolder.tvMemberName.setText(mDatas.get(position).getNickname());
    }

    // At most three items are shown unless the full list is requested
    @Override
    public int getItemCount() {
        if (mDatas == null || mDatas.size() == 0 ) {
            return 0;
        } else {
            // Example: one result gives 1 row; ten results give 3 rows, or all 10 when showType is
            // TYPE_ALL.
            if (mDatas.size() > 0 && mDatas.size() < 3) {
                return mDatas.size();
            } else {
                // With three or more results, only showType TYPE_ALL shows past the first
                // three.
                return showType == TYPE_ALL ? mDatas.size() : 3;
            }
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView rivMemberHead;
        TextView tvMemberName;

        public ItemViewHolder(View view) {
            super(view);

            rivMemberHead = (RoundedImageView) view.findViewById(R.id.loopin_iv_member_head);
            tvMemberName = (TextView) view.findViewById(R.id.loopin_tv_search_name);
        }
    }

    public interface onItemClickListener {
        void onItemClick(View view, int position);
    }
}
