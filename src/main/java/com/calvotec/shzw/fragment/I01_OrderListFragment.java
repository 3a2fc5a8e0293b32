/*
 * Shows one tab of a user's orders, filtered by order_type (0 await payment, 1 await shipping, 2
 * shipped, 3 finished, 4 all), loaded from the server in pages into an XListView with
 * pull-to-refresh and conditional load-more. Row actions arrive as Messages on the handler given
 * to the adapter; the handler opens confirm dialogs or starts payment and comment screens. Cancel
 * and receipt confirmations remove the row locally on success. Tabs coordinate through static
 * is_refresh flags in Constants: refreshFragment, run on create and on every resume, reloads page
 * 1 when its own flag is set and clears it. The view stays hidden until the first successful load.
 */
package com.calvotec.shzw.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.personal.frame.util.Constants;
import com.personal.frame.util.ErrorHandling;
import com.personal.frame.util.HttpApiUtil;
import com.personal.frame.view.MyProgressDialog;
import com.personal.frame.view.ToastView;
import com.personal.frame.view.XListView;
import com.calvotec.shzw.R;
import com.calvotec.shzw.activity.I01_OrderDetailActivity;
import com.calvotec.shzw.activity.I03_PaymentActivity;
import com.calvotec.shzw.adapter.I01_OrderListAdapter;
import com.calvotec.shzw.model.BaseBean;
import com.calvotec.shzw.model.OrderData;
import com.calvotec.shzw.model.OrderGoods;
import com.calvotec.shzw.model.OrderListBean;
import com.calvotec.shzw.model.Pagination;
import com.calvotec.shzw.model.Session;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class I01_OrderListFragment extends BaseFragment implements
		XListView.IXListViewListener {
	{ UmengPageName = "OrderListFragment"; }

	/**
	 * Request codes for startActivityForResult; onActivityResult acts only on REQUEST_COMMENT.
	 */
	private final int REQUEST_PAY = 1;
	private final int REQUEST_COMMENT = 2;
	private final int REQUEST_DETAIL = 3;

	private XListView xlistView;
	private ArrayList<OrderData> data;
	private Pagination pagination;
	private I01_OrderListAdapter adapter;
	private ImageView data_isnull;

	/**
	 * 0 to 4 selects both the server "type" filter in getOrderList and the flag checked in
	 * refreshFragment; defaults to 4 when the arguments omit it.
	 */
	private int order_type;
	/**
	 * When true, the first non-empty load opens the detail of the first order and finishes the
	 * host activity.
	 */
	private boolean from_cart;
	/**
	 * Row index removed by the cancel and confirm-receipt success callbacks; both flows share it,
	 * so it holds the row from the most recent case 0 or case 2 message.
	 */
	private int cancel_index;

	/**
	 * Dispatches on msg.what: 0 (cancel) and 2 (confirm receipt) store arg1 as the row and ask
	 * first, 1 opens payment for the OrderData in obj, 3 starts the Intent in obj expecting a
	 * comment result.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 0:
				cancel_index = msg.arg1;
				// The positive button only dismisses; the negative button is the one that sends
				// the request.
				new AlertDialog.Builder(getActivity()).setTitle("提示")
						.setMessage("是否取消订单?")
						.setPositiveButton("取消", null)
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								OrderData order = (OrderData) msg.obj;
								orderCancle(order.order_id);
							}
						}).show();
				break;
			case 1:
				OrderData order = (OrderData) msg.obj;
				Intent intent = new Intent(getActivity(),
						I03_PaymentActivity.class);
				intent.putExtra("order", order);
				startActivityForResult(intent, REQUEST_PAY);
				break;
			case 2:
				cancel_index = msg.arg1;
				new AlertDialog.Builder(getActivity()).setTitle("提示")
						.setMessage("请确认包裹是否已全部到达?")
						.setPositiveButton("取消", null)
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								OrderData order = (OrderData) msg.obj;
								affirmReceived(order.order_id);
							}
						}).show();
				break;
			case 3:
				startActivityForResult((Intent) msg.obj, REQUEST_COMMENT);
				break;
			}
		}
	};

	/**
	 * Values go into arguments rather than fields so they survive the framework recreating the
	 * fragment.
	 */
	public static I01_OrderListFragment newInstance(int order_type) {
		I01_OrderListFragment newFragment = new I01_OrderListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("order_type", order_type);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	public static I01_OrderListFragment newInstance(int order_type,
			boolean from_cart) {
		I01_OrderListFragment newFragment = new I01_OrderListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("order_type", order_type);
		bundle.putBoolean("from_cart", from_cart);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Handles a comment result for one item; only the finished tab (type 3) tracks comment
		// state, so other tabs ignore it.
		if (requestCode == REQUEST_COMMENT && resultCode == 1)// 已评价
		{
			if (order_type != 3)
				return;
			for (OrderGoods orderGoods : data
					.get(intent.getIntExtra("position", 0)).goods_list)
				if (intent.getStringExtra("kuwei").equals(orderGoods.kuwei)) {// 确保该包裹没变
					orderGoods.includes.get(intent.getIntExtra("position1", 0)).is_comment = 1;
					// Removes the order row once every include is commented: for is_comment [1,0]
					// the loop breaks at i=1; for [1,1] it reaches i=1 as the last index and
					// removes data at "position".
					for (int i = 0; i < orderGoods.includes.size(); i++) {
						if (orderGoods.includes.get(i).is_comment == 0)
							break;
						if (i == orderGoods.includes.size() - 1)
							data.remove(intent.getIntExtra("position", 0));
					}
					break;
				}
			adapter.notifyDataSetChanged();
			// An empty list swaps the list view for the data_isnull image; the same toggle follows
			// each change to data.
			if (data.size() == 0) {
				xlistView.setVisibility(View.GONE);
				data_isnull.setVisibility(View.VISIBLE);
			} else {
				xlistView.setVisibility(View.VISIBLE);
				data_isnull.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Only order_type is saved; onCreateView reads it back over the argument value.
	 */
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("order_type", order_type);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle args = getArguments();
		if (args != null) {
			order_type = args.getInt("order_type", 4);
			from_cart = args.getBoolean("from_cart", false);
		}
		if (savedInstanceState != null)
			order_type = savedInstanceState.getInt("order_type");
		// data is nulled so the refreshFragment call below just clears this tab's pending flag
		// without fetching, because initView does the first load itself and pagination is not
		// built yet.
		mView = inflater.inflate(R.layout.i01_order_list, null);
		data = null;
		refreshFragment();
		initView();
		return mView;
	}

	private void initView() {
		xlistView = (XListView) mView.findViewById(R.id.xListView1);
		data_isnull = (ImageView) mView.findViewById(R.id.data_isnull);
		xlistView.setRefreshTime();
		xlistView.setPullLoadEnable(false);
		xlistView.setPullRefreshEnable(true);
		xlistView.setXListViewListener(this, 0);
		pagination = new Pagination();
		pagination.page = 1;
		// Requests start at page 1 with 100 orders per page.
		pagination.count = 100;
		// Hidden until getOrderList succeeds, so no empty list shows before data arrives.
		mView.setVisibility(View.GONE);
		// The request is sent before data is created; the callback runs later on the main thread
		// and uses the list assigned on the next line.
		getOrderList(pagination, order_type, true);
		data = new ArrayList<OrderData>();
		adapter = new I01_OrderListAdapter(getActivity(), data, order_type,
				handler);
		xlistView.setAdapter(adapter);
		xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long l) {
				Intent intent = new Intent(getActivity(),
						I01_OrderDetailActivity.class);
				// List position is shifted by one: position 1 opens data index 0.
				intent.putExtra("order_id", data.get(position - 1).order_id);
				intent.putExtra("position", position - 1);
				startActivityForResult(intent, REQUEST_DETAIL);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshFragment();
	}

	/**
	 * Reloads page 1 only when this tab's static flag was raised, for example by orderCancle in
	 * another tab. The flag is cleared first so the reload happens once. With data still null, the
	 * method only clears the flag. Types outside 0 to 4 do nothing.
	 */
	public void refreshFragment() {
		switch (order_type) {
		case 0:
			if (Constants.is_refresh0) {
				Constants.is_refresh0 = false;
				if (data != null) {
					pagination.page = 1;
					getOrderList(pagination, order_type, true);
				}
			}
			break;
		case 1:
			if (Constants.is_refresh1) {
				Constants.is_refresh1 = false;
				if (data != null) {
					pagination.page = 1;
					getOrderList(pagination, order_type, true);
				}
			}
			break;
		case 2:
			if (Constants.is_refresh2) {
				Constants.is_refresh2 = false;
				if (data != null) {
					pagination.page = 1;
					getOrderList(pagination, order_type, true);
				}
			}
			break;
		case 3:
			if (Constants.is_refresh3) {
				Constants.is_refresh3 = false;
				if (data != null) {
					pagination.page = 1;
					getOrderList(pagination, order_type, true);
				}
			}
			break;
		case 4:
			if (Constants.is_refresh4) {
				Constants.is_refresh4 = false;
				if (data != null) {
					pagination.page = 1;
					getOrderList(pagination, order_type, true);
				}
			}
			break;
		}
	}

	@Override
	public void onRefresh(int id) {
		// Page 1 replaces the rows when it arrives; success appends later pages to data.
		pagination.page = 1;
		getOrderList(pagination, order_type, true);
	}

	@Override
	public void onLoadMore(int id) {
		// Advances the page before requesting; because page is no longer 1, success appends
		// instead of clearing.
		pagination.page++;
		getOrderList(pagination, order_type, true);
	}

	/**
	 * showDialog decides whether the blocking progress dialog is shown.
	 */
	private void getOrderList(Pagination pagination, int order_type, boolean showDialog) {
		// The body holds the session, a "type" string chosen by order_type (any other value omits
		// it) and the pagination; a JSONException is only printed, and the request goes out with
		// whatever was added.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("session",
					Session.getInstance(getActivity()).toJson());
			switch (order_type) {
			case 0:
				jsonObject.put("type", "await_pay");
				break;
			case 1:
				jsonObject.put("type", "await_ship");
				break;
			case 2:
				jsonObject.put("type", "shipped");
				break;
			case 3:
				jsonObject.put("type", "finished");
				break;
			case 4:
				jsonObject.put("type", "all");
				break;
			}
			jsonObject.put("pagination", pagination.toJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final MyProgressDialog pd = new MyProgressDialog(getActivity(),
				getActivity().getResources().getString(R.string.hold_on));
		// Every caller in this class passes true.
		if (showDialog)
			pd.show();
		HttpApiUtil.getHttpService().getOrderList(jsonObject.toString(),
				new Callback<OrderListBean>() {
					@Override
					public void success(OrderListBean orderListBean,
							Response response) {
						// Once the fragment is detached, the response is dropped and pd is left
						// untouched.
						if (getActivity() == null)
							return;
						pd.dismiss();
						// Results from ErrorHandling are not checked; orderListBean.data is
						// added either way, replacing the rows when it is page 1.
						ErrorHandling.handing(orderListBean, getActivity());
						// Reads page when the response arrives; callers pass the field object, so
						// it reflects the latest onRefresh or onLoadMore.
						if (pagination.page == 1)
							data.clear();
						data.addAll(orderListBean.data);
						xlistView.setRefreshTime();
						xlistView.stopLoadMore();
						xlistView.stopRefresh();
						// Load-more stays enabled only while the server reports more pages.
						if (orderListBean.paginated.more == 1)
							xlistView.setPullLoadEnable(true);
						else
							xlistView.setPullLoadEnable(false);
						adapter.notifyDataSetChanged();
						mView.setVisibility(View.VISIBLE);
						if (data.size() == 0) {
							xlistView.setVisibility(View.GONE);
							data_isnull.setVisibility(View.VISIBLE);
						} else {
							xlistView.setVisibility(View.VISIBLE);
							data_isnull.setVisibility(View.GONE);
							// Finishing the activity right after starting the detail screen leaves
							// detail in place of this list, so going back skips it.
							if (from_cart) {// 直接跳转到订单详情
								Intent intent = new Intent(getActivity(),
										I01_OrderDetailActivity.class);
								intent.putExtra("order_id", data.get(0).order_id);
								intent.putExtra("position", 0);
								startActivityForResult(intent, REQUEST_DETAIL);
								getActivity().finish();
							}
						}
					}

					@Override
					public void failure(RetrofitError error) {
						if (getActivity() == null)
							return;
						pd.dismiss();
						xlistView.stopLoadMore();
						xlistView.stopRefresh();
						// After a failed load the current row count is handed to
						// pagination.backTo.
						pagination.backTo(data.size());
						ToastView toast = new ToastView(getActivity(),
								"网络错误，请检查网络后重试");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});
	}

	/**
	 * Cancels the order chosen through handler case 0 and, on success, removes row cancel_index
	 * locally instead of reloading.
	 */
	public void orderCancle(String order_id) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("session",
					Session.getInstance(getActivity()).toJson());
			jsonObject.put("order_id", order_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final MyProgressDialog pd = new MyProgressDialog(getActivity(),
				getActivity().getResources().getString(R.string.hold_on));
		pd.show();
		HttpApiUtil.getHttpService().cancelOrder(jsonObject.toString(),
				new Callback<BaseBean>() {
					@Override
					public void success(BaseBean baseBean, Response response) {
						if (getActivity() == null)
							return;
						pd.dismiss();
						// When ErrorHandling.handing returns false the method stops here and the
						// row stays.
						if (!ErrorHandling.handing(baseBean, getActivity()))
							return;
						Toast.makeText(getActivity(), "订单已取消",
								Toast.LENGTH_SHORT).show();
						data.remove(cancel_index);
						// Marks the other tab that lists this order as stale: cancelling from
						// await-pay flags "all", and cancelling from "all" flags await-pay;
						// refreshFragment reloads that tab on its next resume.
						if (order_type == 0)// 待支付
							Constants.is_refresh4 = true;
						else if (order_type == 4)
							Constants.is_refresh0 = true;
						adapter.notifyDataSetChanged();
						if (data.size() == 0) {
							xlistView.setVisibility(View.GONE);
							data_isnull.setVisibility(View.VISIBLE);
						} else {
							xlistView.setVisibility(View.VISIBLE);
							data_isnull.setVisibility(View.GONE);
						}
					}

					@Override
					public void failure(RetrofitError error) {
						if (getActivity() == null)
							return;
						pd.dismiss();
						ToastView toast = new ToastView(getActivity(),
								"网络错误，请检查网络后重试");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});
	}

	// 确认收货
	public void affirmReceived(String order_id) {
		// Same request shape as orderCancle, reached from handler case 2; success removes row
		// cancel_index but raises no refresh flag.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("session",
					Session.getInstance(getActivity()).toJson());
			jsonObject.put("order_id", order_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final MyProgressDialog pd = new MyProgressDialog(getActivity(),
				getActivity().getResources().getString(R.string.hold_on));
		pd.show();
		HttpApiUtil.getHttpService().affirmReceived(jsonObject.toString(),
				new Callback<BaseBean>() {
					@Override
					public void success(BaseBean baseBean, Response response) {
						if (getActivity() == null)
							return;
						pd.dismiss();
						if (!ErrorHandling.handing(baseBean, getActivity()))
							return;
						Toast.makeText(getActivity(), "订单已确认收货",
								Toast.LENGTH_SHORT).show();
						data.remove(cancel_index);
						adapter.notifyDataSetChanged();
						if (data.size() == 0) {
							xlistView.setVisibility(View.GONE);
							data_isnull.setVisibility(View.VISIBLE);
						} else {
							xlistView.setVisibility(View.VISIBLE);
							data_isnull.setVisibility(View.GONE);
						}
					}

					@Override
					public void failure(RetrofitError error) {
						if (getActivity() == null)
							return;
						pd.dismiss();
						ToastView toast = new ToastView(getActivity(),
								"网络错误，请检查网络后重试");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});
	}
}
