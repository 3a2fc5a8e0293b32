/*
 * Adds a collapsible header row and a tap-to-load footer row to a ListView, and turns gestures and
 * footer taps into calls on one registered listener. dispatchTouchEvent inspects each touch before
 * passing it on. A downward drag while the first row is in view shows the header, and lifting the
 * finger far enough sets refreshing and calls onRefresh. A footer tap sets loading and calls
 * onLoadMore. Both flags block repeat calls until the owner calls stopRefresh or stopLoadMore,
 * which also restore the header and footer texts.
 */
package com.personal.frame.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A ListView with pull-to-refresh at the top and a "load more" row at the bottom.
 * Pulling down from the top past PULL_DP and letting go calls onRefresh; a tap on the footer
 * calls onLoadMore. The id given with the listener is passed back to it.
 */
public class XListView extends ListView {

    /**
     * Threshold in dp; dispatchTouchEvent multiplies it by the display density, so at density 2
     * the finger must travel more than 120 px.
     */
    private static final int PULL_DP = 60;

    public interface IXListViewListener {
        void onRefresh(int id);

        void onLoadMore(int id);
    }

    private IXListViewListener listener;
    /**
     * Passed back unchanged on every callback, so one listener can tell several lists apart.
     */
    private int listenerId;
    private boolean pullRefreshEnable = true;
    private boolean refreshing;
    private boolean loading;
    /**
     * Y of the last ACTION_DOWN; later events in the gesture measure their pull from here.
     */
    private float downY;

    private LinearLayout headerContent;
    private TextView headerHint;
    private TextView headerTime;
    private TextView footerText;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The header row is an outer layout around headerContent, so the row stays in the list
        // while its content is GONE and takes no height.
        LinearLayout header = new LinearLayout(context);
        headerContent = new LinearLayout(context);
        headerContent.setOrientation(LinearLayout.VERTICAL);
        headerContent.setGravity(Gravity.CENTER);
        headerContent.setPadding(0, 20, 0, 20);
        headerHint = new TextView(context);
        headerHint.setTextColor(0xFF666666);
        headerHint.setText("下拉刷新");
        headerTime = new TextView(context);
        headerTime.setTextColor(0xFF999999);
        headerContent.addView(headerHint);
        headerContent.addView(headerTime);
        headerContent.setVisibility(View.GONE);
        header.addView(headerContent, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Not selectable, so taps on it are not item clicks; it sits at adapter position 0, before
        // every data row.
        addHeaderView(header, null, false);

        LinearLayout footer = new LinearLayout(context);
        footerText = new TextView(context);
        footerText.setTextColor(0xFF666666);
        footerText.setGravity(Gravity.CENTER);
        footerText.setPadding(0, 30, 0, 30);
        footerText.setText("点击加载更多");
        footerText.setVisibility(View.GONE);
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading flag drops taps that come while a load is running; only stopLoadMore
                // clears it.
                if (!loading) {
                    loading = true;
                    footerText.setText("加载中…");
                    listener.onLoadMore(listenerId);
                }
            }
        });
        footer.addView(footerText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The footer is the adapter's last position, after every data row.
        addFooterView(footer, null, false);

        // With the header set, this makes the headers callers add show even before they set an adapter.
        setAdapter(null);
    }

    public void setXListViewListener(IXListViewListener l, int id) {
        listener = l;
        listenerId = id;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        // Only the text is hidden or shown; the footer row itself stays in the adapter either way.
        footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void stopRefresh() {
        refreshing = false;
        headerHint.setText("下拉刷新");
        headerContent.setVisibility(View.GONE);
    }

    public void stopLoadMore() {
        loading = false;
        footerText.setText("点击加载更多");
    }

    public void setRefreshTime() {
        headerTime.setText("最近更新：" + new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Recomputed on every event, so being scrolled past the first row, a running refresh or
        // having no listener each stop both the header showing and a refresh starting.
        boolean canPull = pullRefreshEnable && !refreshing && listener != null
                && getFirstVisiblePosition() == 0;
        // On ACTION_DOWN this still uses the previous gesture's downY, but that case does not read
        // it.
        float pulled = ev.getY() - downY;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (canPull && pulled > 0) {
                    headerContent.setVisibility(View.VISIBLE);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Example: down at y 10 and up at y 300 gives 290 px, which is past 60 dp at any
                // density up to about 4.8.
                if (canPull && pulled > PULL_DP * getResources().getDisplayMetrics().density) {
                    refreshing = true;
                    headerHint.setText("刷新中…");
                    headerContent.setVisibility(View.VISIBLE);
                    listener.onRefresh(listenerId);
                } else if (!refreshing) {
                    headerContent.setVisibility(View.GONE);
                }
                break;
        }
        // Always passed on, so the list still scrolls and takes clicks during a pull.
        return super.dispatchTouchEvent(ev);
    }
}
