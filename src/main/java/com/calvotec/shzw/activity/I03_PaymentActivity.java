/*
 * Lists the payment methods of an order and applies the one the user taps. The order comes from
 * the launching intent or the saved bundle. initView builds the list from the order's payment
 * methods, leaving out two methods matched by name. A tap posts the method and order id with the
 * session to setPayment. When the reply is accepted, this screen closes and PayWebActivity opens
 * with the returned pay_online value.
 */
package com.calvotec.shzw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.personal.frame.activity.BaseActivity;
import com.personal.frame.util.ErrorHandling;
import com.personal.frame.util.HttpApiUtil;
import com.personal.frame.view.MyProgressDialog;
import com.personal.frame.view.ToastView;
import com.calvotec.shzw.R;
import com.calvotec.shzw.adapter.I03_PaymentAdapter;
import com.calvotec.shzw.model.OrderData;
import com.calvotec.shzw.model.Payment;
import com.calvotec.shzw.model.PaymentBean;
import com.calvotec.shzw.model.Session;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 支付方式列表
 * 
 */
public class I03_PaymentActivity extends BaseActivity {

	/**
	 * The order being paid; its payment list supplies the choices.
	 */
	private OrderData order;
	private ImageView back;
	private ListView listView;
	/**
	 * Holds only the methods left after filtering. The adapter and the click handler share this
	 * list, so a row position always indexes the same entry.
	 */
	private ArrayList<Payment> list = new ArrayList<Payment>();
	private I03_PaymentAdapter paymentAdapter;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The order must be Serializable for this call and for the intent extra read in
		// getInstanceState.
		outState.putSerializable("order", order);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 获得当前的订单
	 * 
	 * @param intent
	 * @param savedInstanceState
	 */
	@Override
	protected void getInstanceState(Intent intent, Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			order = (OrderData) intent.getSerializableExtra("order");
		} else {
			order = (OrderData) savedInstanceState.getSerializable("order");
		}
	}

	/**
	 * 初始化界面
	 */
	@Override
	protected void initView() {

		setContentView(R.layout.i03_payment);

		back = (ImageView) findViewById(R.id.img_back);
		listView = (ListView) findViewById(R.id.listView);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// Reads the order from the launching intent, replacing what getInstanceState set.
		// order.payment must be non-null for the loop below.
		order = (OrderData) getIntent().getSerializableExtra("order");

		for (Payment payment : order.payment) {
			// Matching is by exact pay_name. For example, an order offering three methods, one of
			// them 余额支付, produces two rows.
			if ("余额支付".equals(payment.pay_name)|| "翼支付".equals(payment.pay_name)) {
				continue;
			} else {
				list.add(payment);
			}

		}

		// title is not declared here, so it comes from BaseActivity.
		title.setText("支付方式");

		paymentAdapter = new I03_PaymentAdapter(this, list);
		listView.setAdapter(paymentAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Payment payment = list.get(position);

				JSONObject jsonObject = new JSONObject();
				// A failed put prints its trace, and the request still goes out with the keys
				// added before it.
				try {
					jsonObject.put("pay_id", payment.pay_id);
					jsonObject.put("pay_name", payment.pay_name);
					jsonObject.put("order_id", order.order_id);
					jsonObject.put("session", Session
							.getInstance(I03_PaymentActivity.this).toJson());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				final MyProgressDialog pd = new MyProgressDialog(
						I03_PaymentActivity.this, getResources().getString(
								R.string.hold_on));
				pd.show();

				HttpApiUtil.getHttpService().setPayment(jsonObject.toString(),
						new Callback<PaymentBean>() {
							@Override
							public void success(PaymentBean bean, Response response) {
								
								pd.dismiss();

								if (ErrorHandling.handing(bean, I03_PaymentActivity.this)) {
									// finish runs before the payment page starts, so pressing back
									// from that page does not return to this list.
									finish();
									Intent intent = new Intent(I03_PaymentActivity.this,PayWebActivity.class);
									// The returned pay_online value is handed to PayWebActivity
									// under the same key name.
									intent.putExtra("pay_online", bean.data.pay_online);
									startActivity(intent);
								}
							}

							@Override
							public void failure(RetrofitError error) {
								pd.dismiss();
								ToastView toast = new ToastView(I03_PaymentActivity.this, "网络错误，请检查网络后重试");
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						});
			}
		});

	}
}
