/*
 * Shows products two per row, using the same two-card row layout as the home screen's hot goods.
 * getCount rounds the product count up to whole rows. getView takes products 2*position and
 * 2*position+1, hides the right card when there is no second product, and opens product detail
 * with the goods_id on tap. The adapter keeps the caller's list itself rather than a copy, so
 * changes to that list show once the list redraws.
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
import com.calvotec.shzw.model.Product;

import java.util.ArrayList;

public class G01_ProductListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private ArrayList<Product> productItems;
	
	public G01_ProductListAdapter(Context context,
			ArrayList<Product> productItems) {
		this.context = context;
		this.productItems = productItems;
		
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
	}
	@Override
	public int getCount() {
		// Rounds up so an odd last product gets its own row: 5 products give 3 rows, and 0 give
		// none.
		return (productItems.size() + 1) / 2;
		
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.a01_list_item4, null);
			holder = new ViewHolder(convertView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The left product always exists for a valid position, because the row count is rounded
		// up.
		final Product productItem1 = productItems.get(position * 2);
		holder.title1.setText(productItem1.name);
		imageLoader.displayImage(productItem1.img.thumb,
				holder.iv1, MyApplication.options);
		holder.price1.setText(productItem1.shop_price);
		holder.layout1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						G02_ProductDetailActivity.class);
				// FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the held context is not
				// an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("goods_id", productItem1.goods_id);
				context.startActivity(intent);
			}
		});
		// With 5 products, position 2 takes product 4 on the left, and since 5 < 5 fails, the
		// right card is hidden.
		if (position * 2 + 1 < productItems.size()) {
			final Product productItem2 = productItems.get(position * 2 + 1);
			// The card is made visible again because a reused row may have been hidden for an odd
			// last product.
			holder.layout2.setVisibility(View.VISIBLE);
			holder.price2.setText(productItem2.shop_price);
			holder.title2.setText(productItem2.name);
			imageLoader.
					displayImage(productItem2.img.thumb, holder.iv2,
							MyApplication.options);
			holder.layout2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							G02_ProductDetailActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("goods_id", productItem2.goods_id);
					context.startActivity(intent);
				}
			});
		} else {
			// INVISIBLE keeps the empty card's space, unlike GONE.
			holder.layout2.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private class ViewHolder {
		LinearLayout layout1, layout2;
		ImageView iv1, iv2;
		TextView title1, price1, title2, price2;

		/**
		 * Looks up both cards' container, image, title and price views once per inflated row, so
		 * later binds skip findViewById.
		 */
		ViewHolder(View convertView) {
			layout2 = (LinearLayout) convertView
					.findViewById(R.id.a01_list_item4_layout2);
			layout1 = (LinearLayout) convertView
					.findViewById(R.id.a01_list_item4_layout1);
			iv1 = (ImageView) convertView.findViewById(R.id.a01_list_item4_iv1);
			title1 = (TextView) convertView
					.findViewById(R.id.a01_list_item4_title1);
			price1 = (TextView) convertView
					.findViewById(R.id.a01_list_item4_price1);
			iv2 = (ImageView) convertView.findViewById(R.id.a01_list_item4_iv2);
			title2 = (TextView) convertView
					.findViewById(R.id.a01_list_item4_title2);
			price2 = (TextView) convertView
					.findViewById(R.id.a01_list_item4_price2);
		}
	}
}
