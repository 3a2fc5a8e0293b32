/*
 * Shows one product's detail as the header of a list whose rows are its comments, and lets the
 * user pick specifications, a warehouse slot and a quantity before adding to the cart or toggling
 * the favourite. getGoodsDetail fetches one page of the product plus comments; the first response
 * fills the header through showGoods, and later pages only append comments. The chosen spec ids,
 * kuwei_index and number are shared by the chip listeners, onClick and addToCart. rec_id holds the
 * favourite state: empty means not favourited, otherwise it is the id removeCollect sends.
 */
package com.calvotec.shzw.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.external.viewpagerindicator.PageIndicator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.personal.frame.activity.BaseActivity;
import com.personal.frame.util.ErrorHandling;
import com.personal.frame.util.HttpApiUtil;
import com.personal.frame.view.MyProgressDialog;
import com.personal.frame.view.ToastView;
import com.personal.frame.view.XListView;
import com.calvotec.shzw.MyApplication;
import com.calvotec.shzw.R;
import com.calvotec.shzw.adapter.ViewPageAdapter;
import com.calvotec.shzw.model.BaseBean;
import com.calvotec.shzw.model.GoodsBean;
import com.calvotec.shzw.model.GoodsCollectBean;
import com.calvotec.shzw.model.GoodsComment;
import com.calvotec.shzw.model.GoodsInfo;
import com.calvotec.shzw.model.GoodsKuwei;
import com.calvotec.shzw.model.GoodsSpecification;
import com.calvotec.shzw.model.Pagination;
import com.calvotec.shzw.model.Session;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 商品详情：图片、价格、规格、库位库存、评论，收藏与加入购物车
 */
public class G02_ProductDetailActivity extends BaseActivity implements XListView.IXListViewListener {

	private String goods_id;
	private GoodsInfo goods;
	private String rec_id;
	private Pagination pagination;
	private ArrayList<String> comments;
	private ArrayAdapter<String> adapter;
	private View head;
	private TextView num, collect;
	/**
	 * Quantity to add to the cart, kept between 1 and the selected slot's stock by the plus and
	 * minus buttons.
	 */
	private int number = 1;
	/**
	 * Index into goods.kuwei of the selected slot; it is 0 until a chip is tapped, which matches
	 * the chip showGoods highlights by default.
	 */
	private int kuwei_index;
	/**
	 * One chosen value id per specification, in the order of goods.specification; showGoods sizes
	 * it and fills each slot with that specification's first value.
	 */
	private String[] spec_ids;

	@Override
	protected void getInstanceState(Intent intent, Bundle savedInstanceState) {
		goods_id = intent.getStringExtra("goods_id");
	}

	@Override
	protected void initView() {
		title.setText("商品详情");
		TextView cart = (TextView) findViewById(R.id.right_btn);
		cart.setText("购物车");
		cart.setVisibility(View.VISIBLE);
		cart.setOnClickListener(this);
		// The detail layout is added as a list header, so the product and its comments scroll
		// together.
		head = LayoutInflater.from(this).inflate(R.layout.g02_product_detail, null);
		xlistView.addHeaderView(head);
		num = (TextView) head.findViewById(R.id.g02_num);
		collect = (TextView) head.findViewById(R.id.g02_collect);
		head.findViewById(R.id.g02_add).setOnClickListener(this);
		head.findViewById(R.id.g02_min).setOnClickListener(this);
		head.findViewById(R.id.g02_add_cart).setOnClickListener(this);
		collect.setOnClickListener(this);
		// Refresh stays off; load-more starts off and is turned on by a response when the server
		// reports more comment pages.
		xlistView.setPullRefreshEnable(false);
		xlistView.setPullLoadEnable(false);
		xlistView.setXListViewListener(this, 0);
	}

	@Override
	protected void initData() {
		// Comments are fetched ten per page starting at page 1; onLoadMore increments page.
		pagination = new Pagination();
		pagination.page = 1;
		pagination.count = 10;
		comments = new ArrayList<String>();
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, comments);
		xlistView.setAdapter(adapter);
		getGoodsDetail();
	}

	private void getGoodsDetail() {
		final MyProgressDialog pd = new MyProgressDialog(this, getResources().getString(R.string.hold_on));
		pd.show();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("goods_id", goods_id);
			jsonObject.put("pagination", pagination.toJson());
			jsonObject.put("session", Session.getInstance(this).toJson());
		} catch (JSONException e) {
		}
		HttpApiUtil.getHttpService().getGoodsDetail(jsonObject.toString(), new Callback<GoodsBean>() {
			@Override
			public void success(GoodsBean bean, Response response) {
				pd.dismiss();
				xlistView.stopLoadMore();
				if (ErrorHandling.handing(bean, G02_ProductDetailActivity.this)) {
					// Only the first response sets goods and builds the header; later pages from
					// onLoadMore add comments only, so the header views are not built twice.
					if (goods == null) {
						goods = bean.data.goods;
						showGoods();
					}
					for (GoodsComment c : bean.data.comments) {
						// Each comment is flattened to author, a full-width colon, then content,
						// for the single-text list row.
						comments.add(c.author + "：" + c.content);
					}
					adapter.notifyDataSetChanged();
					// A page_more.more of 0 means no further pages and turns load-more off.
					xlistView.setPullLoadEnable(bean.data.page_more.more != 0);
				}
			}

			@Override
			public void failure(RetrofitError error) {
				pd.dismiss();
				toast("网络错误，请检查网络后重试");
			}
		});
	}

	private void showGoods() {
		rec_id = goods.rec_id;
		// An empty rec_id from the server means the product is not favourited yet.
		collect.setText(TextUtils.isEmpty(rec_id) ? "收藏" : "已收藏");
		((TextView) head.findViewById(R.id.g02_name)).setText(goods.goods_name);
		((TextView) head.findViewById(R.id.g02_price)).setText("¥" + goods.shop_price);
		TextView market = (TextView) head.findViewById(R.id.g02_market_price);
		market.setText("¥" + goods.market_price);
		// Strikes through the market price so it reads as the old price beside shop_price.
		market.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		ArrayList<View> pages = new ArrayList<View>();
		// One banner page per picture; each page opens the photo viewer at its own index with the
		// whole picture list.
		for (int i = 0; i < goods.pictures.size(); i++) {
			ImageView iv = (ImageView) LayoutInflater.from(this).inflate(R.layout.g02_top_cell, null);
			ImageLoader.getInstance().displayImage(goods.pictures.get(i).thumb, iv, MyApplication.options);
			final int position = i;
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(G02_ProductDetailActivity.this, G02_ProductPhotoActivity.class);
					intent.putExtra("pictures", goods.pictures);
					intent.putExtra("position", position);
					startActivity(intent);
				}
			});
			pages.add(iv);
		}
		ViewPager pager = (ViewPager) head.findViewById(R.id.g02_banner);
		pager.setAdapter(new ViewPageAdapter(pages));
		((PageIndicator) head.findViewById(R.id.g02_indicator)).setViewPager(pager);

		// 每个规格一行，默认选中第一个值
		LinearLayout specLayout = (LinearLayout) head.findViewById(R.id.g02_spec);
		// Rebuilt here with one slot per specification, so addToCart sends one entry for each
		// specification.
		spec_ids = new String[goods.specification.size()];
		for (int i = 0; i < goods.specification.size(); i++) {
			GoodsSpecification spec = goods.specification.get(i);
			specLayout.addView(label(spec.name));
			final LinearLayout row = new LinearLayout(this);
			specLayout.addView(row);
			// index and row are captured per specification, so each chip writes only its own slot
			// of spec_ids and only clears highlights in its own row.
			final int index = i;
			for (int j = 0; j < spec.value.size(); j++) {
				final String id = spec.value.get(j).id;
				final TextView chip = label(spec.value.get(j).name);
				chip.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						spec_ids[index] = id;
						select(row, chip);
					}
				});
				row.addView(chip);
				// The first value of each specification is preselected so spec_ids holds a value
				// before any tap; a specification with no values leaves its slot null.
				if (j == 0) {
					spec_ids[i] = id;
					select(row, chip);
				}
			}
		}

		// 库位及库存，默认选中第一个
		final LinearLayout kuweiLayout = (LinearLayout) head.findViewById(R.id.g02_kuwei);
		for (int i = 0; i < goods.kuwei.size(); i++) {
			GoodsKuwei kuwei = goods.kuwei.get(i);
			// The chip text joins the slot name and its stock count.
			final TextView chip = label(kuwei.kuwei_name + "  库存：" + kuwei.store_num);
			final int index = i;
			chip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					kuwei_index = index;
					select(kuweiLayout, chip);
				}
			});
			kuweiLayout.addView(chip);
			// Highlights the first slot to match kuwei_index's starting value of 0.
			if (i == 0) {
				select(kuweiLayout, chip);
			}
		}
	}

	/**
	 * Builds the plain chip used for specification names, specification values and slots; the
	 * padding values are raw pixels, not dp.
	 */
	private TextView label(String text) {
		TextView tv = new TextView(this);
		tv.setText(text);
		tv.setTextColor(0xFF333333);
		tv.setPadding(16, 10, 16, 10);
		return tv;
	}

	/**
	 * Highlights the chosen chip green with white text and resets every other child; each child
	 * must be a TextView, as in the rows built by showGoods.
	 */
	private void select(LinearLayout row, View chosen) {
		for (int i = 0; i < row.getChildCount(); i++) {
			TextView tv = (TextView) row.getChildAt(i);
			tv.setBackgroundColor(tv == chosen ? 0xFF4BAF35 : 0x00000000);
			tv.setTextColor(tv == chosen ? 0xFFFFFFFF : 0xFF333333);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.right_btn:
				startActivity(new Intent(this, H01_ShoppingCartActivity.class));
				break;
			case R.id.g02_add:
				// Stock is parsed from the selected slot's store_num string; for example, with
				// store_num "3" and number 3, the check 4 <= 3 fails and the toast is shown.
				if (number + 1 <= Integer.parseInt(goods.kuwei.get(kuwei_index).store_num)) {
					number++;
					num.setText("" + number);
				} else {
					toast("不能购买更多的商品了！");
				}
				break;
			case R.id.g02_min:
				// Keeps the quantity at 1 or more.
				if (number > 1) {
					number--;
					num.setText("" + number);
				} else {
					toast("商品数不能再少了！");
				}
				break;
			case R.id.g02_add_cart:
				addToCart();
				break;
			case R.id.g02_collect:
				// The same button toggles: an empty rec_id adds a favourite, otherwise the stored
				// rec_id is removed.
				if (TextUtils.isEmpty(rec_id)) {
					addCollect();
				} else {
					removeCollect();
				}
				break;
		}
	}

	private void addToCart() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("goods_id", goods_id);
			jsonObject.put("number", number);
			JSONArray spec = new JSONArray();
			// Specification ids go in the order of goods.specification, and the slot is sent by
			// its kuwei_name rather than its index.
			for (String id : spec_ids) {
				spec.put(id);
			}
			jsonObject.put("spec", spec);
			jsonObject.put("kuwei", goods.kuwei.get(kuwei_index).kuwei_name);
			jsonObject.put("session", Session.getInstance(this).toJson());
		} catch (JSONException e) {
		}
		HttpApiUtil.getHttpService().addToCart(jsonObject.toString(), new Callback<BaseBean>() {
			@Override
			public void success(BaseBean bean, Response response) {
				if (ErrorHandling.handing(bean, G02_ProductDetailActivity.this)) {
					toast("已加入购物车");
				}
			}

			@Override
			public void failure(RetrofitError error) {
				toast("网络错误，请检查网络后重试");
			}
		});
	}

	private void addCollect() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("goods_id", goods_id);
			jsonObject.put("session", Session.getInstance(this).toJson());
		} catch (JSONException e) {
		}
		HttpApiUtil.getHttpService().addCollect(jsonObject.toString(), new Callback<GoodsCollectBean>() {
			@Override
			public void success(GoodsCollectBean bean, Response response) {
				if (ErrorHandling.handing(bean, G02_ProductDetailActivity.this)) {
					// Keeps the new rec_id so the next tap removes this favourite.
					rec_id = bean.data.rec_id;
					collect.setText("已收藏");
				}
			}

			@Override
			public void failure(RetrofitError error) {
				toast("网络错误，请检查网络后重试");
			}
		});
	}

	private void removeCollect() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("rec_id", rec_id);
			jsonObject.put("session", Session.getInstance(this).toJson());
		} catch (JSONException e) {
		}
		HttpApiUtil.getHttpService().removeCollect(jsonObject.toString(), new Callback<BaseBean>() {
			@Override
			public void success(BaseBean bean, Response response) {
				if (ErrorHandling.handing(bean, G02_ProductDetailActivity.this)) {
					// Clearing rec_id makes the next tap add the favourite again.
					rec_id = null;
					collect.setText("收藏");
				}
			}

			@Override
			public void failure(RetrofitError error) {
				toast("网络错误，请检查网络后重试");
			}
		});
	}

	@Override
	public void onRefresh(int id) {
	}

	@Override
	public void onLoadMore(int id) {
		// Moves to the next comment page; getGoodsDetail sends the same goods_id with the new page
		// number.
		pagination.page++;
		getGoodsDetail();
	}

	private void toast(String text) {
		ToastView toast = new ToastView(this, text);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
