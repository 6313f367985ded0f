/*
 * Common base for the list adapters: holds the Context and one LayoutInflater built from it, which
 * getInflaterView uses to inflate a layout with no parent view.
 */
package com.selbeno.loopinkit.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

public abstract class BaseViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	public Context mContext;

	public BaseViewAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public View getInflaterView(int layoutId){
		return mInflater.inflate(layoutId, null);
	}

}
