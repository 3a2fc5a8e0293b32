/*
 * Builds the category screen: a left list of sections and a right list with pinned section
 * headers, plus a search box and a scan button. initData fetches the category data and hands the
 * same bean to both adapters. Tapping a left row highlights it and scrolls the right list to that
 * section's header; scrolling the right list highlights the left row for the section at its top.
 * The isScroll flag links the two listeners so the scroll caused by a tap does not redo the
 * highlight.
 */
package com.calvotec.shzw.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.personal.frame.util.ErrorHandling;
import com.personal.frame.util.HttpApiUtil;
import com.personal.frame.view.MyProgressDialog;
import com.personal.frame.view.PinnedHeaderListView;
import com.personal.frame.view.ToastView;
import com.calvotec.shzw.R;
import com.calvotec.shzw.activity.CaptureActivity;
import com.calvotec.shzw.activity.G01_ProductListActivity;
import com.calvotec.shzw.adapter.B01_LeftListViewAdapter;
import com.calvotec.shzw.adapter.B01_RightListViewAdapter;
import com.calvotec.shzw.model.CategoryBean;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class B01_CategoryFragment extends BaseFragment {

    { UmengPageName = "CategoryFragment"; }

    private ImageView QR_code;
    private EditText search_input;

    private ListView left_listView;
    private PinnedHeaderListView right_listview;
    private B01_RightListViewAdapter rightListViewAdapter;
    private B01_LeftListViewAdapter leftListViewAdapter;
    /**
     * Cleared by a left-row tap so the next onScroll of the right list skips the highlight loop
     * once, then set back to true there.
     */
    private boolean isScroll = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.b01_category, null);
        initView();
        initData();
        return mView;
    }

    private void initView() {
        //二维码
        QR_code = (ImageView) mView.findViewById(R.id.QR_code);
        //搜索
        search_input = (EditText) mView.findViewById(R.id.search_input);
        //右侧listview
        right_listview = (PinnedHeaderListView) mView.findViewById(R.id.pinnedListView);
        //右footView
        View view = new View(getActivity());
        // An empty footer as tall as the b0_right_bottom dimension adds blank space below the last
        // row of the right list.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT);
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.b0_right_bottom);
        view.setLayoutParams(layoutParams);
        right_listview.addFooterView(view);
        //左侧listview
        left_listView = (ListView) mView.findViewById(R.id.left_listview);

        //搜索
        search_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                	Intent intent = new Intent(getActivity(), G01_ProductListActivity.class);
                	intent.putExtra("keywords", v.getText().toString());
                	startActivity(intent);
                    search_input.setText("");
                }
                // Returning false lets the editor's default action handling run as well.
                return false;
            }
        });
        //二维码
        QR_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                startActivity(intent);
            }
        });

        //左侧listview item点击事件
        left_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set before setSelection so the onScroll it triggers does not replace the
                // highlight applied here.
                isScroll = false;
                // Child i shows the row at the first visible position plus i, so it is compared
                // with the adapter position from there.
                for (int i = 0; i < left_listView.getChildCount(); i++) {
                    // Only visible children are restyled; the tapped row gets the selected text
                    // color, marker and background, all others the plain style.
                    if (left_listView.getFirstVisiblePosition() + i == position) {
                        ((TextView) left_listView.getChildAt(i).findViewById(R.id.b01_left_item_tv)).setTextColor(0xFF4AAD33);
                        left_listView.getChildAt(i).findViewById(R.id.b01_left_item_view).setVisibility(View.VISIBLE);
                        left_listView.getChildAt(i).setBackgroundColor(Color.rgb(238, 238, 238));
                    } else {
                        ((TextView) left_listView.getChildAt(i).findViewById(R.id.b01_left_item_tv)).setTextColor(0xFFFF9E14);
                        left_listView.getChildAt(i).findViewById(R.id.b01_left_item_view).setVisibility(View.INVISIBLE);
                        left_listView.getChildAt(i).setBackgroundColor(Color.rgb(255, 255, 255));
                    }
                }

                // Each section in the right list takes one header row plus its items, so the
                // header of section p sits at the sum of (count + 1) over earlier sections; with
                // sections of 3 and 5 items, tapping the third row gives (3+1)+(5+1) = 10.
                int rightPosition = 0;
                for (int i = 0; i < position; i++) {
                    rightPosition += rightListViewAdapter.getCountForSection(i) + 1;
                }
                right_listview.setSelection(rightPosition);
            }
        });

        //右侧listview滚动事件
        right_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
                // Maps the right list's top row to its section and gives the left child at that
                // adapter position the selected style.
                if (isScroll) {
                    for (int i = 0; i < left_listView.getChildCount(); i++) {
                        if (left_listView.getFirstVisiblePosition() + i == rightListViewAdapter.getSectionForPosition(firstVisibleItem)) {
                            ((TextView) left_listView.getChildAt(i).findViewById(R.id.b01_left_item_tv)).setTextColor(0xFF4AAD33);
                            left_listView.getChildAt(i).findViewById(R.id.b01_left_item_view).setVisibility(View.VISIBLE);
                            left_listView.getChildAt(i).setBackgroundColor(Color.rgb(238, 238, 238));
                        } else {
                            ((TextView) left_listView.getChildAt(i).findViewById(R.id.b01_left_item_tv)).setTextColor(0xFFFF9E14);
                            left_listView.getChildAt(i).findViewById(R.id.b01_left_item_view).setVisibility(View.INVISIBLE);
                            left_listView.getChildAt(i).setBackgroundColor(Color.rgb(255, 255, 255));
                        }
                    }
                } else {
                    // Skips this one scroll after a tap and restores normal syncing.
                    isScroll = true;
                }
            }
        });
    }

    private void initData() {
        // A progress dialog covers the screen until either callback dismisses it.
        final MyProgressDialog pd = new MyProgressDialog(getActivity(), getActivity().getResources().getString(R.string.hold_on));
        pd.show();
        HttpApiUtil.getHttpService().getCategoryData(new Callback<CategoryBean>() {
            @Override
            public void success(CategoryBean categoryBean, Response arg1) {
                // The response can arrive after the fragment has left its activity; returning
                // early avoids using a null activity.
                if (getActivity() == null) return;
                pd.dismiss();
                ErrorHandling.handing(categoryBean, getActivity());

                // The first load creates each adapter and attaches it; later loads give the
                // existing adapters the new bean and redraw.
                if(rightListViewAdapter == null){
                    rightListViewAdapter = new B01_RightListViewAdapter(getActivity(), categoryBean);
                    right_listview.setAdapter(rightListViewAdapter);
                } else {
                    rightListViewAdapter.setCategory(categoryBean);
                    rightListViewAdapter.notifyDataSetChanged();
                }
                if(leftListViewAdapter == null){
                    leftListViewAdapter = new B01_LeftListViewAdapter(getActivity(), categoryBean);
                    left_listView.setAdapter(leftListViewAdapter);
                } else {
                    leftListViewAdapter.setCategory(categoryBean);
                    leftListViewAdapter.notifyDataSetChanged();
                }
            }
            @Override
            public void failure(RetrofitError retrofitError) {
                if (getActivity() == null) return;
                pd.dismiss();
                // Failure leaves any lists already shown in place and only reports the error.
                ToastView toast = new ToastView(getActivity(),"网络错误，请检查网络后重试");
                toast.setGravity(Gravity.CENTER, 0, 0);  
                toast.show();
            }
        });
    }

}
