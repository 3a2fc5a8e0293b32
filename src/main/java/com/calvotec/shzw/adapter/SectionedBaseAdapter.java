package com.calvotec.shzw.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Lays sections out one after another in a list: each section is its header row followed by its
 * item rows. Subclasses give the sections; positions here are list positions.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

    /**
     * getViewTypeCount is 2, so the types must stay 0 and 1. ListView then recycles header views
     * only for headers.
     */
    private static final int HEADER_TYPE = 0;
    private static final int ITEM_TYPE = 1;

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        int count = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            // Each section adds its items plus one header row: sections of 2 and 0 items give 3 +
            // 1 = 4 rows.
            count += getCountForSection(i) + 1;
        }
        return count;
    }

    /**
     * The section that holds the list position; a position past the end counts as the last section.
     */
    public int getSectionForPosition(int position) {
        // start is the first position after section i. With sections of 2 and 3 items, positions
        // 0-2 are section 0 and 3-6 are section 1.
        int start = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            start += getCountForSection(i) + 1;
            if (position < start) {
                return i;
            }
        }
        // With no sections this returns -1.
        return getSectionCount() - 1;
    }

    /**
     * The item index within its section, -1 for the section's header row.
     */
    public int getPositionInSectionForPosition(int position) {
        int start = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            int end = start + getCountForSection(i) + 1;
            if (position < end) {
                // The header is at start, so it gives -1. For sections of 2 and 3, position 4
                // gives 4 - 3 - 1 = 0.
                return position - start - 1;
            }
            start = end;
        }
        // A position past the end also counts as a header.
        return -1;
    }

    public boolean isSectionHeader(int position) {
        return getPositionInSectionForPosition(position) == -1;
    }

    @Override
    public Object getItem(int position) {
        if (isSectionHeader(position)) {
            // Header rows have no item: null here and -1 as the id.
            return null;
        }
        return getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    @Override
    public long getItemId(int position) {
        if (isSectionHeader(position)) {
            return -1;
        }
        return getItemId(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every lookup scans the sections from the first, so a lookup costs time in the number of
        // sections.
        int section = getSectionForPosition(position);
        if (isSectionHeader(position)) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getItemView(section, getPositionInSectionForPosition(position), convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? HEADER_TYPE : ITEM_TYPE;
    }
}
