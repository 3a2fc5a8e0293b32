/*
 * Lists one order-check row per kuwei group, and each row builds its product lines inline in a
 * LinearLayout and shows the chosen shipping method. Tapping the shipping area opens a dialog
 * listing that group's shipping_list. Picking an entry stores its index in kuaidi_index, redraws
 * the list and sends an empty message 0 to the Handler so the host can react to the new shipping
 * choice.
 */
package com.calvotec.shzw.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvotec.shzw.MyApplication;
import com.calvotec.shzw.R;
import com.calvotec.shzw.model.CheckOrderGoods;
import com.calvotec.shzw.model.CheckOrderProject;

import java.util.ArrayList;

/**
 * 核对订单里listView的适配器
 */
public class H02_CheckOrderAdapter extends BaseAdapter {
	
	private Context context;
	private Handler handler;
	private ViewHolder holder;
	private LayoutInflater inflater;
	/**
	 * The shipping dialog changes kuaidi_index on these elements in place.
	 */
	private ArrayList<CheckOrderGoods> goodsLists;
	
	public H02_CheckOrderAdapter(Context context,ArrayList<CheckOrderGoods> goodsLists,Handler handler) {
		this.context=context;
		this.handler=handler;
		this.goodsLists=goodsLists;
		inflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return goodsLists.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the CheckOrderGoods at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		if(convertView==null){
			convertView=inflater.inflate(R.layout.h02_check_order_item1, null);
			holder=new ViewHolder();
			
			holder.kuwei=(TextView)convertView.findViewById(R.id.h02_kuwei);
			holder.goodsList=(LinearLayout)convertView.findViewById(R.id.h02_goodslist);
			holder.kuaidi_price=(TextView)convertView.findViewById(R.id.h02_kuaidi_price);
			holder.kuaidi_name=(TextView)convertView.findViewById(R.id.h02_kuaidi_name);
			holder.kuaidi=(LinearLayout)convertView.findViewById(R.id.h02_kuaidi);
			holder.kuaidi_tv=(TextView)convertView.findViewById(R.id.h02_kuaidi_tv);
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		
		final CheckOrderGoods goods=goodsLists.get(position);
		holder.kuwei.setText(goods.kuwei_name);
		
		// A recycled row still holds the previous group's product views, and without this they
		// would pile up.
		holder.goodsList.removeAllViews();
		//物流域
		if(goods.shipping_list.size()==0)
		{
			// When a group has no shipping options, both the selector and its label are hidden and
			// no click listener is set.
			holder.kuaidi.setVisibility(View.GONE);
			holder.kuaidi_tv.setVisibility(View.GONE);
		}else{
			
			holder.kuaidi.setVisibility(View.VISIBLE);
			holder.kuaidi_tv.setVisibility(View.VISIBLE);
			
			// kuaidi_index must be a valid index into shipping_list. The row shows the formatted
			// fee, while the dialog shows the raw shipping_fee with a unit.
			holder.kuaidi_price.setText("¥"+goods.shipping_list.get(goods.kuaidi_index).shipping_fee_formated);
			holder.kuaidi_name.setText(goods.shipping_list.get(goods.kuaidi_index).shipping_name);
			// The listener is attached on each bind, so it captures the goods of the row currently
			// shown.
			holder.kuaidi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Dialog dialog = new Dialog(context,R.style.dialog);
					View view=inflater.inflate(R.layout.h02_shipping_list, null);
					ListView listView=(ListView)view.findViewById(R.id.listView1);
					// This inner adapter inflates a new view for each item without recycling and
					// hides the divider line under the last entry.
					listView.setAdapter(new BaseAdapter() {
						
						@Override
						public View getView(int position, View convertView, ViewGroup parent) {
							View view=inflater.inflate(R.layout.h02_shipping_item, null);
							TextView tv1=(TextView)view.findViewById(R.id.textView1);
							TextView tv2=(TextView)view.findViewById(R.id.textView2);
							tv1.setText(goods.shipping_list.get(position).shipping_name);
							tv2.setText(goods.shipping_list.get(position).shipping_fee+" 元");
							
							if(position==goods.shipping_list.size()-1){
								view.findViewById(R.id.view_line).setVisibility(View.GONE);
							}
							return view;
						}
						
						@Override
						public long getItemId(int position) {
							return position;
						}
						
						@Override
						public Object getItem(int position) {
							return position;
						}
						
						@Override
						public int getCount() {
							return goods.shipping_list.size();
						}
					});
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// The position in the dialog list maps directly to an index in
							// shipping_list. notifyDataSetChanged here refreshes the outer
							// adapter, so the row shows the new name and fee.
							goods.kuaidi_index=position;
							notifyDataSetChanged();
							dialog.dismiss();
							handler.sendEmptyMessage(0);
						}
					});
					
					dialog.setContentView(view);
					dialog.show();
				}
			});
		}
		
		//商品列表
		for (int i = 0; i < goods.projects.size(); i++) {
			View layout=inflater.inflate(R.layout.h02_check_order_item2, null);
			ImageView iv=(ImageView)layout.findViewById(R.id.imageView1);
			TextView tv1=(TextView)layout.findViewById(R.id.textView1);
			TextView tv3=(TextView)layout.findViewById(R.id.textView3);
			TextView tv4=(TextView)layout.findViewById(R.id.textView4);
			TextView tv5=(TextView)layout.findViewById(R.id.textView5);
			CheckOrderProject project=goods.projects.get(i);
			
			ImageLoader.getInstance().displayImage(project.goods_thumb, iv, MyApplication.options);
			tv1.setText(project.goods_name);
			tv3.setText("¥"+project.goods_price);
			tv4.setText("¥"+project.market_price);
			tv5.setText("×"+project.goods_number);
			// setFlags replaces the paint flags with strike-through, so anti-aliasing is set again
			// afterwards.
			tv4.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			tv4.getPaint().setAntiAlias(true);//抗锯齿
			
			holder.goodsList.addView(layout);
		}
		
		return convertView;
	}
	
	private class ViewHolder{
		public TextView kuwei;
		public LinearLayout goodsList;
		public TextView kuaidi_price;
		public TextView kuaidi_name;
		public LinearLayout kuaidi;
		public TextView kuaidi_tv;
	}

}
