/*
 * Runs a three-page first-launch guide in a ViewPager, where each page shows one lead image and
 * only the last page shows a start button. The start button opens MainActivity, closes the hosting
 * activity and stores isFirstRun as false in the "userInfo" preferences. The context passed to the
 * constructor must be an Activity, because the click handler casts it to one.
 */
package com.calvotec.shzw.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calvotec.shzw.R;
import com.calvotec.shzw.activity.MainActivity;

public class GalleryImageAdapter extends PagerAdapter {
	
	private LayoutInflater mInflater;
	private Context context;
	
	public GalleryImageAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		// The page count is fixed, so instantiateItem only ever receives positions 0, 1 and 2.
		return 3;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager)container).removeView((View)object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the inflated root view as the page key, so a page matches only
		// its own view.
		return view.equals(object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ViewHolder holder=new ViewHolder();
		View imageLayout = mInflater.inflate(R.layout.gallery_image_item, null);
		holder.image=(ImageView)imageLayout.findViewById(R.id.gallery_image_item_view);
		holder.start=(ImageView)imageLayout.findViewById(R.id.start);
		// Each position picks its own image, and the start button stays visible only on the last
		// page (position 2).
		if(position==0){
			holder.image.setBackgroundResource(R.drawable.lead_1);
			holder.start.setVisibility(View.GONE);
		}else if(position==1){
			holder.image.setBackgroundResource(R.drawable.lead_2);
			holder.start.setVisibility(View.GONE);
		}else if(position==2){
			holder.image.setBackgroundResource(R.drawable.lead_3);
			holder.start.setVisibility(View.VISIBLE);
		}
		// The listener is attached on every page, but it can only be tapped on position 2, where
		// the button is visible.
		holder.start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it=new Intent(context, MainActivity.class);
				// FLAG_ACTIVITY_NEW_TASK lets the launch work from whatever context was supplied.
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(it);
				
				// Finishing the host activity takes the guide off the back stack, so Back from
				// MainActivity does not return to it.
				Activity activity=(Activity)context;
				activity.finish();
				
				SharedPreferences shared=context.getSharedPreferences("userInfo",Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = shared.edit();
				editor.putBoolean("isFirstRun", false);
				// commit() writes the flag synchronously before the click handler returns.
				editor.commit();
			}
		});
		
		((ViewPager)container).addView(imageLayout, 0);
		return imageLayout;
	}
	
	private class ViewHolder{
		public ImageView image;
		public ImageView start;
	}
}
