/*
 * Lists either games or servers in one RecyclerView, with the mode fixed by the type given to the
 * constructor. That type picks the layout and holder class in onCreateViewHolder. onBindViewHolder
 * then branches on the holder's class to read from the matching list: a logo and name for games, a
 * name only for servers. Both lists start null and are filled through the update methods, each of
 * which triggers a full redraw. Taps report the holder's layout position to the click listener,
 * which is attached only when one was set before the row was bound.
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
import com.nornelin.icokit.model.bean.GameServer;
import com.nornelin.icokit.view.activity.NormalListActivity;
import com.bumptech.glide.Glide;
import com.selbeno.loopinkit.widget.RoundedImageView;

import java.util.List;

/**
 * Shows either games or servers, chosen once by the type passed to the constructor:
 * NormalListActivity.TYPE_GAME for games, TYPE_SERVER for servers.
 */
public class NormalGameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<DiscoverySearch.GameList> games;
    private List<GameServer> servers;
    private Context mContext;
    private onItemClickListener mOnItemClickListener;
    /**
     * Compared against NormalListActivity.TYPE_GAME and TYPE_SERVER; it never changes after
     * construction.
     */
    private int mType;

    public NormalGameAdapter(Context context, int type) {
        mContext = context;
        mType = type;
    }

    /**
     * Replaces the game list by reference and redraws everything; only read when the type is
     * TYPE_GAME.
     */
    public void updateGameDataChanged(List<DiscoverySearch.GameList> listData) {
        this.games = listData;
        notifyDataSetChanged();
    }

    /**
     * Replaces the server list by reference and redraws everything; only read when the type is
     * TYPE_SERVER.
     */
    public void updateServerDataChanged(List<GameServer> listData) {
        this.servers = listData;
        notifyDataSetChanged();
    }

    /**
     * Set this before data arrives, because rows bound while no listener was present get no click
     * handler until they are bound again.
     */
    public void setOnItemClickListener(onItemClickListener onItemClickListener){
        mOnItemClickListener = onItemClickListener;
    }

    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.loopin_item_game, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * viewType is ignored; server rows use their own layout, which holds only a name field.
     */
    public RecyclerView.ViewHolder onCreateServerItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.loopin_item_game_server, parent, false);
        return new ServerItemViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (mType == NormalListActivity.TYPE_GAME) return onCreateItemViewHolder(parent, viewType);
        if (mType == NormalListActivity.TYPE_SERVER) return onCreateServerItemViewHolder(parent, viewType);
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Branching on the holder's class keeps each bind reading the list that matches the holder
        // onCreateViewHolder made for the current type.
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            Glide.with(mContext).load(games.get(position).getLogo()).dontAnimate().placeholder(R.color.gray100)
                    .into(itemViewHolder.rivGameHead);
            itemViewHolder.tvGameName.setText(games.get(position).getName());
            if (mOnItemClickListener != null) {
                itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reading the layout position when the row is tapped gives the row's
                        // current place, even if items moved after binding.
                        int pos = holder.getLayoutPosition();
                        mOnItemClickListener.onItemClick(holder.itemView, pos);
                    }
                });
            }
        } else if (holder instanceof ServerItemViewHolder) {
            ServerItemViewHolder viewHolder = (ServerItemViewHolder) holder;
            viewHolder.tvServerName.setText(servers.get(position).getName());
            if (mOnItemClickListener != null) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = holder.getLayoutPosition();
                        mOnItemClickListener.onItemClick(holder.itemView, pos);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list or a type other than TYPE_GAME or TYPE_SERVER gives zero rows, so
        // onCreateViewHolder is never asked to return null.
        if (mType == NormalListActivity.TYPE_GAME && games != null) {
            return games.size() == 0 ? 0 : games.size();
        } else if (mType == NormalListActivity.TYPE_SERVER && servers != null) {
            return servers.size() == 0 ? 0 : servers.size();
        }
        return 0;
    }

    /**
     * Holds the game row's logo and name views, which are looked up once when the view is
     * inflated.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView rivGameHead;
        TextView tvGameName;

        public ItemViewHolder(View view) {
            super(view);
            rivGameHead = (RoundedImageView) view.findViewById(R.id.loopin_riv_game_head);
            tvGameName = (TextView) view.findViewById(R.id.loopin_tv_game_name);
        }
    }

    /**
     * Holds the single name view of a server row.
     */
    public class ServerItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvServerName;

        public ServerItemViewHolder(View view) {
            super(view);
            tvServerName = (TextView) view.findViewById(R.id.loopin_tv_game_server);
        }
    }

    public interface onItemClickListener {
        void onItemClick(View view, int position);
    }
}
