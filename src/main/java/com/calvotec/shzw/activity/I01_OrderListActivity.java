/*
 * Hosts five order-list fragments, one per order_type from 0 to 4, in a ViewPager with a row of
 * tab labels. Tapping a label jumps the pager without animation, and each page change recolours
 * the labels, so the pager and the tabs stay in step. The page named by order_type opens first.
 */
package com.calvotec.shzw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.personal.frame.activity.BaseActivity;
import com.calvotec.shzw.R;
import com.calvotec.shzw.adapter.A00_MainViewPagerAdapter;
import com.calvotec.shzw.fragment.I01_OrderListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单：待付款、待发货、待收货、已完成、全部 (order_type 0..4) 五个标签
 */
public class I01_OrderListActivity extends BaseActivity {

	private int order_type;
	private boolean from_cart;
	private ViewPager viewPager;
	private LinearLayout tabs;

	@Override
	protected void getInstanceState(Intent intent, Bundle savedInstanceState) {
		order_type = intent.getIntExtra("order_type", 0);
		from_cart = intent.getBooleanExtra("from_cart", false);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.i01_order_list_main);
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tabs = (LinearLayout) findViewById(R.id.i01_tabs);
		viewPager = (ViewPager) findViewById(R.id.i01_viewpager);

		List<Fragment> list = new ArrayList<Fragment>();
		// The count 5 must match the number of children in the tab row, since getChildAt(i) is
		// called for each index.
		for (int i = 0; i < 5; i++) {
			// 只有打开的那一页带from_cart，由它打开新订单的详情
			list.add(I01_OrderListFragment.newInstance(i, from_cart && i == order_type));
			final int index = i;
			tabs.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// false skips the scroll animation; onPageSelected still fires and recolours
					// the tabs.
					viewPager.setCurrentItem(index, false);
				}
			});
		}
		viewPager.setAdapter(new A00_MainViewPagerAdapter(getSupportFragmentManager(), list));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// The start page is set after the listener is added, and selectTab is also called directly
		// because no page change fires when order_type is 0, the pager's starting page.
		viewPager.setCurrentItem(order_type, false);
		selectTab(order_type);
	}

	private void selectTab(int position) {
		// Green for the selected label and dark grey for the rest.
		for (int i = 0; i < 5; i++) {
			((TextView) tabs.getChildAt(i)).setTextColor(i == position ? 0xFF4BAF35 : 0xFF333333);
		}
	}
}
