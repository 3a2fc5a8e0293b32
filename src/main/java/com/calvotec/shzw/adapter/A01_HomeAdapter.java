/*
 * Fills a home-screen list with four kinds of row in a fixed order. First comes one row per floor,
 * then one per middle advertisement, then a single static row, then the hot goods two per row.
 * getItemViewType finds a row's kind by comparing its position with the running counts of floors
 * and ads. getView inflates or reuses a row and hands the filling to a holder class. Taps on
 * images or goods cards open the product detail screen or the web view with ids or URLs taken from
 * the data. setNewData swaps the three lists inside the held HomeData and then asks the list to
 * redraw.
 */
package com.calvotec.shzw.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvotec.shzw.MyApplication;
import com.calvotec.shzw.R;
import com.calvotec.shzw.activity.G02_ProductDetailActivity;
import com.calvotec.shzw.activity.WebViewActivity;
import com.calvotec.shzw.model.HomeData;
import com.calvotec.shzw.model.HomeData_Advertisement;
import com.calvotec.shzw.model.HomeData_Floors;
import com.calvotec.shzw.model.HomeData_Floors_Include;
import com.calvotec.shzw.model.HomeData_Goods;

public class A01_HomeAdapter extends BaseAdapter {
	private Context context;
	private HomeData data;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	
	/**
	 * These values double as ListView recycler indices, so they must stay in 0..3, below the count
	 * returned by getViewTypeCount.
	 */
	private final int ITEM_TYPE1 = 0;
	private final int ITEM_TYPE2 = 1;
	private final int ITEM_TYPE3 = 2;
	private final int ITEM_TYPE4 = 3;
	
	public A01_HomeAdapter(Context context, HomeData data) {
		super();
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
	}
	
	/**
	 * Only the three list references are copied into the existing HomeData object; its other
	 * fields stay as they were, and the caller's object is not kept.
	 */
	public void setNewData(HomeData data){
		this.data.floors = data.floors;
		this.data.middle_ad = data.middle_ad;
		this.data.hot_goods = data.hot_goods;
		
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// With 2 floors, 1 ad and 5 hot goods this gives 2 + 1 + 3 + 1 = 7 rows. (5 + 1) / 2
		// rounds up so an odd last good gets its own row, and the final + 1 is the static row. All
		// three lists must be non-null.
		return data.floors.size() + data.middle_ad.size() + (data.hot_goods.size() + 1) / 2+1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		return 4;
	}
	
	@Override
	public int getItemViewType(int position) {
		// With the same numbers, positions 0-1 are floors, 2 is the ad, 3 is the static row and
		// 4-6 are goods pairs.
		return position < data.floors.size() ? ITEM_TYPE1 : (position < data.floors.size() + data.middle_ad.size() ? ITEM_TYPE2 : (position == data.floors.size() + data.middle_ad.size() ? ITEM_TYPE3 : ITEM_TYPE4 ));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		// A fresh row is built, tagged with its holder and filled at once. The static row has no
		// holder and no data, so it gets no tag.
		if(convertView == null) {
			switch (type) {
			case ITEM_TYPE1:
				convertView = inflater.inflate(R.layout.a01_list_item1, null);
				ViewHolder1 viewHolder1 = new ViewHolder1(convertView);
				viewHolder1.setData(position);
				convertView.setTag(viewHolder1);
				break;
			case ITEM_TYPE2:
				convertView = inflater.inflate(R.layout.a01_list_item2, null);
				// The ad index is the position minus the floor count, so with 2 floors position 2
				// maps to ad 0.
				final HomeData_Advertisement middle_ad = data.middle_ad
						.get(position - data.floors.size());
				ViewHolder2 viewHolder2 = new ViewHolder2(convertView);
				imageLoader.displayImage(middle_ad.image, viewHolder2.iv,
						MyApplication.options);
				// The listener captures this position's ad and is replaced on every bind, so a
				// reused row never opens an older ad. Target types other than "goods" and "web" do
				// nothing on click.
				viewHolder2.iv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if("goods".equals(middle_ad.target_type)) {
							Intent intent = new Intent(context,G02_ProductDetailActivity.class);
							intent.putExtra("goods_id", middle_ad.target_info);
							context.startActivity(intent);
						} else if("web".equals(middle_ad.target_type)) {
							Intent intent = new Intent(context, WebViewActivity.class);
							intent.putExtra("url", middle_ad.target_info);
							context.startActivity(intent);
						}
					}
				});
				convertView.setTag(viewHolder2);
				break;
			case ITEM_TYPE3:
				convertView = inflater.inflate(R.layout.a01_list_item3, null);
				break;
			case ITEM_TYPE4:
				convertView = inflater.inflate(R.layout.a01_list_item4, null);
				ViewHolder4 viewHolder4 = new ViewHolder4(convertView);
				viewHolder4.setData(position);
				convertView.setTag(viewHolder4);
				break;
			default:
				break;
			}
		} else {
			// ListView passes back only a convertView of the same view type, so each cast below
			// matches the tag set when that kind of row was built.
			switch (type) {
			case ITEM_TYPE1:
				ViewHolder1 viewHolder1 = (ViewHolder1) convertView.getTag();
				viewHolder1.setData(position);
				break;
			case ITEM_TYPE2:
				final HomeData_Advertisement middle_ad = data.middle_ad
						.get(position - data.floors.size());
				ViewHolder2 viewHolder2 = (ViewHolder2) convertView.getTag();
				imageLoader.displayImage(middle_ad.image, viewHolder2.iv,
						MyApplication.options);
				viewHolder2.iv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if("goods".equals(middle_ad.target_type)) {
							Intent intent = new Intent(context,G02_ProductDetailActivity.class);
							intent.putExtra("goods_id", middle_ad.target_info);
							context.startActivity(intent);
						} else if("web".equals(middle_ad.target_type)) {
							Intent intent = new Intent(context, WebViewActivity.class);
							intent.putExtra("url", middle_ad.target_info);
							context.startActivity(intent);
						}
					}
				});
				break;
			case ITEM_TYPE4:
				ViewHolder4 viewHolder4 = (ViewHolder4) convertView.getTag();
				viewHolder4.setData(position);
				break;
			default:
				break;
			}
		}
		return convertView;
	}

	/**
	 * Shows a floor's title and its first three included items, one per image and text pair.
	 */
	private class ViewHolder1 {
		TextView tv,tv1,tv2,tv3;
		ImageView iv1,iv2,iv3;

		public ViewHolder1(View convertView) {
			tv = (TextView) convertView.findViewById(R.id.a01_list_item1_tv);
			tv1 = (TextView) convertView.findViewById(R.id.a01_list_item1_tv1);
			tv2 = (TextView) convertView.findViewById(R.id.a01_list_item1_tv2);
			tv3 = (TextView) convertView.findViewById(R.id.a01_list_item1_tv3);
			iv1 = (ImageView) convertView.findViewById(R.id.a01_list_item1_iv1);
			iv2 = (ImageView) convertView.findViewById(R.id.a01_list_item1_iv2);
			iv3 = (ImageView) convertView.findViewById(R.id.a01_list_item1_iv3);
		}
		
		public void setData(int position) {
			final HomeData_Floors floor = data.floors
					.get(position);

			tv.setText(floor.title);
			// Items at index 3 and above fall into the default branch and are not shown.
			for (int i = 0; i < floor.include.size(); i++) {
				final HomeData_Floors_Include include = floor.include.get(i);
				switch (i) {
				case 0:
					tv1.setText(include.title);
					imageLoader.displayImage(include.image,
							iv1, MyApplication.options);
					iv1.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									G02_ProductDetailActivity.class);
							intent.putExtra("goods_id", include.goods_id);
							// FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the held
							// context is not an Activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					});
					break;
				case 1:
					tv2.setText(include.title);
					imageLoader.displayImage(include.image,
							iv2, MyApplication.options);
					iv2.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									G02_ProductDetailActivity.class);
							intent.putExtra("goods_id", include.goods_id);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					});
					break;
				case 2:
					tv3.setText(include.title);
					imageLoader.displayImage(include.image,
							iv3, MyApplication.options);
					iv3.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									G02_ProductDetailActivity.class);
							intent.putExtra("goods_id", include.goods_id);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					});
					break;
				default:
					break;
				}
			}
		}
		
	}

	private class ViewHolder2 {
		ImageView iv;

		public ViewHolder2(View convertView) {
			iv = (ImageView) convertView.findViewById(R.id.a01_list_item2_iv);
		}
		
	}

	/**
	 * Shows two hot goods side by side, each with image, title and price, and opens product detail
	 * when either card is tapped.
	 */
	private class ViewHolder4 {
		LinearLayout layout1,layout2;
		ImageView iv1,iv2;
		TextView title1,price1,title2,price2;

		public ViewHolder4(View convertView) {
			layout1 = (LinearLayout) convertView.findViewById(R.id.a01_list_item4_layout1);
			layout2 = (LinearLayout) convertView.findViewById(R.id.a01_list_item4_layout2);
			iv1 = (ImageView) convertView.findViewById(R.id.a01_list_item4_iv1);
			title1 = (TextView) convertView.findViewById(R.id.a01_list_item4_title1);
			price1 = (TextView) convertView.findViewById(R.id.a01_list_item4_price1);
			iv2 = (ImageView) convertView.findViewById(R.id.a01_list_item4_iv2);
			title2 = (TextView) convertView.findViewById(R.id.a01_list_item4_title2);
			price2 = (TextView) convertView.findViewById(R.id.a01_list_item4_price2);
		}

		public void setData(int position) {
			// The pair index is the position minus the floors, the ads and the static row, and the
			// left good sits at twice that index. With 2 floors and 1 ad, position 4 gives goods 0
			// and 1, and position 6 gives goods 4 and 5.
			final HomeData_Goods hot_goods1 = data.hot_goods
					.get((position - data.floors.size()
							- data.middle_ad.size() - 1) * 2);
			// The right card is filled only if its index exists. With 5 goods, position 6 checks 5
			// < 5, which fails, so only the left card shows.
			if ((position - data.floors.size() - data.middle_ad.size() - 1) * 2 + 1 < data.hot_goods
					.size()) {
				final HomeData_Goods hot_goods2 = data.hot_goods
						.get((position - data.floors.size()
								- data.middle_ad.size() - 1) * 2 + 1);

				// Visibility is set back explicitly because a reused row may have been hidden by
				// an earlier bind.
				layout2.setVisibility(View.VISIBLE);
				title2.setText(hot_goods2.goods_name);
				price2.setText(hot_goods2.shop_price);
				imageLoader.displayImage(hot_goods2.goods_thumb,
						iv2, MyApplication.options);
				layout2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								context,
								G02_ProductDetailActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("goods_id", hot_goods2.goods_id);
						context.startActivity(intent);
					}
				});
			} else {
				// INVISIBLE, unlike GONE, keeps the card's space in the row layout.
				layout2.setVisibility(View.INVISIBLE);
			}

			title1.setText(hot_goods1.goods_name);
			imageLoader.displayImage(hot_goods1.goods_thumb, iv1,
					MyApplication.options);
			price1.setText(hot_goods1.shop_price);
			layout1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							G02_ProductDetailActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("goods_id", hot_goods1.goods_id);
					context.startActivity(intent);
				}
			});
		}
		
	}

}
