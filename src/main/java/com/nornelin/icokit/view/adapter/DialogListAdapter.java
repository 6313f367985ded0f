/*
 * Backs a ListView of dialog commands: a caller hands in a list of MenuBean through
 * notifyDataChanged, and each row turns the bean's action code into a localized label. Known codes
 * map to string resources, and any other code is shown as its raw text.
 */
package com.nornelin.icokit.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nornelin.icokit.R;
import com.nornelin.icokit.model.bean.MenuBean;
import com.selbeno.loopinkit.view.adapter.BaseViewAdapter;

import java.util.List;

/**
 * 通用指令dialog的listview
 *
 */

public class DialogListAdapter extends BaseViewAdapter {
	
	private Context mContext;
	/**
	 * Current commands; null until notifyDataChanged first runs.
	 */
	private List<MenuBean> mList;
	
	public DialogListAdapter(Context context) {
		super(context);
		this.mContext = context;
	}
	
	/**
	 * Keeps the caller's list by reference and asks the ListView to redraw, so later edits to that
	 * list appear after the next refresh.
	 */
	public void notifyDataChanged(List<MenuBean> list){
		this.mList = list;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView can be shown before any data arrives.
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Expects notifyDataChanged to have supplied a list, and a position from 0 to getCount() -
		// 1.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows have no stable ids, so the position serves as the id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row view is inflated on every call rather than reusing the convertView the
		// ListView passes in.
		convertView = getInflaterView(R.layout.loopin_item_dialog_list);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
		}
		holder.tv_content = (TextView) convertView.findViewById(R.id.loopin_tv_dialog_content);
		// Codes are matched case-sensitively with equals, and "DEL_POST" and "DEL_MY_POST" share
		// one delete label.
		if (mList.get(position).getAction().equals("JB")){
			holder.tv_content.setText(mContext.getText(R.string.loopin_report));
		}else if(mList.get(position).getAction().equals("DEL_POST")
                || mList.get(position).getAction().equals("DEL_MY_POST")){
			holder.tv_content.setText(mContext.getText(R.string.loopin_posted_delete));
		}else if(mList.get(position).getAction().equals("UNFIX_TOP")){
			holder.tv_content.setText(mContext.getText(R.string.loopin_unfix_top));
		}else if (mList.get(position).getAction().equals("FIX_TOP")){
			holder.tv_content.setText(mContext.getText(R.string.loopin_stick));
		}else if (mList.get(position).getAction().equals("SET_CHAIRMAN")){
			holder.tv_content.setText(R.string.loopin_set_chairman);
		}else if (mList.get(position).getAction().equals("SET_MANAGE")){
			holder.tv_content.setText(R.string.loopin_set_manage);
		}else if (mList.get(position).getAction().equals("SET_MEMBER")){
			holder.tv_content.setText(R.string.loopin_set_member);
		}else if (mList.get(position).getAction().equals("REMOVE_MEMBER")){
			holder.tv_content.setText(R.string.loopin_remove_member);
		}else if (mList.get(position).getAction().equals("GROUP_SETTING")){
			holder.tv_content.setText(R.string.setting);
		}else if (mList.get(position).getAction().equals("SAVE_PIC")){
			holder.tv_content.setText(R.string.loopin_save_pic);
		}else if (mList.get(position).getAction().equals("FOLLOW_USER")){
			holder.tv_content.setText(R.string.loopin_follow);
		}else if (mList.get(position).getAction().equals("TOP_GUILD")){
			holder.tv_content.setText(R.string.loopin_guild_set_top);
		}else if (mList.get(position).getAction().equals("UNFOLLOW_GAME")){
			holder.tv_content.setText(R.string.loopin_unfollow_game);
		}else if (mList.get(position).getAction().equals("GROUP_SHARE")){
			holder.tv_content.setText(R.string.loopin_share);
		}else if (mList.get(position).getAction().equals("JOIN_GUILD")){
			holder.tv_content.setText(R.string.loopin_join);
		}else if (mList.get(position).getAction().equals("CREATE_GUILD")){
			holder.tv_content.setText(R.string.loopin_create);
		}else{
			// Fallback for codes with no resource: the action string itself becomes the label, so
			// an unmapped "FOO" row reads "FOO".
			holder.tv_content.setText(mList.get(position).getAction());
		}
		return convertView;
	}
	
	/**
	 * Holds the row's label view.
	 */
	class ViewHolder  {
		TextView tv_content;
	}
}
