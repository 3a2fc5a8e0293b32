/*
 * Shows the shopping cart grouped by kuwei, with a running total for checked items, a select-all
 * box and a checkout button. getShoppingCartInfo fetches the cart, rebuilds cartListGoods in place
 * (the list the adapter reads) and posts message 0 to the handler. The adapter also posts to the
 * handler: message 0 recomputes the total, message 1 deletes a row through deleteGoods, and
 * message 2 sends new quantities through updateGoods. A deletion edits the local list and moves
 * the group's first-row mark, while a quantity update reloads the whole cart. The cart is fetched
 * again on every resume.
 */
package com.calvotec.shzw.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.personal.frame.util.ErrorHandling;
import com.personal.frame.util.HttpApiUtil;
import com.personal.frame.view.MyProgressDialog;
import com.personal.frame.view.ToastView;
import com.personal.frame.view.XListView;
import com.calvotec.shzw.R;
import com.calvotec.shzw.activity.H02_CheckOrderActivity;
import com.calvotec.shzw.adapter.H01_ShoppingCartAdapter;
import com.calvotec.shzw.model.BaseBean;
import com.calvotec.shzw.model.CartListBean;
import com.calvotec.shzw.model.CartListGoods;
import com.calvotec.shzw.model.Session;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class D01_ShoppingCartFragment extends BaseFragment{
	{UmengPageName="ShoppingCartFragment";}
	
	private View view;
	private ImageView back,h01_shopping_car_null;
	private XListView mListView;
	private TextView price,jiesuan;
	private CheckBox checkBox;
	/**
	 * Rebuilt from zero on each message 0, so it always reflects the current checked rows.
	 */
	private BigDecimal tPrice;
	private H01_ShoppingCartAdapter adapter;
	private ArrayList<CartListGoods> cartListGoods;
	private String rec_id;
	/**
	 * Row index taken from msg.arg1 in message 1 and read again in deleteGoods' success callback
	 * to remove that row.
	 */
	private int del_index;
	private Map<String, Integer> map;
	private LinearLayout h01_cart_bottom;

	// 0: recompute total price, 1: delete an item, 2: update item quantities
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				tPrice=BigDecimal.ZERO;
				// The select-all box starts checked, and any unchecked row clears it, so it ends
				// checked only when every row is checked; an empty list leaves it checked with a
				// total of 0.
				checkBox.setChecked(true);
				for(int i=0;i<cartListGoods.size();i++){
					if(cartListGoods.get(i).goods_isChecked){
						BigDecimal goods_price=new BigDecimal(cartListGoods.get(i).goods_price);
						// The total is the sum of quantity times unit price over checked items
						// only; for example 2 at 3.5 plus 1 at 4 gives 11.00. Non-numeric price or
						// quantity strings throw here.
						tPrice=tPrice.add(goods_price.multiply(new BigDecimal(cartListGoods.get(i).goods_number)));
					}else{
						checkBox.setChecked(false);
					}
				}
				
				// HALF_UP at two places turns, for example, 10.005 into 10.01 and 10.004 into
				// 10.00.
				price.setText("¥"+tPrice.setScale(2, RoundingMode.HALF_UP));
				break;
			case 1:
				// The row's rec_id arrives in msg.obj and its index in msg.arg1.
				rec_id=(String) msg.obj;
				del_index=msg.arg1;
				deleteGoods(rec_id);
				break;
			case 2:
				// Unchecked cast: whatever posts message 2 must put a Map<String, Integer> in
				// msg.obj.
				map=(Map<String, Integer>) msg.obj;
				updateGoods(map);
				break;
			}
		};
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.h01_shopping_cart, null);
		initView();
		initData();
		return view;
	}
	
	private void initView(){
		back=(ImageView) view.findViewById(R.id.img_back);
		back.setVisibility(View.GONE);
		mListView=(XListView) view.findViewById(R.id.xListView1);
		price=(TextView) view.findViewById(R.id.price);
		checkBox=(CheckBox) view.findViewById(R.id.checkBox1);
		jiesuan=(TextView) view.findViewById(R.id.jiesuan);
		h01_shopping_car_null=(ImageView) view.findViewById(R.id.h01_shopping_car_null);
		h01_cart_bottom=(LinearLayout) view.findViewById(R.id.h01_cart_bottom);
		
		mListView.setPullLoadEnable(false);
		// Both pulls are off, so the list is refreshed only on resume and after a quantity update.
		mListView.setPullRefreshEnable(false);
		
		// Both clicks go to onClick below, which tells them apart by view id.
		checkBox.setOnClickListener(this);
		jiesuan.setOnClickListener(this);
	}
	
	private void initData(){
		cartListGoods=new ArrayList<CartListGoods>();
		adapter=new H01_ShoppingCartAdapter(cartListGoods, getActivity(), handler);
		mListView.setAdapter(adapter);
		getShoppingCartInfo();
	}
	
	private void getShoppingCartInfo(){
		final	MyProgressDialog pd=new MyProgressDialog(getActivity(), getActivity().getResources().getString(R.string.hold_on));
		pd.show();
		JSONObject jsonObject=new JSONObject();
		
		try {
			// A JSONException is swallowed silently, and the request is still sent.
			jsonObject.put("session", Session.getInstance(getActivity()).toJson());
		} catch (JSONException e) {
		}
		HttpApiUtil.getHttpService().getCartList(jsonObject.toString(), new Callback<CartListBean>() {

			@Override
			public void failure(RetrofitError arg0) {
				if(getActivity()==null) return;
				pd.dismiss();
				ToastView toast=new ToastView(getActivity(), "网络错误，请检查网络后重试");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

			@Override
			public void success(CartListBean cartListBean, Response arg1) {
				if(getActivity()==null) return;
				pd.dismiss();
				// The return value is ignored, so the grouping below still reads
				// cartListBean.data.
				ErrorHandling.handing(cartListBean, getActivity());
				// group goods by kuwei; the first item of each group is marked
				Map<String, ArrayList<CartListGoods>> map=new HashMap<String, ArrayList<CartListGoods>>();
				// Only the first item seen for each kuwei is marked; for example, A(k1), B(k2),
				// C(k1) gives k1 → [A, C] with A first and k2 → [B] with B first.
				for(int i=0;i<cartListBean.data.goods_list.size();i++){
					CartListGoods cartGoods=cartListBean.data.goods_list.get(i);
					if(map.containsKey(cartGoods.kuwei)){
						map.get(cartGoods.kuwei).add(cartGoods);
					}else{
						ArrayList<CartListGoods> goods_lists=new ArrayList<CartListGoods>();
						cartGoods.isFirst=true;
						goods_lists.add(cartGoods);
						map.put(cartGoods.kuwei, goods_lists);
					}
				}
				// The list is cleared in place so the adapter keeps its reference; groups are
				// added in HashMap order, which need not match the server's order.
				cartListGoods.clear();
				for(Map.Entry<String, ArrayList<CartListGoods>> entry:map.entrySet()){
					cartListGoods.addAll(entry.getValue());
				}
				if(cartListGoods.size()>0){
					adapter.notifyDataSetChanged();
					// Message 0 recomputes the total and the select-all box for the new rows.
					handler.sendEmptyMessage(0);
					mListView.setVisibility(View.VISIBLE);
					h01_cart_bottom.setVisibility(View.VISIBLE);
					h01_shopping_car_null.setVisibility(View.GONE);
				}else{
					mListView.setVisibility(View.GONE);
					h01_cart_bottom.setVisibility(View.GONE);
					h01_shopping_car_null.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	/**
	 * Sends each key with its quantity inside a goods_list object; unlike deleteGoods, it shows no
	 * progress dialog.
	 */
	private void updateGoods(Map<String, Integer> gMap){
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("session", Session.getInstance(getActivity()).toJson());
			JSONObject goods=new JSONObject();
			for(Map.Entry<String, Integer> entry:gMap.entrySet()){
				goods.put(entry.getKey(), entry.getValue());
			}
			
			jsonObject.put("goods_list", goods);
		} catch (JSONException e) {
		}
		HttpApiUtil.getHttpService().updateCartListGoods(jsonObject.toString(), new Callback<BaseBean>() {

			@Override
			public void failure(RetrofitError arg0) {
				if(getActivity()==null) return;
				ToastView toast=new ToastView(getActivity(), "网络错误，请检查网络后重试");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

			@Override
			public void success(BaseBean baseBean, Response arg1) {
				if(getActivity()==null) return;
				ErrorHandling.handing(baseBean, getActivity());
				// adapter.map is replaced with an empty map before the whole cart is fetched
				// again.
				adapter.map=new HashMap<String, Map<String, Integer>>();
				getShoppingCartInfo();
			}
		});
	}
	private void deleteGoods(String rec_id){
		final	MyProgressDialog pd=new MyProgressDialog(getActivity(), getActivity().getResources().getString(R.string.hold_on));
		pd.show();
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("session", Session.getInstance(getActivity()).toJson());
			jsonObject.put("rec_id", rec_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpApiUtil.getHttpService().deleteCartListGoods(jsonObject.toString(), new Callback<BaseBean>() {

			@Override
			public void failure(RetrofitError arg0) {
				if(getActivity()==null) return;
				pd.dismiss();
				ToastView toast=new ToastView(getActivity(), "网络错误，请检查网络后重试");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

			@Override
			public void success(BaseBean baseBean, Response arg1) {
				if(getActivity()==null) return;
				pd.dismiss();
				if(!ErrorHandling.handing(baseBean, getActivity())){
					return;
				}
				// If the deleted row began its group, the next row takes the mark; for example,
				// deleting A from [A(first), C] makes C the first row.
				if(cartListGoods.get(del_index).isFirst){
					if(del_index+1<cartListGoods.size()){
						cartListGoods.get(del_index+1).isFirst=true;
					}
				}
				// This runs after the mark is moved, because removal shifts the next row down to
				// del_index.
				cartListGoods.remove(del_index);
				if(cartListGoods.size()>0){
					adapter.notifyDataSetChanged();
					handler.sendEmptyMessage(0);
					mListView.setVisibility(View.VISIBLE);
					h01_cart_bottom.setVisibility(View.VISIBLE);
					h01_shopping_car_null.setVisibility(View.GONE);
				}else{
					mListView.setVisibility(View.GONE);
					h01_cart_bottom.setVisibility(View.GONE);
					h01_shopping_car_null.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.checkBox1:
				// Every row takes the box's new state; notify and message 0 run once per row, and
				// an empty cart does nothing.
				for(int i=0;i<cartListGoods.size();i++){
					cartListGoods.get(i).goods_isChecked=checkBox.isChecked();
					adapter.notifyDataSetChanged();
					handler.sendEmptyMessage(0);
				}
			
			break;
		case R.id.jiesuan:
			// Only checked rows' goods_id values go to the order screen; with none checked, a
			// toast asks the user to choose goods.
			ArrayList<String> goods_ids=new ArrayList<String>();
			for(int i=0;i<cartListGoods.size();i++){
				if(cartListGoods.get(i).goods_isChecked){
					goods_ids.add(cartListGoods.get(i).goods_id);
				}
			}
			
			if(goods_ids.size()>0){
				Intent intent=new Intent(getActivity(), H02_CheckOrderActivity.class);
				intent.putStringArrayListExtra("goods_id", goods_ids);
				startActivity(intent);
			}else{
				Toast.makeText(getActivity(), "请选择商品", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	@Override
	public void onResume() {
		// Reloads the cart each time the screen returns, so changes made on other screens show up.
		getShoppingCartInfo();
		super.onResume();
	}
	
	
}
