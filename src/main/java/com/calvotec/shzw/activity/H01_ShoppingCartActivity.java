/*
 * Shows the user's shopping cart: each time the screen resumes it fetches the cart, groups the
 * goods by kuwei, and shows the total of the checked items. The adapter shares the cartListGoods
 * list and reports user actions through the handler: what 1 deletes a row, what 2 sends new
 * quantities, and what 0 recomputes the total. A successful delete edits the list locally. A
 * successful quantity update reloads the whole cart. The checkout button passes the ids of the
 * checked goods to H02_CheckOrderActivity.
 */
package com.calvotec.shzw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.personal.frame.activity.BaseActivity;
import com.personal.frame.util.ErrorHandling;
import com.personal.frame.util.HttpApiUtil;
import com.personal.frame.view.MyProgressDialog;
import com.personal.frame.view.ToastView;
import com.personal.frame.view.XListView;
import com.calvotec.shzw.R;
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

/**
 * @function  购物车
 */
public class H01_ShoppingCartActivity extends BaseActivity {

	private ImageView back;
	private XListView mListView;
	/**
	 * Backing list of the adapter, refreshed in place with clear and addAll rather than replaced,
	 * so the adapter and this activity keep working on the same object.
	 */
	private ArrayList<CartListGoods> cartListGoods;
	private H01_ShoppingCartAdapter adapter;
	private TextView price, jiesuan;
	private CheckBox checkBox;
	/**
	 * Running total of the checked goods, rebuilt from zero by handler message 0.
	 */
	private BigDecimal tPrice;
	private String rec_id;
	/**
	 * Position in cartListGoods of the row being deleted; the delete callback removes the row at
	 * this index once the server confirms.
	 */
	private int del_index;
	private ImageView h01_shopping_car_null;
	private LinearLayout h01_cart_bottom;


	/**
	 * Goods keys mapped to their new quantities, as received in handler message 2.
	 */
	private Map<String, Integer> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// Reloading here refreshes the cart each time the screen returns to the foreground, for
		// example after coming back from checkout.
		getShoppingCartInfo();
		super.onResume();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.h01_shopping_cart);

		back = (ImageView) findViewById(R.id.img_back);
		mListView = (XListView) findViewById(R.id.xListView1);
		price = (TextView) findViewById(R.id.price);
		checkBox = (CheckBox) findViewById(R.id.checkBox1);
		jiesuan = (TextView) findViewById(R.id.jiesuan);
		h01_shopping_car_null = (ImageView) findViewById(R.id.h01_shopping_car_null);
		h01_cart_bottom = (LinearLayout) findViewById(R.id.h01_cart_bottom);


		// The whole cart arrives in one request, so pull-to-refresh and load-more are switched
		// off.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);


		back.setOnClickListener(this);
		checkBox.setOnClickListener(this);
		jiesuan.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		cartListGoods = new ArrayList<CartListGoods>();
		// The adapter gets the handler so that rows can post messages 0, 1 and 2 back to this
		// activity.
		adapter = new H01_ShoppingCartAdapter(cartListGoods, this, handler);
		mListView.setAdapter(adapter);

	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

				// For a delete, msg.obj carries the rec_id string and arg1 carries the row index.
				case 1:
					rec_id = (String) msg.obj;
					del_index = msg.arg1;
					deleteGoods(rec_id);
					break;
				// For a quantity change, msg.obj carries the goods-to-quantity map, which is sent
				// to the server without a confirmation dialog.
				case 2:
					map = (Map<String, Integer>) msg.obj;
					updateGoods(map);
					break;

				// Recalculates the total of the checked goods as quantity times unit price, for
				// example 2 × 9.5 = 19.00. The select-all box stays checked only if every item is
				// checked, and it is left checked when the list is empty. Non-numeric price or
				// quantity strings throw here.
				case 0:
					tPrice = BigDecimal.ZERO;
					checkBox.setChecked(true);
					for (int i = 0; i < cartListGoods.size(); i++) {
						if (cartListGoods.get(i).goods_isChecked) {

							BigDecimal p = new BigDecimal(cartListGoods.get(i).goods_price);

							tPrice = tPrice.add(p.multiply(new BigDecimal(
									cartListGoods.get(i).goods_number)));

						} else {
							checkBox.setChecked(false);
						}
					}
					// The total is rounded to two decimals half up, so 19.005 shows as ¥19.01.
					price.setText("¥" + tPrice.setScale(2, RoundingMode.HALF_UP));

					break;

				default:
					break;
			}
		}

		;
	};

	/**
	 * @function 获取购物车信息
	 */
	private void getShoppingCartInfo() {
		// The same dialog is dismissed in both the success and the failure callbacks.
		final MyProgressDialog pd = new MyProgressDialog(H01_ShoppingCartActivity.this, getResources().getString(R.string.hold_on));
		pd.show();

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("session", Session.getInstance(this).toJson());
		} catch (JSONException e) {
		}
		HttpApiUtil.getHttpService().getCartList(jsonObject.toString(), new Callback<CartListBean>() {

			@Override
			public void success(CartListBean cartListBean, Response response) {
				pd.dismiss();
				if (ErrorHandling.handing(cartListBean, H01_ShoppingCartActivity.this)) {
					// Goods are grouped by kuwei, and only the first item added to each group gets
					// isFirst. Groups follow HashMap iteration order, so their order is not fixed,
					// but items keep server order within a group.
					Map<String, ArrayList<CartListGoods>> map = new HashMap<String, ArrayList<CartListGoods>>();
					for (int i = 0; i < cartListBean.data.goods_list.size(); i++) {
						CartListGoods item = cartListBean.data.goods_list.get(i);
						if (map.containsKey(item.kuwei)) {
							map.get(item.kuwei).add(item);
						} else {
							ArrayList<CartListGoods> arrayList = new ArrayList<>();
							item.isFirst = true;
							arrayList.add(item);
							map.put(item.kuwei, arrayList);
						}
					}
					cartListGoods.clear();
					for (Map.Entry<String, ArrayList<CartListGoods>> entry : map.entrySet()) {
						cartListGoods.addAll(entry.getValue());
					}

					// An empty cart hides the list and the bottom bar and shows the placeholder
					// image; the total is not recomputed in that case.
					if (cartListGoods.size() > 0) {
						adapter.notifyDataSetChanged();
						// Recomputes the total and the select-all state from the freshly loaded
						// items.
						handler.sendEmptyMessage(0);
						mListView.setVisibility(View.VISIBLE);
						h01_cart_bottom.setVisibility(View.VISIBLE);
						h01_shopping_car_null.setVisibility(View.GONE);
					} else {
						mListView.setVisibility(View.GONE);
						h01_cart_bottom.setVisibility(View.GONE);
						h01_shopping_car_null.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void failure(RetrofitError error) {
				pd.dismiss();
				ToastView toast = new ToastView(H01_ShoppingCartActivity.this, "网络错误，请检查网络后重试");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});

	}

	/**
	 *
	 * @param map 商品与数量
	 * 修改商品数量，不显示提示框，直接发送请求
	 */
	private void updateGoods(Map<String, Integer> map) {
		// Builds a goods_list object whose keys and values come straight from the map. No progress
		// dialog is shown for this request.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("session", Session.getInstance(this).toJson());

			JSONObject goods_list = new JSONObject();
			for (Map.Entry<String, Integer> item : map.entrySet()) {
				goods_list.put(item.getKey(), item.getValue());
			}
			jsonObject.put("goods_list", goods_list);
		} catch (JSONException e) {

		}
		HttpApiUtil.getHttpService().updateCartListGoods(jsonObject.toString(), new Callback<BaseBean>() {
			@Override
			public void success(BaseBean baseBean, Response response) {
				if (ErrorHandling.handing(baseBean, H01_ShoppingCartActivity.this)) {
					// Clears the adapter's pending quantity map before the cart is reloaded from
					// the server.
					adapter.map = new HashMap<>();
					getShoppingCartInfo();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				ToastView toast = new ToastView(H01_ShoppingCartActivity.this, "网络错误，请检查网络后重试");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}

	private void deleteGoods(String rec_id) {
		final MyProgressDialog pd = new MyProgressDialog(H01_ShoppingCartActivity.this, getResources().getString(R.string.hold_on));
		pd.show();

		// Sends only the session and the rec_id. On success the row is removed locally and the
		// cart is not fetched again.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("session", Session.getInstance(this).toJson());
			jsonObject.put("rec_id", rec_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpApiUtil.getHttpService().deleteCartListGoods(jsonObject.toString(), new Callback<BaseBean>() {
			@Override
			public void success(BaseBean baseBean, Response response) {
				pd.dismiss();
				if (ErrorHandling.handing(baseBean, H01_ShoppingCartActivity.this)) {
					// Keeps each group's first-row flag: with rows [A1*, A2, B1*], deleting index
					// 0 moves the flag to A2. If the next row starts another group, it was already
					// flagged.
					if (cartListGoods.get(del_index).isFirst
							&&del_index + 1 < cartListGoods.size()) {
						cartListGoods.get(del_index + 1).isFirst = true;
					}
					cartListGoods.remove(del_index);
					if (cartListGoods.size() > 0) {
						adapter.notifyDataSetChanged();
						handler.sendEmptyMessage(0);
						mListView.setVisibility(View.VISIBLE);
						h01_cart_bottom.setVisibility(View.VISIBLE);
						h01_shopping_car_null.setVisibility(View.GONE);
					} else {
						mListView.setVisibility(View.GONE);
						h01_cart_bottom.setVisibility(View.GONE);
						h01_shopping_car_null.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void failure(RetrofitError error) {
				pd.dismiss();
				ToastView toast = new ToastView(H01_ShoppingCartActivity.this, "网络错误，请检查网络后重试");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_back:
				finish();
				break;
			case R.id.checkBox1:
				// Copies the new state of the select-all box to every item, then the adapter
				// redraws and message 0 recomputes the total; with an empty cart nothing happens.
				for (int i = 0; i < cartListGoods.size(); i++) {
					cartListGoods.get(i).goods_isChecked = checkBox.isChecked();
					adapter.notifyDataSetChanged();
					handler.sendEmptyMessage(0);
				}

				break;
			case R.id.jiesuan:
				// Collects the goods_id of each checked item; if none are checked, a toast asks
				// the user to choose goods instead of opening checkout.
				ArrayList<String> ids = new ArrayList<String>();
				for (int i = 0; i < cartListGoods.size(); i++) {
					if (cartListGoods.get(i).goods_isChecked) {
						ids.add(cartListGoods.get(i).goods_id);
					}
				}
				if (ids.size() > 0) {
					Intent intent = new Intent(H01_ShoppingCartActivity.this, H02_CheckOrderActivity.class);
					intent.putStringArrayListExtra("goods_id", ids);
					startActivity(intent);
				} else {
					Toast.makeText(H01_ShoppingCartActivity.this, "请选择商品", Toast.LENGTH_SHORT).show();
				}

				break;

			default:
				break;
		}

	}

}
