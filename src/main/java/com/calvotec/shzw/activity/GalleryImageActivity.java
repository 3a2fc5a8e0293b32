/*
 * Shows the first-run guide: a pager of guide pages with three dots below it, where the dot for
 * the current page gets the highlighted icon. It reads an isFirstRun flag from the userInfo
 * preferences and closes itself when the flag is false.
 */
package com.calvotec.shzw.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.personal.frame.activity.BaseActivity;
import com.calvotec.shzw.R;
import com.calvotec.shzw.adapter.GalleryImageAdapter;

public class GalleryImageActivity extends BaseActivity {

	private ViewPager imagePager;
	private ImageView lead_1;
	private ImageView lead_2;
	private ImageView lead_3;
	private GalleryImageAdapter galleryImageAdapter;
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_image);
		shared = getSharedPreferences("userInfo", MODE_PRIVATE);
		editor = shared.edit();
		// A missing flag counts as a first run.
		boolean isFirstRun = shared.getBoolean("isFirstRun", true);
		if (!isFirstRun) {
			// finish() does not return from onCreate, so the pager and dots below are still set up
			// before the activity closes.
			finish();
		}
		imagePager = (ViewPager) findViewById(R.id.image_pager);
		lead_1 = (ImageView) findViewById(R.id.lead_1);
		lead_2 = (ImageView) findViewById(R.id.lead_2);
		lead_3 = (ImageView) findViewById(R.id.lead_3);

		// Page content comes from GalleryImageAdapter; only positions 0 to 2 move the dots.
		galleryImageAdapter = new GalleryImageAdapter(this);
		imagePager.setAdapter(galleryImageAdapter);
		imagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Example: swiping to position 1 gives lead_2 the lead_icon3 image and the other
				// two dots lead_icon2; any position above 2 leaves the dots as they were.
				if (position == 0) {
					lead_1.setImageResource(R.drawable.lead_icon3);
					lead_2.setImageResource(R.drawable.lead_icon2);
					lead_3.setImageResource(R.drawable.lead_icon2);
				} else if (position == 1) {
					lead_1.setImageResource(R.drawable.lead_icon2);
					lead_2.setImageResource(R.drawable.lead_icon3);
					lead_3.setImageResource(R.drawable.lead_icon2);
				} else if (position == 2) {
					lead_1.setImageResource(R.drawable.lead_icon2);
					lead_2.setImageResource(R.drawable.lead_icon2);
					lead_3.setImageResource(R.drawable.lead_icon3);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

}
