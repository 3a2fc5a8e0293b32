/*
 * Shows a full-screen pager of product pictures, opening on the picture whose index was passed in.
 * getInstanceState reads the index and the picture list from the intent, or from the bundle on
 * recreation; initData then builds one image view per picture, hands the views to the pager and
 * links the page indicator.
 */
package com.calvotec.shzw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.external.viewpagerindicator.PageIndicator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.personal.frame.activity.BaseActivity;
import com.calvotec.shzw.MyApplication;
import com.calvotec.shzw.R;
import com.calvotec.shzw.adapter.ViewPageAdapter;
import com.calvotec.shzw.model.Picture;

import java.util.ArrayList;

public class G02_ProductPhotoActivity extends BaseActivity {

    private ViewPager bannerViewPager;
    private ArrayList<View> bannerListView;
    private PageIndicator mIndicator;
    private ViewPageAdapter bannerPageAdapter;
    private int position;
    private ArrayList<Picture> pictures;

    /**
     * The picture list and the picture shown now are both saved so the pager can be rebuilt after
     * recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", bannerViewPager.getCurrentItem());
        outState.putSerializable("pictures", pictures);
    }

    @Override
    protected void getInstanceState(Intent intent, Bundle savedInstanceState) {
        if (null == savedInstanceState) {
            // A missing position extra defaults to 0, the first picture.
            position = intent.getIntExtra("position", 0);
            pictures = (ArrayList<Picture>) intent.getSerializableExtra("pictures");
        } else {
            position = savedInstanceState.getInt("position", 0);
            pictures = (ArrayList<Picture>) savedInstanceState.getSerializable("pictures");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.g02_product_photo);
        bannerViewPager = (ViewPager) findViewById(R.id.banner_viewpager);
        mIndicator = (PageIndicator) findViewById(R.id.indicator);
    }

    @Override
    protected void initData() {
        bannerListView = new ArrayList<View>();
        for (int i = 0; i < pictures.size(); i++) {
            Picture picture = pictures.get(i);
            // Each page is a fresh image view inflated without a parent; the image loader fills it
            // from the picture's thumb URL using the app-wide display options.
            ImageView viewOne = (ImageView) LayoutInflater.from(this).inflate(
                    R.layout.g02_top_cell, null);
            ImageLoader.getInstance()
                    .displayImage(picture.thumb, viewOne, MyApplication.options);
            bannerListView.add(viewOne);
        }
        // The adapter wraps the prepared views, giving one page per picture.
        bannerPageAdapter = new ViewPageAdapter(bannerListView);
        bannerViewPager.setAdapter(bannerPageAdapter);
        // ViewPager clamps an index outside the pages to the nearest valid page.
        bannerViewPager.setCurrentItem(position);
        mIndicator.setViewPager(bannerViewPager);
    }
}
