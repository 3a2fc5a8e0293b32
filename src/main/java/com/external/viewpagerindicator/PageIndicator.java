package com.external.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * A page indicator bound to a ViewPager: it takes the pager's page changes and passes them on.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager view);

    /**
     * The listener gets each pager event after the indicator has handled it.
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
