/*
 * Binds Commodities.Commodity items to rows that show an icon, name, amount, currency and
 * description. Data arrives through notifyDataChanged. getView inflates a row only when it gets no
 * recycled view, keeps the row's child views in a CommodityHolder stored as the view tag, and then
 * fills them from the item at that position.
 */
package com.selbeno.loopinkit.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selbeno.loopinkit.model.bean.Commodities;
import com.selbeno.loopinkit.utils.ResourceUtils;

import java.util.List;

public class CommodityAdapter extends BaseViewAdapter {

	private List<Commodities.Commodity> mProductItems;
	private Context mContext;

	public CommodityAdapter(Context context) {
		super(context);
		mContext = context;
	}

	public void notifyDataChanged(List<Commodities.Commodity> productItem) {
		mProductItems = productItem;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mProductItems != null ? mProductItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mProductItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		CommodityHolder holder;

		// A recycled convertView already carries its holder in the tag set below, so the lookups
		// by name happen only once for each row view.
		if (convertView  == null) {
			holder = new CommodityHolder();
			int layout_id = ResourceUtils.getLayoutId(mContext, "loopin_item_commodity");
			convertView = getInflaterView(layout_id);
			holder.ivIcon = (ImageView) convertView.findViewById(ResourceUtils.getId(mContext, "iv_commodity_icon"));
			holder.tvName = (TextView) convertView.findViewById(ResourceUtils.getId(mContext, "tv_commodity_name"));
			holder.tvAmount = (TextView) convertView.findViewById(ResourceUtils.getId(mContext, "tv_commodity_amount"));
			holder.tvCurrency = (TextView) convertView.findViewById(ResourceUtils.getId(mContext, "tv_commodity_currency"));
			holder.tvDescription = (TextView) convertView.findViewById(ResourceUtils.getId(mContext, "tv_commodity_description"));
			holder.btnShop = (ImageView) convertView.findViewById(ResourceUtils.getId(mContext, "btn_shop"));
			convertView.setTag(holder);
		} else {
			holder = (CommodityHolder) convertView.getTag();
		}
		Commodities.Commodity productItem = mProductItems.get(position);
		// A null entry is skipped, and the row is returned without binding any data.
		if (productItem != null) {
			int colorId = ResourceUtils.getColorId(mContext, "gray");
			// Glide loads the icon into the row's ImageView and shows the gray color resource
			// until the icon arrives. dontAnimate turns off Glide's load animation.
			Glide.with(mContext).load(productItem.getIcon()).dontAnimate().placeholder(colorId)
					.into(holder.ivIcon);
			holder.tvName.setText(productItem.getName());
			holder.tvAmount.setText(productItem.getAmount());
			holder.tvCurrency.setText(productItem.getCurrency());
			holder.tvDescription.setText(productItem.getDescription());
		}
		return convertView;
	}

	static class CommodityHolder {
		ImageView ivIcon;
		TextView tvName;
		TextView tvDescription;
		TextView tvAmount;
		TextView tvCurrency;
		ImageView btnShop;
	}
}
