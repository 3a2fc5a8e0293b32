/*
 * Draws a copy of the current section's header at the top of the list, over the first rows. On
 * each scroll callback it first passes the event to the outside listener, then rebuilds that
 * header view from the sectioned adapter and measures it to the list's width. It also works out an
 * offset that pushes the copy up when the next section's header row reaches it, and dispatchDraw
 * then paints the copy over the children.
 */
package com.personal.frame.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calvotec.shzw.adapter.SectionedBaseAdapter;

/**
 * A ListView over a SectionedBaseAdapter that keeps the header of the section at the top drawn
 * over the first row; the next section's header pushes it up as it arrives.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    private OnScrollListener onScrollListener;
    private View header;
    private boolean showHeader;
    private int headerOffset;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The list listens to itself; setOnScrollListener below only stores the outside listener,
        // so the header logic here keeps running.
        super.setOnScrollListener(this);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        onScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        ListAdapter listAdapter = getAdapter();
        if (listAdapter instanceof HeaderViewListAdapter) {
            listAdapter = ((HeaderViewListAdapter) listAdapter).getWrappedAdapter();
        }
        // After any header/footer wrapping is removed, an adapter that is not a
        // SectionedBaseAdapter throws ClassCastException here.
        SectionedBaseAdapter adapter = (SectionedBaseAdapter) listAdapter;
        showHeader = adapter != null && firstVisibleItem < adapter.getCount() && getChildCount() > 0;
        if (!showHeader) {
            return;
        }
        // The previous header view is passed back as convertView, so the adapter can reuse it.
        header = adapter.getSectionHeaderView(adapter.getSectionForPosition(firstVisibleItem), header, this);
        if (header.getLayoutParams() == null) {
            header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        header.measure(MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());

        headerOffset = 0;
        // Finds the first header row below the top. If that row's top lies within the pinned
        // header's height, the offset turns negative: e.g. a header 40 px high with the next
        // header at top 25 gives -15, shifting the pinned one up 15 px.
        for (int i = 1; i < getChildCount() && firstVisibleItem + i < adapter.getCount(); i++) {
            if (adapter.isSectionHeader(firstVisibleItem + i)) {
                int top = getChildAt(i).getTop();
                if (top < header.getHeight()) {
                    headerOffset = top - header.getHeight();
                }
                break;
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (showHeader) {
            canvas.save();
            // Shifts by the left padding so the copy lines up with the rows, and by the offset so
            // it slides up under the arriving header.
            canvas.translate(getPaddingLeft(), headerOffset);
            header.draw(canvas);
            canvas.restore();
        }
    }
}
