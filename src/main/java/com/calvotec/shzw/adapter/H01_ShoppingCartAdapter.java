/*
 * Shows shopping cart rows grouped by kuwei, where the first row of each group (isFirst) carries a
 * group header with a group checkbox and an edit toggle. Selection, edit mode and quantity changes
 * are handled inside the adapter. The adapter changes flags on the shared CartListGoods objects
 * and reports to the host through the Handler: message 0 when the selection changes, 1 with
 * position and rec_id when a deletion is confirmed, and 2 with the group's pending quantities when
 * editing finishes. Quantities edited with the plus and minus buttons are kept in map until then
 * and are never written back to goods_number.
 */
package com.calvotec.shzw.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvotec.shzw.MyApplication;
import com.calvotec.shzw.R;
import com.calvotec.shzw.activity.G02_ProductDetailActivity;
import com.calvotec.shzw.model.CartListGoods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 我 -> 购物车 -> 购物车模块适配器
 */
public class H01_ShoppingCartAdapter extends BaseAdapter{

	
	/**
	 * This list is shared with the caller, and the click listeners change goods_isChecked,
	 * kuwei_isChecked and isChange on its elements in place.
	 */
	private ArrayList<CartListGoods> goods_List;
	private Context context;
	private ViewHolder viewHolder;
	private Handler handler;
	/**
	 * Holds pending quantities as kuwei → (rec_id → count). It starts empty and is filled only by
	 * the plus and minus handlers. As a public field, other code can read it.
	 */
	public Map<String,Map<String,Integer>> map;
	
	public H01_ShoppingCartAdapter(ArrayList<CartListGoods> goods_List,Context context,Handler handler) {
		this.goods_List = goods_List;
		this.context = context;
		this.handler = handler;
		
		map=new HashMap<String, Map<String,Integer>>();
	}

	@Override
	public int getCount() {
		return goods_List.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the CartListGoods at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		// Child views are looked up once per inflated row and cached in the tag, so recycled rows
		// skip findViewById.
		if (convertView == null) 
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.h01_shopping_cart_item, null);
			viewHolder = new ViewHolder();
			viewHolder.view1=convertView.findViewById(R.id.view1);
			viewHolder.layout1=(LinearLayout)convertView.findViewById(R.id.layout1);
			viewHolder.layout2=(LinearLayout)convertView.findViewById(R.id.layout2);
			viewHolder.layout_info=(LinearLayout)convertView.findViewById(R.id.layout_info);
			viewHolder.layout_change=(LinearLayout)convertView.findViewById(R.id.layout_change);
			viewHolder.checkBox1=(CheckBox)convertView.findViewById(R.id.checkBox1);
			viewHolder.checkBox2=(CheckBox)convertView.findViewById(R.id.checkBox2);
			viewHolder.btn_change = (TextView)convertView.findViewById(R.id.btn_change);
			viewHolder.tv1 = (TextView)convertView.findViewById(R.id.textView1);
			viewHolder.tv2 = (TextView)convertView.findViewById(R.id.textView2);
			viewHolder.tv3 = (TextView)convertView.findViewById(R.id.textView3);
			viewHolder.tv4 = (TextView)convertView.findViewById(R.id.textView4);
			viewHolder.tv5 = (TextView)convertView.findViewById(R.id.textView5);
			viewHolder.market_price = (TextView)convertView.findViewById(R.id.market_price);
			viewHolder.iv = (ImageView) convertView.findViewById(R.id.imageView1);
			viewHolder.add = (TextView) convertView.findViewById(R.id.add);
			viewHolder.num = (TextView) convertView.findViewById(R.id.num);
			viewHolder.min = (TextView) convertView.findViewById(R.id.min);
			viewHolder.del=(TextView)convertView.findViewById(R.id.del);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final CartListGoods goods = goods_List.get(position);
		
		// Tapping anywhere on the row opens the product detail screen for this item's goods_id.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context,G02_ProductDetailActivity.class);
				intent.putExtra("goods_id", goods.goods_id);
				context.startActivity(intent);
			}
		});
		
		// Only the first row of a group shows the header, and the separator above it is hidden for
		// the very first row of the list.
		if(goods.isFirst){
			viewHolder.tv1.setText(goods.kuwei);
			viewHolder.layout1.setVisibility(View.VISIBLE);
			
			if(position == 0){
				viewHolder.view1.setVisibility(View.GONE);
			}else{
				viewHolder.view1.setVisibility(View.VISIBLE);
			}
			
			viewHolder.checkBox1.setChecked(true);
			
			// The group box is checked only when every item with the same kuwei is checked. For
			// example, in a group of three items with one unchecked, the loop stops at that item
			// and the result is false.
			goods.kuwei_isChecked = true;
			for (CartListGoods iterable_element : goods_List) 
			{
				if(iterable_element.kuwei.equals(goods.kuwei))
				{
					if(!iterable_element.goods_isChecked){
						goods.kuwei_isChecked = false;
						break;
					}
				}
			}
			viewHolder.checkBox1.setChecked(goods.kuwei_isChecked);
			
		}else{
			viewHolder.view1.setVisibility(View.GONE);
			viewHolder.layout1.setVisibility(View.GONE);
		}
		
		
		viewHolder.tv2.setText(goods.goods_name);
		// Only the first attribute's name is shown. Clearing the text otherwise removes stale text
		// left from a recycled row.
		if(goods.goods_attr != null && goods.goods_attr.size() > 0){
			viewHolder.tv3.setText(goods.goods_attr.get(0).name);
		}else{
			viewHolder.tv3.setText("");
		}
		
		//删除商品事件
		viewHolder.del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(context).setMessage("确定要删除该商品吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Message 1 carries the position in arg1 and rec_id in obj. The adapter
						// does not remove the row itself; the host has to remove it.
						Message msg = new Message();
						msg.what = 1;
						msg.arg1 = position;
						msg.obj = goods.rec_id;
						handler.sendMessage(msg);
					}
				}).setNegativeButton("取消", null).show();
			}
		});
		
		// 设置商品购买数量
		if(map.containsKey(goods.kuwei))
		{
			// A pending count in map takes priority over the server value. For example, if
			// goods_number is "2" and map holds 3 for this rec_id, the row shows 3.
			if(map.get(goods.kuwei).containsKey(goods.rec_id))
			{
				viewHolder.num.setText(""+map.get(goods.kuwei).get(goods.rec_id));
			}else{
				viewHolder.num.setText(goods.goods_number);
			}
		}else{
			viewHolder.num.setText(goods.goods_number);	
		}
		
		// 加法
		viewHolder.add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				int i;
				// The current count comes from map if present, otherwise from goods_number, which
				// must parse as an integer. The group's inner map is created on the first edit so
				// that the put below has a target.
				if(map.containsKey(goods.kuwei))
				{
					if(map.get(goods.kuwei).containsKey(goods.rec_id))
					{
						i = map.get(goods.kuwei).get(goods.rec_id);
					}else{
						i=Integer.parseInt(goods.goods_number);
					}
				}else{
					Map<String,Integer> value=new HashMap<String, Integer>();
					map.put(goods.kuwei, value);
					i=Integer.parseInt(goods.goods_number);
				}
				
				i++;
				// store is the upper limit. With store 5 and a current count of 5, i becomes 6 and
				// is rejected with a toast, leaving the count unchanged.
				if(i <= goods.store){
					viewHolder.num.setText(""+i);
					map.get(goods.kuwei).put(goods.rec_id, i);
					notifyDataSetChanged();
				}else
				{
					Toast.makeText(context, "不能购买更多的商品了！", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		//减法
		viewHolder.min.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				int i;
				if(map.containsKey(goods.kuwei))
				{
					if(map.get(goods.kuwei).containsKey(goods.rec_id))
					{
						i = map.get(goods.kuwei).get(goods.rec_id);
					}else{
						i=Integer.parseInt(goods.goods_number);
					}
				}else{
					Map<String,Integer> value=new HashMap<String, Integer>();
					map.put(goods.kuwei, value);
					i=Integer.parseInt(goods.goods_number);
				}
				i--;
				
				// 1 is the lowest allowed count. From 1, i becomes 0 and is rejected, so an item
				// is never reduced to zero here.
				if(i > 0){
					viewHolder.num.setText(""+i);
					map.get(goods.kuwei).put(goods.rec_id, i);
					notifyDataSetChanged();
				}else
				{
					Toast.makeText(context, "商品数不能再少了！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// 修改事件
		viewHolder.btn_change.setOnClickListener(new View.OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				// Edit mode is shared by a whole group, so every row with the same kuwei switches
				// together with the one tapped.
				goods.isChange = !goods.isChange;
				
				for (CartListGoods iterable_element : goods_List) 
				{
					if(iterable_element.kuwei.equals(goods.kuwei))
					{
						iterable_element.isChange = goods.isChange;
					}
				}
				notifyDataSetChanged();
				
				// When leaving edit mode, the group's rec_id → count map is sent as message 2. If
				// no quantity in the group was changed, nothing is sent. The entries stay in map
				// after sending.
				if(!goods.isChange){
					
					if(map.containsKey(goods.kuwei))
					{
						Message msg = new Message();
						msg.what = 2;
						msg.obj = map.get(goods.kuwei);
						handler.sendMessage(msg);
					}
				}
			}
		});
		
		//库位点击事件
		viewHolder.checkBox1.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				// The group box sets every item in the group to the new state, and the header is
				// recalculated by the loop above when the rows are redrawn.
				goods.kuwei_isChecked = !goods.kuwei_isChecked;
				for (CartListGoods iterable_element : goods_List) {
					if(iterable_element.kuwei.equals(goods.kuwei)){
						iterable_element.goods_isChecked = goods.kuwei_isChecked;
					}
				}
				notifyDataSetChanged();
				
				handler.sendEmptyMessage(0);
			}
		});
		//商品点击事件
		viewHolder.checkBox2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggling a single item does not touch kuwei_isChecked directly; the header is
				// recalculated on the next bind.
				goods.goods_isChecked = !goods.goods_isChecked;
				notifyDataSetChanged();
				
				handler.sendEmptyMessage(0);
			}
		});
		// A click listener is used instead of a checked-change listener, so this programmatic
		// setChecked raises no event.
		viewHolder.checkBox2.setChecked(goods.goods_isChecked);
		
		// In edit mode the info panel is swapped for the quantity-change panel.
		if(goods.isChange){
			viewHolder.btn_change.setText("完成");
			viewHolder.layout_info.setVisibility(View.GONE);
			viewHolder.layout_change.setVisibility(View.VISIBLE);
		
		}else{
			viewHolder.btn_change.setText("编辑");
			viewHolder.layout_info.setVisibility(View.VISIBLE);
			viewHolder.layout_change.setVisibility(View.GONE);
		}
		
		viewHolder.tv4.setText("¥" + goods.goods_price);
		// Shows goods_number from the data, not a pending count from map.
		viewHolder.tv5.setText("×" + goods.goods_number);
		viewHolder.market_price.setText("¥" + goods.market_price);
		// setFlags replaces all paint flags with strike-through, so anti-aliasing is turned back
		// on on the next line.
		viewHolder.market_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		viewHolder.market_price.getPaint().setAntiAlias(true);//抗锯齿
		
		//使用ImageLoader缓存图片
		ImageLoader.getInstance().displayImage(goods.img.small, viewHolder.iv, MyApplication.options);
		
		return convertView;
	}
	
	private class ViewHolder{
		public View view1;
		public LinearLayout layout1;
		public LinearLayout layout2;
		public LinearLayout layout_info;
		public LinearLayout layout_change;
		public CheckBox checkBox1;
		public CheckBox checkBox2;
		public TextView btn_change;
		public TextView tv1;
		public TextView tv2;
		public TextView tv3;
		public TextView tv4;
		public TextView tv5;
		public TextView market_price;
		public ImageView iv;
		public TextView add;
		public TextView num;
		public TextView min;
		public TextView del;//删除
	}
}
