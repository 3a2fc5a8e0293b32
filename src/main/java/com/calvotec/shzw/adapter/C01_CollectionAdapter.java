/*
 * Shows each collected goods as a row with its name, its price after a yuan sign, and its
 * thumbnail. Rows are inflated once and then reused, and every call writes all three fields again,
 * so a recycled row is overwritten with the goods at its new position.
 */
package com.calvotec.shzw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvotec.shzw.MyApplication;
import com.calvotec.shzw.R;
import com.calvotec.shzw.model.CollectData;

import java.util.ArrayList;

/**
 * 收藏列表适配器
 */
public class C01_CollectionAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<CollectData> collectDatas;

	public C01_CollectionAdapter(Context context, ArrayList<CollectData> collectDatas) {
		this.context = context;
		this.collectDatas = collectDatas;
	}

	@Override
	public int getCount() {
		return collectDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return collectDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.c01_collection_item, null);
		}
		CollectData data = collectDatas.get(position);
		((TextView) convertView.findViewById(R.id.c01_item_name)).setText(data.name);
		((TextView) convertView.findViewById(R.id.c01_item_price)).setText("¥" + data.shop_price);
		// ImageLoader loads the thumb URL asynchronously with the app-wide options in
		// MyApplication; img must not be null.
		ImageLoader.getInstance().displayImage(data.img.thumb,
				(ImageView) convertView.findViewById(R.id.c01_item_img), MyApplication.options);
		return convertView;
	}
}
