/*
 * Binds a list of DBCountry entries to rows showing each country's name and an image that
 * ResourceUtils turns into a drawable id, loaded with Glide. An optional callback reports the
 * tapped row and its current position.
 */
package com.nornelin.icokit.view.adapter;

import android.view.View;
import android.widget.ImageView;

import com.nornelin.icokit.R;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selbeno.loopinkit.model.bean.DBCountry;
import com.selbeno.loopinkit.utils.ResourceUtils;

import java.util.List;

public class CountryAdapter extends BaseQuickAdapter<DBCountry> {
    /**
     * Callback for row taps; while it is null, bound rows get no click handler.
     */
    private CountryAdapter.onItemClickListener mOnItemClickListener;

    public CountryAdapter(List<DBCountry> datas) {
        super(R.layout.loopin_item_country, datas);
    }

    public void setOnItemClickListener(CountryAdapter.onItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    protected void convert(final BaseViewHolder helper, DBCountry item) {
        helper.setText(R.id.loopin_tv_name, item.getName());
        // The item's image value is resolved to a drawable id at bind time, and that id is what
        // Glide loads.
        int imgRes = ResourceUtils.getDrawableId(mContext, item.getImage());
        Glide.with(mContext).load(imgRes).into((ImageView) helper.getView(R.id.loopin_iv_logo));

        // The handler is attached only if a callback is set at bind time, so
        // setOnItemClickListener must run before rows are bound; rows bound earlier get no handler
        // until they bind again.
        if (mOnItemClickListener != null) {
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position is read when the tap happens rather than at bind time, so it
                    // matches the row's place after inserts or moves.
                    int pos = helper.getLayoutPosition();
                    mOnItemClickListener.onItemClick(helper.itemView, pos);
                }
            });
        }
    }

    public interface onItemClickListener {
        void onItemClick(View view, int position);
    }

}
