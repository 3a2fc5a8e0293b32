/*
 * Feeds a sectioned list where each top-level category is a section. Each section has a header
 * with its name, and its child categories are laid out three per row. getSectionCount and
 * getCountForSection size the list from the held CategoryBean. getItemView maps a row to the child
 * indices position*3 to position*3+2 and fills up to three cells, and tapping a cell opens the
 * product list screen with that child's id. setCategory only swaps the reference, so a redraw must
 * be requested separately.
 */
package com.calvotec.shzw.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvotec.shzw.MyApplication;
import com.calvotec.shzw.R;
import com.calvotec.shzw.activity.G01_ProductListActivity;
import com.calvotec.shzw.model.CategoryBean;
import com.calvotec.shzw.model.CategoryFirst;
import com.calvotec.shzw.model.CategorySecond;

public class B01_RightListViewAdapter extends SectionedBaseAdapter {

	private CategoryBean category;
	private LayoutInflater inflater;
	private Context mContext;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public B01_RightListViewAdapter(Context context, CategoryBean category) {

		mContext = context;
		this.category = category;
		inflater = LayoutInflater.from(mContext);
	}

	public void setCategory(CategoryBean category) {
		this.category = category;
	}

	@Override
	public Object getItem(int section, int position) {
		return category.data.get(section).children.get(position);
	}

	@Override
	public long getItemId(int section, int position) {
		return position;
	}

	@Override
	public int getSectionCount() {
		return category.data.size();
	}

	@Override
	public int getCountForSection(int section) {
		int childCount = category.data.get(section).children.size();
		// Rounds up to whole rows: 7 children give 3 rows. 0 children give 0 rows, so that section
		// shows only its header.
		return (childCount + 2) / 3;
	}

	public View getItemView(int section, int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.b01_right_list_item, null);
			holder = new ViewHolder();
			holder.layout1 = (LinearLayout) convertView
					.findViewById(R.id.b0_right_layout1);
			holder.layout2 = (LinearLayout) convertView
					.findViewById(R.id.b0_right_layout2);
			holder.layout3 = (LinearLayout) convertView
					.findViewById(R.id.b0_right_layout3);
			holder.tv1 = (TextView) convertView.findViewById(R.id.b0_right_tv1);
			holder.tv2 = (TextView) convertView.findViewById(R.id.b0_right_tv2);
			holder.tv3 = (TextView) convertView.findViewById(R.id.b0_right_tv3);
			holder.iv1 = (ImageView) convertView.findViewById(R.id.b0_right_iv1);
			holder.iv2 = (ImageView) convertView.findViewById(R.id.b0_right_iv2);
			holder.iv3 = (ImageView) convertView.findViewById(R.id.b0_right_iv3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// each row holds three children, so the last row is the last of getCountForSection
		if (position == 0) {
			// Padding is set on every bind because a reused row keeps its earlier padding. The
			// first row gets no top gap, middle rows get a top gap, and the last row gets top and
			// bottom gaps. A section with three children or fewer has a single row, which is both
			// first and last, so it gets only the bottom gap.
			convertView.setPadding(0, 0, 0, 0);
			if (position == getCountForSection(section) - 1) {
				convertView.setPadding(
						0,
						0,
						0,
						mContext.getResources().getDimensionPixelSize(
								R.dimen.b0_right_top));
			}
		} else {
			if (position == getCountForSection(section) - 1) {
				convertView.setPadding(
						0,
						mContext.getResources().getDimensionPixelSize(
								R.dimen.b0_right_top),
						0,
						mContext.getResources().getDimensionPixelSize(
								R.dimen.b0_right_top));
			} else {
				convertView.setPadding(
						0,
						mContext.getResources().getDimensionPixelSize(
								R.dimen.b0_right_top), 0, 0);
			}
		}
		final CategoryFirst categoryFirst = category.data.get(section);
		// The first cell always exists: the rounded-up row count keeps position*3 below the child
		// count.
		final CategorySecond children1 = categoryFirst.children.get(position * 3);
		// Cells two and three are hidden first because a reused row may still show children from
		// another position. For example, 7 children in row 2 leave only child 6, since 6 + 1 < 7
		// fails.
		holder.layout3.setVisibility(View.INVISIBLE);
		holder.layout2.setVisibility(View.INVISIBLE);
		holder.layout1.setVisibility(View.VISIBLE);
		holder.tv1.setText(children1.name);
		imageLoader.displayImage(children1.image, holder.iv1,
				MyApplication.options);
		holder.layout1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, G01_ProductListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("id", children1.id);
				mContext.startActivity(intent);
			}
		});
		if (position * 3 + 1 < categoryFirst.children.size()) {
			final CategorySecond children2 = categoryFirst.children.get(position * 3 + 1);
			holder.layout2.setVisibility(View.VISIBLE);
			holder.tv2.setText(children2.name);
			imageLoader.displayImage(children2.image, holder.iv2,
					MyApplication.options);
			holder.layout2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext, G01_ProductListActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("id", children2.id);
					mContext.startActivity(intent);
				}
			});
			// The third cell is checked only inside the second's branch; a third child cannot
			// exist without a second.
			if (position * 3 + 2 < categoryFirst.children.size()) {
				final CategorySecond children3 = categoryFirst.children.get(position * 3 + 2);
				holder.layout3.setVisibility(View.VISIBLE);
				holder.tv3.setText(children3.name);
				imageLoader.displayImage(children3.image, holder.iv3,
						MyApplication.options);
				holder.layout3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(mContext, G01_ProductListActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("id", children3.id);
						mContext.startActivity(intent);
					}
				});
			}
		}

		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		LinearLayout layout = null;
		if (convertView == null) {
			layout = (LinearLayout) inflater.inflate(R.layout.b01_right_header_item, null);
		} else {
			// A reused header is assumed to be the same LinearLayout inflated above.
			layout = (LinearLayout) convertView;
		}
		layout.setClickable(false);

		((TextView) layout.findViewById(R.id.textItem))
				.setText(category.data.get(section).name);

		return layout;
	}

	private class ViewHolder {
		public LinearLayout layout1, layout2, layout3;
		public ImageView iv1, iv2, iv3;
		public TextView tv1, tv2, tv3;
	}
}
