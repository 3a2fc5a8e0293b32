/*
 * Feeds a list with one row per entry of the category response's data, each row showing that
 * entry's name. Every call reads the CategoryBean held at that moment, so setCategory swaps the
 * source and the list shows it once told the data changed.
 */
package com.calvotec.shzw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvotec.shzw.R;
import com.calvotec.shzw.model.CategoryBean;

/**
 * Left list of the category tab: one row per first-level category. B01_CategoryFragment marks the
 * selected row.
 */
public class B01_LeftListViewAdapter extends BaseAdapter {

	private CategoryBean category;
	private LayoutInflater inflater;

	public B01_LeftListViewAdapter(Context context, CategoryBean category) {
		this.category = category;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Only replaces the reference; the list redraws from the new data after notifyDataSetChanged
	 * is called.
	 */
	public void setCategory(CategoryBean category) {
		this.category = category;
	}

	@Override
	public int getCount() {
		// data must be non-null; a response without data would throw here.
		return category.data.size();
	}

	@Override
	public Object getItem(int position) {
		return category.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.b01_left_list_item, null);
		}
		((TextView) convertView.findViewById(R.id.b01_left_item_tv)).setText(category.data.get(position).name);
		return convertView;
	}
}
