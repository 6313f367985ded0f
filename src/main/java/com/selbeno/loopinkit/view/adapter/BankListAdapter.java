/*
 * Shows a list of bank names as plain text rows. Callers pass the list through notifyDataChanged,
 * and until then getCount returns zero, so getView and getItem are not asked for any rows.
 */
package com.selbeno.loopinkit.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/** 銀行列表 */
public class BankListAdapter extends BaseViewAdapter {

	private List<String> mBankList;
	private Context mContext;
	/** checkbox有兩個狀態，非選取，選取*/
	public static int CHECKBOX_SELECT = 1;


	public BankListAdapter(Context ctx) {
		super(ctx);
		mContext = ctx;
	}

	/**
	 * Keeps the caller's list itself and asks attached views to redraw. Passing null empties the
	 * list.
	 */
	public void notifyDataChanged(List<String> bankList) {
		mBankList = bankList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mBankList != null ? mBankList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mBankList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The layout and view ids are looked up by name at run time. A new row is inflated on
		// every call, and the passed convertView is not reused.
		int layout_id = mContext.getResources().getIdentifier("loopin_item_bank_list", "layout", mContext.getPackageName());
		View inflaterView=getInflaterView(layout_id);
		ViewHolder viewHolder=(ViewHolder)inflaterView.getTag();
		if(viewHolder==null){
			viewHolder=new ViewHolder();
		}
		int tv_id=mContext.getResources().getIdentifier("loopin_tv_bank_content", "id", mContext.getPackageName());
		viewHolder.tv_content=(TextView) inflaterView.findViewById(tv_id);
		viewHolder.tv_content.setText(mBankList.get(position));
		return inflaterView;
	}
	class ViewHolder{
		TextView tv_content;
	}
}
