/*
 * Lists regions by name, one row per AddressRegions, and getItem returns the region so the picker
 * can read its id.
 */
package com.calvotec.shzw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvotec.shzw.R;
import com.calvotec.shzw.model.AddressRegions;

import java.util.ArrayList;

/**
 * 地区选择列表适配器
 */
public class J03_RegionPickAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<AddressRegions> list;

	public J03_RegionPickAdapter(Context context, ArrayList<AddressRegions> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when none is recycled; its name text is then overwritten for
			// the current position.
			convertView = inflater.inflate(R.layout.j03_region_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.region_name);
		name.setText(list.get(position).name);
		return convertView;
	}
}
