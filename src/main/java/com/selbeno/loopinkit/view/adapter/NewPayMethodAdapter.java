/*
 * Lists Commodities entries by name as rows and draws at most one position in a selected style.
 * The selected position starts at 0 and changes through setSelectedItem. Each getView compares its
 * own position with it, so the redraw after a change restyles every visible row.
 */
package com.selbeno.loopinkit.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbeno.loopinkit.model.bean.Commodities;
import com.selbeno.loopinkit.utils.ResourceUtils;

import java.util.List;

/** 商品支付方式列表 */
public class NewPayMethodAdapter extends BaseViewAdapter {

	private List<Commodities> mCommodities;
	/**
	 * A value outside 0 to getCount()-1 leaves every row unselected.
	 */
	private int selectedItem;

	public NewPayMethodAdapter(Context context) {
		super(context);
		selectedItem = 0;
	}

	public void notifyDataChanged(List<Commodities> commodities) {
		mCommodities = commodities;
		notifyDataSetChanged();
	}
	
	/**
	 * notifyDataSetChanged makes the list redraw, so the old row loses the selected style and the
	 * new row gains it.
	 */
	public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
        notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		return mCommodities != null ? mCommodities.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mCommodities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// mContext here is the field inherited from BaseViewAdapter, because this class
			// declares none of its own.
			int layoutId = ResourceUtils.getLayoutId(mContext, "loopin_item_pay");
			convertView = getInflaterView(layoutId);
			viewHolder.ivRight = (ImageView) convertView.findViewById(ResourceUtils.getId(mContext, "loopin_iv_method_right"));
			viewHolder.tvMethodName = (TextView) convertView.findViewById(ResourceUtils.getId(mContext, "loopin_tv_pay_method"));
			viewHolder.rlItem = (RelativeLayout) convertView.findViewById(ResourceUtils.getId(mContext, "loopin_rl_pay_method_item"));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Adding an empty string in front turns a null name into the text "null" instead of
		// throwing.
		viewHolder.tvMethodName.setText("" + mCommodities.get(position).getName());
		// Both branches set the background, arrow icon and text color, because a recycled row may
		// still carry the other state. For example, with selectedItem 2, row 2 gets the blue shape
		// and white text, and rows 0 and 1 get the gray shape and gray text.
		if(position == selectedItem) { // 选中状态
			convertView.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "loopin_btn_blue_8_shape"));
			viewHolder.ivRight.setImageResource(ResourceUtils.getDrawableId(mContext, "ico_more4_press"));
			viewHolder.tvMethodName.setTextColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext, "white100")));
		} else { // 非选中状态
			convertView.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "loopin_btn_gray_8_shape"));
			viewHolder.ivRight.setImageResource(ResourceUtils.getDrawableId(mContext, "ico_more4_normal"));
			viewHolder.tvMethodName.setTextColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext, "gray200")));
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView ivRight;
		TextView tvMethodName;
		RelativeLayout rlItem;
	}

}
