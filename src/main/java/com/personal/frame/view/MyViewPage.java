package com.personal.frame.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The home page's banner pager.
 */
public class MyViewPage extends ViewPager {

    public MyViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** r7's ViewPager fills no pages while detached; a new layout fills them once it is attached. */
    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // Without this the banner can stay blank until something else lays the pager out.
        requestLayout();
    }
}
