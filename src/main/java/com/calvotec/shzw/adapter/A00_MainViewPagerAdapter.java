/*
 * Serves a fixed list of fragments to a ViewPager by position, keeping the list reference it is
 * given and using its size as the page count.
 */
package com.calvotec.shzw.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The main screen's five tab fragments.
 */
public class A00_MainViewPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> list;

    public A00_MainViewPagerAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.list = list;
    }

    /**
     * FragmentPagerAdapter calls getItem only when it holds no fragment for that position, so the
     * list must stay in page order.
     */
    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
