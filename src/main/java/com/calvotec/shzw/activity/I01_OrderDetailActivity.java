/*
 * Shows a single order, fetched by order_id, and offers the actions its status allows.
 * getOrderInfo posts the order_id and session to the order-detail service and fills the address
 * header with the reply. It then passes the order to addBodyView, which rebuilds the footer with
 * one block per warehouse group and one row per item. Cancel, pay and confirm-receipt clicks go
 * through parentHandler to dialogs or other screens, and the surplus field is clamped by a
 * TextWatcher that writes back through handler. The static Constants.is_refresh flags are shared
 * with other screens: onResume reads one, and successful actions raise others before finishing.
 */
package com.calvotec.shzw.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.personal.frame.activity.BaseActivity;
import com.personal.frame.util.Constants;
import com.personal.frame.util.ErrorHandling;
import com.personal.frame.util.HttpApiUtil;
import com.personal.frame.view.MyProgressDialog;
import com.personal.frame.view.ToastView;
import com.calvotec.shzw.MyApplication;
import com.calvotec.shzw.R;
import com.calvotec.shzw.model.BaseBean;
import com.calvotec.shzw.model.OrderData;
import com.calvotec.shzw.model.OrderDetailBean;
import com.calvotec.shzw.model.OrderGoods;
import com.calvotec.shzw.model.OrderGoodsIncludes;
import com.calvotec.shzw.model.PaymentBean;
import com.calvotec.shzw.model.Session;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The header view holds the address and order number; its body LinearLayout is emptied and
 * refilled on every successful fetch.
 */
public class I01_OrderDetailActivity extends BaseActivity {
	/**
	 * Key for every request made here; it is saved in onSaveInstanceState so a recreated screen
	 * fetches the same order.
	 */
	private String order_id;
	private LinearLayout bodyLinearLayout;
	private TextView add_name, add, add_tel, order_num, order_time;
	/**
	 * The inflated header, kept so its child views can be looked up once in initView.
	 */
	private View view;

	/**
	 * Assigned only when an unpaid order (order_type 0) is rendered; the handler and the surplus
	 * listeners all write to this field.
	 */
	private EditText footEditText;
	/**
	 * Text as it was before the latest edit, kept so an input with more than two decimals can be
	 * put back.
	 */
	private String beforeText;

	// Replaces the surplus input text with msg.obj
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// setText fires the TextWatcher again, so the replacement is itself checked; moving
			// the selection to the end keeps the cursor after the new text, e.g. "1.234" goes back
			// to "1.23" with the cursor after the 3.
			if (msg.what == 1) {
				String text = msg.obj.toString();
				footEditText.setText(text);
				footEditText.setSelection(text.length());
			}
		};
	};

	/**
	 * Routes order actions by msg.what: 0 confirms cancel, 1 opens payment, 2 confirms receipt and
	 * 3 starts the comment screen. The click listeners call handleMessage directly for cases 0 to
	 * 2, so those run at once; case 3 arrives through sendMessage and is queued.
	 */
	private Handler parentHandler = new Handler() {
		public void handleMessage(final android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// The positive button only closes the dialog; the cancel request runs from the
				// negative button.
				new AlertDialog.Builder(I01_OrderDetailActivity.this)
						.setTitle("提示").setMessage("是否取消订单?")
						.setPositiveButton("取消", null)
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// msg is final, so the order it carries is read when the button is
								// pressed.
								OrderData order = (OrderData) msg.obj;
								orderCancle(order.order_id);
							}
						}).show();
				break;
			case 1:

				OrderData order = (OrderData) msg.obj;
				Intent intent = new Intent(I01_OrderDetailActivity.this,
						I03_PaymentActivity.class);
				intent.putExtra("order", order);
				// Request code 1; onActivityResult only forwards to super, so any reload after
				// payment comes from onResume checking Constants.is_refresh_detail.
				startActivityForResult(intent, 1);
				break;
			case 2:
				new AlertDialog.Builder(I01_OrderDetailActivity.this)
						.setTitle("提示").setMessage("请确认包裹是否已全部到达?")
						.setPositiveButton("取消", null)
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								OrderData order = (OrderData) msg.obj;
								affirmReceived(order.order_id);
							}
						}).show();
				break;
			case 3:
				// The intent built in the comment button's listener is started with request code
				// 2, whose result is likewise not read here.
				startActivityForResult((Intent) msg.obj, 2);
				break;
			}
		};
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the same key that getInstanceState reads back after recreation.
		outState.putString("order_id", order_id);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void getInstanceState(Intent intent, Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			order_id = intent.getStringExtra("order_id");
		} else {
			order_id = savedInstanceState.getString("order_id");
		}
	}

	@Override
	protected void initView() {
		title.setText("订单详情");
		// Inflated without a parent and added as a list header, so the order details scroll with
		// xlistView.
		view = LayoutInflater.from(this).inflate(R.layout.i01_order_detail, null);
		xlistView.addHeaderView(view);
		bodyLinearLayout = (LinearLayout) view.findViewById(R.id.body);
		add_name = (TextView) view.findViewById(R.id.address_name);
		add = (TextView) view.findViewById(R.id.address_add);
		add_tel = (TextView) view.findViewById(R.id.address_tel);
		order_num = (TextView) view.findViewById(R.id.order_num);
		order_time = (TextView) view.findViewById(R.id.order_time);
	}

	@Override
	protected void initData() {
		// false keeps the list refresh flags untouched on the first load.
		getOrderInfo(false);
	}

	@Override
	protected void onResume() {
		// A shared static flag, cleared right after the fetch starts, so each time it is set
		// causes exactly one reload.
		if (Constants.is_refresh_detail) {
			getOrderInfo(false);
			Constants.is_refresh_detail = false;
		}
		super.onResume();
	}

	/**
	 * Builds the request from order_id and the session JSON, and shows a progress dialog until
	 * either callback runs. is_refreash is true only after a surplus payment. In that case, if the
	 * order is no longer unpaid, list flags 0, 1 and 4 are raised. For example, surplus covering
	 * the whole amount moves the order to type 1 and sets all three.
	 */
	private void getOrderInfo(final boolean is_refreash) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("order_id", order_id);
			jsonObject.put("session", Session.getInstance(this).toJson());
		} catch (JSONException e) {
		}

		final MyProgressDialog pd = new MyProgressDialog(this,
				getResources().getString(R.string.hold_on));
		pd.show();
		HttpApiUtil.getHttpService().getOrderDetail(jsonObject.toString(),
				new Callback<OrderDetailBean>() {

					@Override
					public void success(OrderDetailBean orderDetailBean,
							Response arg1) {
						pd.dismiss();
						// When handing returns false, nothing on screen is changed.
						if (ErrorHandling.handing(orderDetailBean,
								I01_OrderDetailActivity.this)) {
							add_name.setText(orderDetailBean.data.address_info.consignee);
							add_tel.setText(orderDetailBean.data.address_info.tel);
							// Joins province, city with a 市 suffix, district and street, separated
							// by spaces.
							add.setText("收货地址："
									+ orderDetailBean.data.address_info.province_name
									+ " "
									+ orderDetailBean.data.address_info.city_name
									+ "市 "
									+ orderDetailBean.data.address_info.district_name
									+ " "
									+ orderDetailBean.data.address_info.address_name);
							addBodyView(orderDetailBean.data.order_info);
							// A reload after a surplus payment that still leaves the order unpaid
							// (type 0) raises no flags.
							if (is_refreash
									&& orderDetailBean.data.order_info.order_type != 0) {
								Constants.is_refresh0 = true;
								Constants.is_refresh1 = true;
								Constants.is_refresh4 = true;
							}
						}
					}

					@Override
					public void failure(RetrofitError arg0) {
						pd.dismiss();
						ToastView toast = new ToastView(
								I01_OrderDetailActivity.this, "网络错误，请检查网络后重试");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});
	}

	/**
	 * Builds the order footer, then one warehouse block per OrderGoods inside its body, then one
	 * row per OrderGoodsIncludes inside each block. Click listeners capture order and per-group
	 * values as finals, so they act on this fetch's data.
	 */
	private void addBodyView(final OrderData order) {
		order_num.setText("订单编号:" + order.order_sn);
		order_time.setText("创建时间:" + order.order_time);
		View convertView = LayoutInflater.from(this).inflate(R.layout.i01_order_item_footer, null);
		// Clearing first makes a repeated fetch replace the old footer instead of stacking a
		// second one.
		bodyLinearLayout.removeAllViews();
		bodyLinearLayout.addView(convertView);
		LinearLayout body = (LinearLayout) convertView.findViewById(R.id.trade_item_body);
		LinearLayout trade_item_money = (LinearLayout) convertView.findViewById(R.id.trade_item_money);
		trade_item_money.setVisibility(View.VISIBLE);
		TextView convertViewTotal = (TextView) convertView.findViewById(R.id.trade_item_total);
		TextView order_type = (TextView) convertView.findViewById(R.id.order_type);
		TextView check = (TextView) convertView.findViewById(R.id.trade_item_check);
		TextView ok = (TextView) convertView.findViewById(R.id.trade_item_ok);
		TextView goods_money = (TextView) convertView.findViewById(R.id.goods_money);
		TextView shipping_money = (TextView) convertView.findViewById(R.id.shipping_money);
		goods_money.setText("¥" + order.goods_amount);
		shipping_money.setText("¥" + order.formated_shipping_fee);
		// Status text by type; an order_type of 4 or any other value sets no text here and keeps
		// whatever the layout shows.
		switch (order.order_type) {
		case 0:
			order_type.setText("等待付款");
			break;
		case 1:
			order_type.setText("等待发货");
			break;
		case 2:
			order_type.setText("等待收货");
			break;
		case 3:
			order_type.setText("等待评价");
			if (order.is_cancel == 1) {
				order_type.setText("交易取消");
			}
			break;
		}
		for (OrderGoods orderGoods : order.goods_list) {
			// Copied to a final so the comment and shipping listeners in this iteration capture
			// this group's name.
			final String kuwei_str = orderGoods.kuwei;
			final ArrayList<OrderGoodsIncludes> goods_list = orderGoods.includes;
			View kuweiView = LayoutInflater.from(this).inflate(R.layout.i01_order_item1,null);
			body.addView(kuweiView);
			LinearLayout trade_body_body = (LinearLayout) kuweiView.findViewById(R.id.trade_body_body);
			TextView kuwei = (TextView) kuweiView.findViewById(R.id.trade_body_kuwei);
			TextView button1 = (TextView) kuweiView.findViewById(R.id.trade_item_check);
			TextView button2 = (TextView) kuweiView.findViewById(R.id.trade_item_ok);
			// This local hides the header field of the same name within the loop.
			FrameLayout view = (FrameLayout) kuweiView.findViewById(R.id.trade_body_view);
			kuwei.setText(kuwei_str);
			// Counts rows within the current group only and is passed as position1, e.g. the
			// second item of any group sends 1.
			int i=0;
			for (OrderGoodsIncludes goods : goods_list) {
				View goodsView = LayoutInflater.from(this).inflate(R.layout.i01_order_item2, null);
				trade_body_body.addView(goodsView);
				final String id = goods.goods_id;
				// Tapping any item row opens its product detail by goods_id.
				goodsView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(I01_OrderDetailActivity.this, G02_ProductDetailActivity.class);
						intent.putExtra("goods_id", id);
						startActivity(intent);
					}
				});
				ImageView image = (ImageView) goodsView.findViewById(R.id.trade_body_image);
				TextView text = (TextView) goodsView.findViewById(R.id.trade_body_text);
				TextView total = (TextView) goodsView.findViewById(R.id.trade_body_total);
				TextView num = (TextView) goodsView.findViewById(R.id.trade_body_num);
				TextView comment = (TextView) goodsView.findViewById(R.id.trade_item_ok);
				// The comment button is configured only for type 3; for other types its visibility
				// is left as the layout defines it.
				if(order.order_type == 3){
					if(order.is_cancel == 1){
						comment.setVisibility(View.GONE);
					}else{
						if(goods.is_comment == 0){
							comment.setVisibility(View.VISIBLE);
							final int position1 = i;
							final String goods_id = goods.goods_id;
							final String img = goods.img.thumb;
							comment.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(I01_OrderDetailActivity.this, I04_CommentActivity.class);
									intent.putExtra("goods_id", goods_id);
									intent.putExtra("kuwei", kuwei_str);
									intent.putExtra("order_id", order.order_id);
									intent.putExtra("img", img);
									intent.putExtra("position1", position1);
									// The intent is handed to parentHandler case 3, which starts
									// it for a result.
									Message message = new Message();
									message.what = 3;
									message.obj = intent;
									parentHandler.sendMessage(message);
								}
							});
						}else{
							comment.setVisibility(View.GONE);
						}
					}
				}
				// ImageLoader loads the thumbnail into the row without blocking, using the
				// app-wide options.
				ImageLoader.getInstance().displayImage(goods.img.thumb, image,
						MyApplication.options);
				text.setText(goods.name);
				total.setText("¥" + goods.formated_shop_price);
				num.setText("X " + goods.goods_number);
				i++;
			}
			// Per-group buttons: button1 opens shipping status only for type 2, or type 3 when not
			// cancelled; button2 is hidden in every listed case.
			switch (order.order_type) {
			case 0:
				view.setVisibility(View.GONE);
				button1.setVisibility(View.GONE);
				button2.setVisibility(View.GONE);
				break;
			case 1:
				view.setVisibility(View.GONE);
				button1.setVisibility(View.GONE);
				button2.setVisibility(View.GONE);
				break;
			case 2:
				view.setVisibility(View.VISIBLE);
				button1.setVisibility(View.VISIBLE);
				button2.setVisibility(View.GONE);
				button1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(I01_OrderDetailActivity.this, I02_ShippingStatusActivity.class);
						intent.putExtra("order_sn", order.order_sn);
						intent.putExtra("order_id", order.order_id);
						intent.putExtra("kuwei_name", kuwei_str);
						startActivity(intent);
					}
				});
				break;
			case 3:
				view.setVisibility(View.VISIBLE);
				button1.setVisibility(View.VISIBLE);
				button2.setVisibility(View.GONE);
				button1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(I01_OrderDetailActivity.this, I02_ShippingStatusActivity.class);
						intent.putExtra("order_sn", order.order_sn);
						intent.putExtra("order_id", order.order_id);
						intent.putExtra("kuwei_name", kuwei_str);
						startActivity(intent);
					}
				});
				// A cancelled type 3 order hides the group's buttons and repeats the cancelled
				// status text.
				if(order.is_cancel == 1){
					view.setVisibility(View.GONE);
					button1.setVisibility(View.GONE);
					button2.setVisibility(View.GONE);
					order_type.setText("交易取消");
				}
				break;
			case 4:
				view.setVisibility(View.GONE);
				button1.setVisibility(View.GONE);
				button2.setVisibility(View.GONE);
				break;
			}
		}
		// Two fixed decimals with at least one integer digit, e.g. total_fee 12.5 shows "¥12.50"
		// and 0.5 shows "¥0.50".
		final DecimalFormat fnum = new DecimalFormat("##0.00");
		convertViewTotal.setText("¥" + fnum.format(order.total_fee));
		LinearLayout surplus_linearLayout = (LinearLayout) convertView.findViewById(R.id.surplus_linearLayout);
		TextView surplus = (TextView) convertView.findViewById(R.id.surplus);
		// The surplus row appears only when the parsed amount exceeds 0.001, so "0" or "0.00"
		// keeps it hidden.
		if (!TextUtils.isEmpty(order.surplus)) {
			float fSurplus = Float.parseFloat(order.surplus);
			if (fSurplus > 0.001) {
				surplus_linearLayout.setVisibility(View.VISIBLE);
				surplus.setText("¥" + order.surplus);
			}
		}
		// An unpaid order gets the surplus input, a cancel button and a pay button; the other
		// types only hide or relabel the footer buttons.
		if (order.order_type == 0) {
			LinearLayout add_surplus_linearLayout = (LinearLayout) convertView.findViewById(R.id.add_surplus_linearLayout);
			final CheckBox footCheckBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
			footEditText = (EditText) convertView.findViewById(R.id.edit_text);
			TextView user_surplus = (TextView) convertView.findViewById(R.id.user_surplus);
			final TextView add_surplus_ok = (TextView) convertView.findViewById(R.id.add_surplus_ok);
			TextView tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			tv_money.setText("应付金额");
			add_surplus_linearLayout.setVisibility(View.VISIBLE);
			user_surplus.setText("(可用余额:¥" + order.user_surplus + ")");
			// Checking enables input and shows the confirm button. Unchecking clears the text,
			// which the watcher lets through because empty text returns early.
			footCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton arg0,
								boolean isChecked) {
							footEditText.setEnabled(isChecked);
							if (isChecked) {
								add_surplus_ok.setVisibility(View.VISIBLE);
								footEditText
										.setBackgroundResource(R.drawable.body_cont);
							} else {
								footEditText.setText("");
								add_surplus_ok.setVisibility(View.GONE);
								// Color.alpha(0) evaluates to 0, a fully transparent colour, so
								// the field looks borderless while disabled.
								footEditText.setBackgroundColor(Color.alpha(0));
							}
						}
					});
			add_surplus_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Rejects empty input and anything at or below 0.001, e.g. "0.001" gets the
					// must-be-above-zero toast.
					if (TextUtils.isEmpty(footEditText.getText().toString())) {
						ToastView toast = new ToastView(
								I01_OrderDetailActivity.this, "支付的余额不能为空");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else if (Float.parseFloat(footEditText.getText()
							.toString()) <= 0.001) {
						ToastView toast = new ToastView(
								I01_OrderDetailActivity.this, "支付的余额输入必须大于0");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						JSONObject jsonObject = new JSONObject();
						try {
							// The amount is sent exactly as typed, already limited to two decimals
							// and capped by the watcher.
							jsonObject.put("surplus", footEditText.getText()
									.toString());
							jsonObject.put("act", "act_edit_surplus");
							jsonObject.put("order_id", order.order_id);
							jsonObject.put("session", Session.getInstance(
									I01_OrderDetailActivity.this).toJson());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						final MyProgressDialog pd = new MyProgressDialog(
								I01_OrderDetailActivity.this,
								getResources().getString(R.string.hold_on));
						pd.show();
						HttpApiUtil.getHttpService().setPayment(
								jsonObject.toString(),
								new Callback<PaymentBean>() {

									@Override
									public void success(
											PaymentBean paymentBean,
											Response arg1) {
										pd.dismiss();
										if (ErrorHandling.handing(paymentBean,
												I01_OrderDetailActivity.this)) {
											// Reloads with true so the order lists are flagged if
											// the payment changed the order type.
											getOrderInfo(true);
										}
									}

									@Override
									public void failure(RetrofitError arg0) {
										pd.dismiss();
										ToastView toast = new ToastView(
												I01_OrderDetailActivity.this,
												"网络错误，请检查网络后重试");
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();
									}
								});
					}
				}
			});
			// Input stays disabled until the checkbox is checked.
			footEditText.setEnabled(false);
			// Limits input to two decimals and caps it at the smaller of total fee and available surplus
			footEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence charSequence,
						int start, int count, int after) {
					// Recorded before each edit so onTextChanged can put it back.
					beforeText = charSequence.toString();
				}

				@Override
				public void onTextChanged(CharSequence charSequence,
						int start, int before, int count) {
					String text = charSequence.toString();
					Message message = new Message();
					message.what = 1;
					// "1.234" splits into "1" and "234"; three decimals restore beforeText. "1."
					// splits into one part and passes.
					if (text.contains(".")) {
						String[] s = text.split("\\.");
						if (s.length > 1 && s[1].length() > 2) {
							message.obj = beforeText;
							handler.sendMessage(message);
							return;
						}
					}
					if (TextUtils.isEmpty(text)) {
						return;
					} else if (text.startsWith(".")) {
						// A leading point is read as 0., so the amount always parses.
						message.obj = "0" + text;
						handler.sendMessage(message);
						return;
					} else {
						// If the available surplus exceeds the total fee by more than 0.001, the
						// input is capped at total_fee; otherwise it is capped at user_surplus.
						// For example, surplus 50 and fee 30 cap an entry of 40 at 30, while
						// surplus 20 and fee 30 cap 25 at 20. The capped text passes this check
						// when the watcher sees it again.
						float f = Float.parseFloat(text);
						float temp = order.user_surplus - order.total_fee;
						if (temp > 0.001) {
							float temp1 = f - order.total_fee;
							if (temp1 > 0.001) {
								message.obj = order.total_fee + "";
								handler.sendMessage(message);
								return;
							}
						} else {
							float temp2 = f - order.user_surplus;
							if (temp2 > 0.001) {
								message.obj = order.user_surplus + "";
								handler.sendMessage(message);
								return;
							}
						}
					}
				}

				@Override
				public void afterTextChanged(Editable editable) {

				}
			});
			ok.setVisibility(View.VISIBLE);
			check.setVisibility(View.VISIBLE);
			check.setText("取消订单");
			ok.setText("付款");
			check.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The order travels in msg.obj so the handler can read its order_id.
					Message msg = new Message();
					msg.what = 0;
					msg.obj = order;
					parentHandler.handleMessage(msg);
				}
			});
			ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = order;
					parentHandler.handleMessage(msg);
				}
			});
		} else if (order.order_type == 1) {
			// Awaiting shipment: no footer actions.
			ok.setVisibility(View.GONE);
			check.setVisibility(View.GONE);
		} else if (order.order_type == 2) {
			// Awaiting receipt: one button that goes through parentHandler case 2 to the
			// confirmation dialog.
			ok.setText("确认收货");
			ok.setVisibility(View.VISIBLE);
			check.setVisibility(View.GONE);
			ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = order;
					parentHandler.handleMessage(msg);
				}
			});
		} else if (order.order_type == 3) {
			// Types 3 and 4 show no footer buttons.
			check.setVisibility(View.GONE);
			ok.setVisibility(View.GONE);
		} else if (order.order_type == 4) {
			check.setVisibility(View.GONE);
			ok.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends the cancel request; once the shop accepts it, raises list flags 0 and 4 and closes this
	 * screen.
	 */
	public void orderCancle(String order_id) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("session", Session.getInstance(this).toJson());
			jsonObject.put("order_id", order_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final MyProgressDialog pd = new MyProgressDialog(this, getResources()
				.getString(R.string.hold_on));
		pd.show();
		// Sends only the session and order_id; the progress dialog stays up until either callback
		// runs.
		HttpApiUtil.getHttpService().cancelOrder(jsonObject.toString(),
				new Callback<BaseBean>() {

					@Override
					public void success(BaseBean bean, Response arg1) {
						pd.dismiss();
						// A refusal is shown by handing, and the order stays as it is.
						if (ErrorHandling.handing(bean, I01_OrderDetailActivity.this)) {
							Toast.makeText(I01_OrderDetailActivity.this, "订单已取消", Toast.LENGTH_SHORT)
									.show();
							Constants.is_refresh0 = true;
							Constants.is_refresh4 = true;
							// Closing right after raising the flags returns to the previous screen
							// with those flags set.
							finish();
						}
					}

					@Override
					public void failure(RetrofitError arg0) {
						pd.dismiss();
						ToastView toast = new ToastView(
								I01_OrderDetailActivity.this, "网络错误，请检查网络后重试");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});
	}

	/**
	 * Confirms receipt; once the shop accepts it, raises list flags 2 and 3 and closes this screen.
	 */
	public void affirmReceived(String order_id) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("session", Session.getInstance(this).toJson());
			jsonObject.put("order_id", order_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final MyProgressDialog pd = new MyProgressDialog(this, getResources()
				.getString(R.string.hold_on));
		pd.show();
		// Same request shape as cancelOrder: session plus order_id.
		HttpApiUtil.getHttpService().affirmReceived(jsonObject.toString(),
				new Callback<BaseBean>() {

					@Override
					public void success(BaseBean bean, Response arg1) {
						pd.dismiss();
						// As with cancelling, a refusal leaves the order and this screen as they are.
						if (ErrorHandling.handing(bean, I01_OrderDetailActivity.this)) {
							Toast.makeText(I01_OrderDetailActivity.this, "订单已确认收货", Toast.LENGTH_SHORT)
									.show();
							Constants.is_refresh2 = true;
							Constants.is_refresh3 = true;
							finish();
						}
					}

					@Override
					public void failure(RetrofitError arg0) {
						pd.dismiss();
						ToastView toast = new ToastView(
								I01_OrderDetailActivity.this, "网络错误，请检查网络后重试");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only forwards to super; results for request codes 1 and 2 are not examined in this
		// class.
		super.onActivityResult(requestCode, resultCode, intent);
	}

}
