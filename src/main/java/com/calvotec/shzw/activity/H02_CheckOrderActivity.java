/*
 * Loads the order preview for the goods_id list passed in, shows the consignee, the goods grouped
 * by slot and the running total, and submits the order. getCheckOrderInfo fetches the preview and
 * replaces goodsList. The adapter shares goodsList and the handler, and a message with what 0
 * makes setTotal sum the prices and chosen shipping fees again. flowDone sends each slot's chosen
 * shipping id and then opens the order list.
 */
package com.calvotec.shzw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.personal.frame.activity.BaseActivity;
import com.personal.frame.util.ErrorHandling;
import com.personal.frame.util.HttpApiUtil;
import com.personal.frame.view.MyProgressDialog;
import com.personal.frame.view.ToastView;
import com.calvotec.shzw.R;
import com.calvotec.shzw.adapter.H02_CheckOrderAdapter;
import com.calvotec.shzw.model.CheckOrderBean;
import com.calvotec.shzw.model.CheckOrderData;
import com.calvotec.shzw.model.CheckOrderGoods;
import com.calvotec.shzw.model.Consignee;
import com.calvotec.shzw.model.FlowDoneBean;
import com.calvotec.shzw.model.Session;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 核对订单：收货人、按库位分组的商品及配送方式、合计，提交生成订单
 */
public class H02_CheckOrderActivity extends BaseActivity {

	/**
	 * Request code for the address screens; any return carrying it triggers a fresh preview,
	 * whatever the result code.
	 */
	private static final int REQUEST_ADDRESS = 1;

	/**
	 * Goods ids from the caller, sent unchanged with both the preview request and the final
	 * submit.
	 */
	private ArrayList<String> goods_id;
	private CheckOrderData data;
	private ArrayList<CheckOrderGoods> goodsList = new ArrayList<CheckOrderGoods>();
	private H02_CheckOrderAdapter adapter;

	private View address_layout, address_info, address_none;
	private TextView name, tel, address, shipping_money, total, submit;
	private ListView listView;

	// 0: 某个库位的配送方式改变了，重新计算合计
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				setTotal();
			}
		}
	};

	@Override
	protected void getInstanceState(Intent intent, Bundle savedInstanceState) {
		goods_id = intent.getStringArrayListExtra("goods_id");
	}

	@Override
	protected void initView() {
		setContentView(R.layout.h02_check_order);
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		address_layout = findViewById(R.id.h02_address);
		address_info = findViewById(R.id.h02_address_info);
		name = (TextView) findViewById(R.id.h02_address_name);
		tel = (TextView) findViewById(R.id.h02_address_tel);
		address = (TextView) findViewById(R.id.h02_address_detail);
		address_none = findViewById(R.id.h02_address_none);
		shipping_money = (TextView) findViewById(R.id.h02_shipping_money);
		total = (TextView) findViewById(R.id.h02_total);
		submit = (TextView) findViewById(R.id.h02_submit);
		listView = (ListView) findViewById(R.id.h02_listview);
	}

	@Override
	protected void initData() {
		adapter = new H02_CheckOrderAdapter(this, goodsList, handler);
		listView.setAdapter(adapter);
		getCheckOrderInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.h02_address:
			// 没有地址时新建，有地址时从列表中选择；返回后重新核对
			Intent intent = new Intent(this, data.has_consignee == 0
					? J01_NewAddressActivity.class : J02_AddressListActivity.class);
			intent.putExtra("flag", 1);
			startActivityForResult(intent, REQUEST_ADDRESS);
			break;
		case R.id.h02_submit:
			flowDone();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Re-fetches even when the user backed out without a change, so the consignee block shows
		// whatever address the server now has.
		if (requestCode == REQUEST_ADDRESS) {
			getCheckOrderInfo();
		}
	}

	private void getCheckOrderInfo() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("session", Session.getInstance(this).toJson());
			jsonObject.put("goods_id", new JSONArray(goods_id));
		} catch (JSONException e) {
		}
		final MyProgressDialog pd = new MyProgressDialog(this, getResources().getString(R.string.hold_on));
		pd.show();
		HttpApiUtil.getHttpService().getCheckOrderInfo(jsonObject.toString(), new Callback<CheckOrderBean>() {
			@Override
			public void success(CheckOrderBean bean, Response response) {
				pd.dismiss();
				if (ErrorHandling.handing(bean, H02_CheckOrderActivity.this)) {
					data = bean.data;
					// A has_consignee of 0 shows the no-address prompt and hides the details; any
					// other value shows the name, phone and full address.
					address_none.setVisibility(data.has_consignee == 0 ? View.VISIBLE : View.GONE);
					address_info.setVisibility(data.has_consignee == 0 ? View.GONE : View.VISIBLE);
					if (data.has_consignee != 0) {
						Consignee consignee = data.consignee;
						name.setText(consignee.consignee);
						tel.setText(consignee.tel);
						// Joins province, city, district and street with single spaces.
						address.setText(consignee.province_name + " " + consignee.city_name + " "
								+ consignee.district_name + " " + consignee.address);
					}
					// The list is replaced rather than appended because this runs again after each
					// return from the address screens.
					goodsList.clear();
					goodsList.addAll(data.goods_list);
					adapter.notifyDataSetChanged();
					setTotal();
					// Click handlers are attached only here, after data is set, because onClick
					// reads data.has_consignee.
					address_layout.setOnClickListener(H02_CheckOrderActivity.this);
					submit.setOnClickListener(H02_CheckOrderActivity.this);
				}
			}

			@Override
			public void failure(RetrofitError error) {
				pd.dismiss();
				ToastView toast = new ToastView(H02_CheckOrderActivity.this, "网络错误，请检查网络后重试");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}

	/**
	 * 合计 = 各库位商品金额 + 各库位所选配送方式的运费
	 */
	private void setTotal() {
		// Prices and fees arrive as strings and are summed as floats; for example, slots at 12.50
		// and 30 with fees 6 and 0 give shipping 6.00 and a total of 48.50.
		float goods = 0, shipping = 0;
		for (CheckOrderGoods item : goodsList) {
			goods += Float.parseFloat(item.goods_price);
			// A slot with an empty shipping list adds no fee; otherwise its kuaidi_index picks
			// which fee counts.
			if (item.shipping_list.size() > 0) {
				shipping += Float.parseFloat(item.shipping_list.get(item.kuaidi_index).shipping_fee);
			}
		}
		// The pattern ##0.00 gives two decimals and at least one integer digit, so 6 prints as
		// 6.00 and 0.5 as 0.50.
		DecimalFormat fnum = new DecimalFormat("##0.00");
		shipping_money.setText("运费：¥" + fnum.format(shipping));
		total.setText("¥" + fnum.format(goods + shipping));
	}

	private void flowDone() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("session", Session.getInstance(this).toJson());
			jsonObject.put("goods_id", new JSONArray(goods_id));
			// Maps each slot's kid to its chosen shipping_id; slots with no shipping options are
			// left out.
			JSONObject shipping = new JSONObject();
			for (CheckOrderGoods item : goodsList) {
				if (item.shipping_list.size() > 0) {
					shipping.put(item.kid, item.shipping_list.get(item.kuaidi_index).shipping_id);
				}
			}
			jsonObject.put("shipping", shipping);
		} catch (JSONException e) {
		}
		final MyProgressDialog pd = new MyProgressDialog(this, getResources().getString(R.string.hold_on));
		pd.show();
		HttpApiUtil.getHttpService().flowDone(jsonObject.toString(), new Callback<FlowDoneBean>() {
			@Override
			public void success(FlowDoneBean bean, Response response) {
				pd.dismiss();
				if (ErrorHandling.handing(bean, H02_CheckOrderActivity.this)) {
					// 打开待付款列表，列表随即打开新订单的详情
					Intent intent = new Intent(H02_CheckOrderActivity.this, I01_OrderListActivity.class);
					// order_type 0 selects the first of the order list's five tabs.
					intent.putExtra("order_type", 0);
					intent.putExtra("from_cart", true);
					startActivity(intent);
					// Finishing here removes the submitted preview from the back stack.
					finish();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				pd.dismiss();
				ToastView toast = new ToastView(H02_CheckOrderActivity.this, "网络错误，请检查网络后重试");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}
}
