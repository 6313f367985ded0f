/*
 * Shows each payment channel as a single logo image. The list comes through notifyDataChanged.
 * getView reuses convertView when it is given one, keeps the row's ImageView in a
 * PayIconViewHolder stored as the tag, and asks Glide to load the channel's logo into it with a
 * gray placeholder.
 */
package com.selbeno.loopinkit.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.selbeno.loopinkit.model.bean.PayChannels;
import com.selbeno.loopinkit.utils.ResourceUtils;

import java.util.List;

public class PayMethodAdapter extends BaseViewAdapter {

	private List<PayChannels.PayChannel> mPayChannels;
	private Context mContext;

	public PayMethodAdapter(Context context) {
		super(context);
		mContext = context;
	}

	public void notifyDataChanged(List<PayChannels.PayChannel> payChannels) {
			mPayChannels = payChannels;
			notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mPayChannels != null ? mPayChannels.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mPayChannels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PayIconViewHolder holder;
		// Only a new row needs inflating and the id lookup. A recycled row reuses the holder from
		// its tag.
		if (convertView == null) {
			holder = new PayIconViewHolder();
			int layout_id = ResourceUtils.getLayoutId(mContext, "loopin_item_pay_method");
			convertView = getInflaterView(layout_id);
			int iv_id=ResourceUtils.getId(mContext, "loopin_iv_pay_method");
			holder.image = (ImageView) convertView.findViewById(iv_id);
			convertView.setTag(holder);
		} else
			holder = (PayIconViewHolder) convertView.getTag();

		if (mPayChannels != null) {
			PayChannels.PayChannel payChannel = mPayChannels.get(position);
			// If the channel or its logo is null, the load is skipped and no image request is made
			// for that row.
			if(payChannel != null && payChannel.getLogo() != null) {
				int colorId = ResourceUtils.getColorId(mContext, "gray");
				Glide.with(mContext).load(payChannel.getLogo())
						.placeholder(colorId)
						.into(holder.image);
			}
		}

		return convertView;
	}

	public class PayIconViewHolder {
		public ImageView image;
	}

}
