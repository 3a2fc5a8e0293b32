/*
 * Builds the rows of an order list: each row shows the order number, a status text, one block per
 * `kuwei` group with its goods lines, the total fee and action buttons. What is shown is chosen by
 * a status flag. The flag is the adapter's `order_type`, or the order's own `order_type` when the
 * adapter value is 4. Nested group and goods views are inflated only when a recycled row lacks
 * enough of them; they are kept in holder lists and surplus ones are hidden. User actions and the
 * empty-list case are reported to `parentHandler` as Messages with `what` codes 0 to 4.
 */
package com.calvotec.shzw.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvotec.shzw.MyApplication;
import com.calvotec.shzw.R;
import com.calvotec.shzw.activity.I02_ShippingStatusActivity;
import com.calvotec.shzw.activity.I04_CommentActivity;
import com.calvotec.shzw.model.OrderData;
import com.calvotec.shzw.model.OrderGoods;
import com.calvotec.shzw.model.OrderGoodsIncludes;

import java.util.ArrayList;

public class I01_OrderListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * The caller may change this list, then call `notifyDataSetChanged`; `getCount` and `getView`
	 * read it directly each time.
	 */
	public ArrayList<OrderData> list;
	/**
	 * Status shared by all rows: 0 to 3 select a fixed status, and 4 means each order's own
	 * `order_type` decides.
	 */
	public int order_type;
	private Handler parentHandler;

	public I01_OrderListAdapter(Context context, ArrayList<OrderData> list,
			int order_type, Handler parentHandler) {
		this.context = context;
		this.parentHandler = parentHandler;
		this.list = list;
		this.order_type = order_type;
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
	public int getItemViewType(int position) {
		// There is only one layout type, so every recycled row came from `i01_order_item_footer`
		// and its tag can always be cast to `ViewHolder`.
		return 1;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public View getView(final int position, View v, ViewGroup p) {

		final OrderData order = list.get(position);

		// Under value 4 the order keeps its own status. Otherwise the adapter's status is written
		// into the order. For example, with adapter value 2 every bound order gets `order_type` 2,
		// and later binds under value 4 would show 2.
		int flag = order_type;

		if (order_type == 4) {
			flag = order.order_type;
		} else {
			order.order_type = flag;
		}

		ViewHolder holder = null;

		// A holder is made only for a freshly inflated row, and its `kuweiItemList` survives
		// recycling, so group views built for earlier orders are reused.
		if (v == null) {
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.i01_order_item_footer, null);
			holder.body = (LinearLayout) v.findViewById(R.id.trade_item_body);
			holder.order_sn = (TextView) v.findViewById(R.id.order_sn);
			holder.order_type = (TextView) v.findViewById(R.id.order_type);
			holder.total = (TextView) v.findViewById(R.id.trade_item_total);
			holder.check = (TextView) v.findViewById(R.id.trade_item_check);
			holder.ok = (TextView) v.findViewById(R.id.trade_item_ok);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		holder.order_sn.setText("订单编号：" + order.order_sn);
		// A cancelled order under status 3 shows "交易取消" instead of "等待评价".
		switch (flag) {
		case 0:
			holder.order_type.setText("等待付款");
			break;
		case 1:
			holder.order_type.setText("等待发货");
			break;
		case 2:
			holder.order_type.setText("等待收货");
			break;
		case 3:
			holder.order_type.setText("等待评价");
			if (order.is_cancel == 1) {
				holder.order_type.setText("交易取消");
			}
			break;
		}

		// `dex` is the group index. Groups beyond the holder's cached count get a new view
		// appended, and lower indexes reuse a cached view.
		int dex = 0;
		for (OrderGoods item : order.goods_list) {
			final String kuwei = item.kuwei;
			ArrayList<OrderGoodsIncludes> includes = item.includes;
			KuweiViewHolder viewHolder = null;
			View view = null;

			// The cache only grows. If a row first bound 3 groups and is then reused for an order
			// with 1 group, index 0 is reused and indexes 1 and 2 are hidden after the loop.
			if (dex >= holder.kuweiItemList.size()) {
				viewHolder = new KuweiViewHolder();
				view = inflater.inflate(R.layout.i01_order_item1, null);
				viewHolder.body = (LinearLayout) view
						.findViewById(R.id.trade_body_body);
				viewHolder.kuwei = (TextView) view
						.findViewById(R.id.trade_body_kuwei);
				viewHolder.button1 = (TextView) view
						.findViewById(R.id.trade_item_check);
				viewHolder.button2 = (TextView) view
						.findViewById(R.id.trade_item_ok);
				viewHolder.view = (FrameLayout) view
						.findViewById(R.id.trade_body_view);
				view.setTag(viewHolder);
				holder.body.addView(view);
				holder.kuweiItemList.add(view);
			} else {
				view = holder.kuweiItemList.get(dex);
				viewHolder = (KuweiViewHolder) view.getTag();
			}
			// Visibility is set again because an earlier bind of this row may have hidden this
			// cached view.
			view.setVisibility(View.VISIBLE);
			viewHolder.kuwei.setText(kuwei);

			// Goods lines inside a group use the same grow-and-reuse scheme, indexed by `i` over
			// `goodsItemList`.
			int i = 0;
			for (OrderGoodsIncludes item1 : includes) {
				GoodsViewHolder viewHolder2 = null;
				View view2 = null;

				if (i >= viewHolder.goodsItemList.size()) {
					viewHolder2 = new GoodsViewHolder();
					view2 = inflater.inflate(R.layout.i01_order_item2, null);
					viewHolder2.image = (ImageView) view2
							.findViewById(R.id.trade_body_image);
					viewHolder2.text = (TextView) view2
							.findViewById(R.id.trade_body_text);
					viewHolder2.total = (TextView) view2
							.findViewById(R.id.trade_body_total);
					viewHolder2.num = (TextView) view2
							.findViewById(R.id.trade_body_num);
					viewHolder2.comment = (TextView) view2
							.findViewById(R.id.trade_item_ok);
					view2.setTag(viewHolder2);
					viewHolder.body.addView(view2);
					viewHolder.goodsItemList.add(view2);
				} else {
					view2 = viewHolder.goodsItemList.get(i);
					viewHolder2 = (GoodsViewHolder) view2.getTag();
				}
				view2.setVisibility(View.VISIBLE);
				// 判断order的类型，如果是待评价状态，显示评论的按钮
				viewHolder2.comment.setVisibility(View.GONE);
				if (flag == 3) {
					if (order.is_cancel == 1) {
						viewHolder2.comment.setVisibility(View.GONE);
					} else if (item1.is_comment == 0) {
						viewHolder2.comment.setVisibility(View.VISIBLE);
						final String goods_id = item1.goods_id;
						// These final copies are captured by the click listener, so it reports
						// this goods line even after the loop moves on.
						final String img = item1.img.thumb;
						final int position1 = i;
						viewHolder2.comment.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context,
										I04_CommentActivity.class);
								intent.putExtra("goods_id", goods_id);
								intent.putExtra("kuwei", kuwei);
								// `position` is the row index in `list`, and `position1` is the
								// goods index within its group. The Intent is not started here; it
								// is posted to `parentHandler` with `what` 3.
								intent.putExtra("position", position);
								intent.putExtra("order_id", order.order_id);
								intent.putExtra("img", img);
								intent.putExtra("position1", position1);
								Message msg = new Message();
								msg.what = 3;
								msg.obj = intent;
								parentHandler.sendMessage(msg);
							}
						});
					} else {
						viewHolder2.comment.setVisibility(View.GONE);
					}
				}

				ImageLoader.getInstance().displayImage(item1.img.thumb,
						viewHolder2.image, MyApplication.options);
				viewHolder2.text.setText(item1.name);
				viewHolder2.total.setText("¥" + item1.formated_shop_price);
				viewHolder2.num.setText("X " + item1.goods_number);
				i++;
			}

			// Hides cached goods views beyond this group's goods count, for example indexes 2 and
			// above when the group has 2 goods.
			for (int j = i; j < viewHolder.goodsItemList.size(); j++) {
				viewHolder.goodsItemList.get(j).setVisibility(View.GONE);
			}

			// The per-group footer shows the tracking button only under statuses 2 and 3. Under
			// status 3 a cancelled order hides it and rewrites the header to "交易取消".
			switch (flag) {
			case 0:
				viewHolder.view.setVisibility(View.GONE);
				viewHolder.button1.setVisibility(View.GONE);
				viewHolder.button2.setVisibility(View.GONE);
				break;
			case 1:
				viewHolder.view.setVisibility(View.GONE);
				viewHolder.button1.setVisibility(View.GONE);
				viewHolder.button2.setVisibility(View.GONE);
				break;
			case 2:
				viewHolder.view.setVisibility(View.VISIBLE);
				viewHolder.button1.setVisibility(View.VISIBLE);
				viewHolder.button2.setVisibility(View.GONE);
				// The listener is replaced on every bind, so a recycled view opens tracking for
				// the current order and group.
				viewHolder.button1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(context,
								I02_ShippingStatusActivity.class);
						intent.putExtra("order_sn", order.order_sn);
						intent.putExtra("order_id", order.order_id);
						intent.putExtra("kuwei_name", kuwei);
						context.startActivity(intent);

					}
				});
				break;
			case 3:
				viewHolder.view.setVisibility(View.VISIBLE);
				viewHolder.button1.setVisibility(View.VISIBLE);
				viewHolder.button2.setVisibility(View.GONE);
				viewHolder.button1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(context,
								I02_ShippingStatusActivity.class);
						intent.putExtra("order_sn", order.order_sn);
						intent.putExtra("order_id", order.order_id);
						intent.putExtra("kuwei_name", kuwei);
						context.startActivity(intent);

					}
				});
				if (order.is_cancel == 1) {
					viewHolder.view.setVisibility(View.GONE);
					viewHolder.button1.setVisibility(View.GONE);
					viewHolder.button2.setVisibility(View.GONE);
					holder.order_type.setText("交易取消");
				}
				break;
			case 4:
				viewHolder.view.setVisibility(View.GONE);
				viewHolder.button1.setVisibility(View.GONE);
				viewHolder.button2.setVisibility(View.GONE);
				break;
			}
			dex++;
		}

		// Hides cached group views beyond this order's group count.
		for (int j = dex; j < holder.kuweiItemList.size(); j++) {
			holder.kuweiItemList.get(j).setVisibility(View.GONE);
		}
		holder.total.setText("¥" + order.total_fee);

		// Row footer buttons: status 0 shows cancel (`what` 0, `arg1` = row) and pay (`what` 1);
		// status 2 shows confirm receipt (`what` 2, `arg1` = row); other statuses hide both.
		switch (flag) {
		case 0:
			holder.ok.setVisibility(View.VISIBLE);
			holder.check.setVisibility(View.VISIBLE);
			holder.check.setText("取消订单");
			holder.ok.setText("付款");
			holder.check.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = 0;
					msg.arg1 = position;
					msg.obj = order;
					// `handleMessage` is called directly, so the handler's code runs inside this
					// click, unlike the `sendMessage` call for comments, which queues the message.
					parentHandler.handleMessage(msg);
				}
			});
			holder.ok.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = order;
					parentHandler.handleMessage(msg);
				}
			});
			break;
		case 1:
			holder.ok.setVisibility(View.GONE);

			holder.check.setVisibility(View.GONE);
			break;
		case 2:
			holder.ok.setText("确认收货");
			holder.ok.setVisibility(View.VISIBLE);
			holder.check.setVisibility(View.GONE);
			holder.ok.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = 2;
					msg.arg1 = position;
					msg.obj = order;
					parentHandler.handleMessage(msg);
				}
			});
			break;
		case 3:
			holder.check.setVisibility(View.GONE);
			holder.ok.setVisibility(View.GONE);
			break;
		case 4:
			holder.check.setVisibility(View.GONE);
			holder.ok.setVisibility(View.GONE);
			break;
		}

		return v;
	}
	
	/**
	 * Holds the views of one row and its growing list of group child views.
	 */
	private class ViewHolder {

		private LinearLayout body;
		private TextView order_sn;
		private TextView order_type;
		private TextView total;
		private TextView check;
		private TextView ok;
		private ArrayList<View> kuweiItemList = new ArrayList<View>();
		
	}

	/**
	 * Holds the views of one group block and its goods child views; it is stored as that block's
	 * tag.
	 */
	private class KuweiViewHolder {

		private LinearLayout body;
		private TextView kuwei;
		private FrameLayout view;
		private TextView button1;
		private TextView button2;
		private ArrayList<View> goodsItemList = new ArrayList<View>();
		
	}

	/**
	 * Holds one goods line's views; it is stored as that line's tag.
	 */
	private class GoodsViewHolder {

		private ImageView image;
		private TextView text;
		private TextView total;
		private TextView num;
		private TextView comment;
		
	}
	
	@Override
	public void notifyDataSetChanged() {
		// When the list is empty, `what` 4 is sent to `parentHandler` before the list view is told
		// to refresh.
		if(list.size()==0){
			parentHandler.sendEmptyMessage(4);
		}
		super.notifyDataSetChanged();
	}
}
