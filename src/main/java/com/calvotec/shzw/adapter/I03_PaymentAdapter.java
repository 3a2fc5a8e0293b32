/*
 * Lists payment methods, one row per Payment showing its pay_name, and getItem hands back the
 * Payment so a click handler can read its id or code.
 */
package com.calvotec.shzw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvotec.shzw.R;
import com.calvotec.shzw.model.Payment;

import java.util.ArrayList;

/**
 * 支付方式列表适配器
 */
public class I03_PaymentAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<Payment> list;

	public I03_PaymentAdapter(Context context, ArrayList<Payment> list) {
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
			// A row is inflated only when the list offers none to recycle; its name is then
			// written for the current position.
			convertView = inflater.inflate(R.layout.i03_payment_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.pay_name);
		name.setText(list.get(position).pay_name);
		return convertView;
	}
}
