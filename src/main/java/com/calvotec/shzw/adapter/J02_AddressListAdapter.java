/*
 * Shows the user's addresses, each row with consignee, phone, the address joined from province,
 * city, district and street, and a badge on the default one. The row buttons change no data
 * themselves: set-default and a confirmed delete post a Message to the screen's handler (what 1 or
 * 2, arg1 the numeric address_id), while edit opens J04_EditAddressActivity with the id as a
 * string extra. When flag is 1, a tap anywhere on the row also posts what 1.
 */
package com.calvotec.shzw.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvotec.shzw.R;
import com.calvotec.shzw.activity.J04_EditAddressActivity;
import com.calvotec.shzw.model.Address;

import java.util.ArrayList;

/**
 * 地址列表适配器：设为默认(what 1)、删除(what 2)通过handler交给界面，arg1为address_id
 */
public class J02_AddressListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<Address> list;
	/**
	 * 1 turns on whole-row selection; any other value leaves only the buttons active.
	 */
	private int flag;
	private Handler handler;

	public J02_AddressListAdapter(Context context, ArrayList<Address> list, int flag, Handler handler) {
		this.context = context;
		this.list = list;
		this.flag = flag;
		this.handler = handler;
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
			convertView = inflater.inflate(R.layout.j02_address_item, null);
		}
		final Address address = list.get(position);
		((TextView) convertView.findViewById(R.id.address_item_name)).setText(address.consignee);
		((TextView) convertView.findViewById(R.id.address_item_tel)).setText(address.tel);
		((TextView) convertView.findViewById(R.id.address_item_address)).setText(address.province_name
				+ " " + address.city_name + " " + address.district_name + " " + address.address);
		// default_address equal to 1 shows the badge; any other value hides it and gives up its
		// space (GONE).
		convertView.findViewById(R.id.address_item_default).setVisibility(
				address.default_address == 1 ? View.VISIBLE : View.GONE);

		// Listeners are set again on each getView, so a recycled row acts on the address now at
		// its position, held in the final local above.
		convertView.findViewById(R.id.address_item_set_default).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(1, address);
			}
		});
		convertView.findViewById(R.id.address_item_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The message is posted only after the user confirms; cancelling does nothing.
				new AlertDialog.Builder(context).setTitle("提示").setMessage("是否删除该地址?")
						.setNegativeButton("取消", null)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								send(2, address);
							}
						}).show();
			}
		});
		convertView.findViewById(R.id.address_item_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, J04_EditAddressActivity.class);
				intent.putExtra("address_id", address.address_id);
				context.startActivity(intent);
			}
		});
		// 选择地址时(flag 1)点击整行即选中，界面设为默认后返回
		if (flag == 1) {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					send(1, address);
				}
			});
		}
		return convertView;
	}

	private void send(int what, Address address) {
		Message msg = new Message();
		msg.what = what;
		// address_id arrives as a string and must parse as an int, e.g. "12" gives arg1 12; a
		// non-numeric id throws NumberFormatException inside the click.
		msg.arg1 = Integer.parseInt(address.address_id);
		handler.sendMessage(msg);
	}
}
