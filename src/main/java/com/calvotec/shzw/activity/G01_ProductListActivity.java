/*
 * Shows a product list fetched page by page, filtered by a category id and keywords from the
 * launching intent or saved state, and re-sorted by three tabs or by a search typed into the input
 * box. getInstanceState builds filter, initView wires the views and listeners, and initData sets
 * the first sort and a page size of 10, then sends the first request, so filter must exist before
 * initData runs. Each path (tab tap, search, pull-down refresh and pull-up load) ends in
 * getProductList with the shared filter and pagination objects. Replies are merged into products,
 * which backs the list adapter.
 */
package com.calvotec.shzw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.personal.frame.activity.BaseActivity;
import com.personal.frame.util.ErrorHandling;
import com.personal.frame.util.HttpApiUtil;
import com.personal.frame.view.MyProgressDialog;
import com.personal.frame.view.ToastView;
import com.personal.frame.view.XListView;
import com.calvotec.shzw.R;
import com.calvotec.shzw.adapter.G01_ProductListAdapter;
import com.calvotec.shzw.model.Filter;
import com.calvotec.shzw.model.Pagination;
import com.calvotec.shzw.model.Product;
import com.calvotec.shzw.model.ProductListBean;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Registered as the list's listener in initView, so onRefresh handles the pull-down gesture and
 * onLoadMore handles the pull-up gesture.
 */
public class G01_ProductListActivity extends BaseActivity implements
        XListView.IXListViewListener {

    private ImageView back;
    private XListView xlistView;
    /**
     * One holder per sort tab; selectTab recolours all three at once, so all three must be filled
     * in initView before the first selectTab call in initData.
     */
    TitleCellHolder tabOneCellHolder;
    TitleCellHolder tabTwoCellHolder;
    TitleCellHolder tabThreeCellHolder;
    private G01_ProductListAdapter adapter;
    /**
     * Rows shown by the list; created in initData and cleared only when a page 1 reply is
     * accepted.
     */
    private ArrayList<Product> products;
    private Filter filter;
    /**
     * Shared by every request; page is set to 1 or raised by onLoadMore before each call, and
     * count stays 10 in the shown code.
     */
    private Pagination pagination;
    private EditText search_input;
    /** 1 热卖排序 2 按价格从高到低 3 按价格从低到高 */
    private int order_by = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reads the category id and keywords from the saved bundle when recreating, otherwise from the
     * intent; sort_by is left for initData and selectTab to set.
     */
    @Override
    protected void getInstanceState(Intent intent, Bundle savedInstanceState) {
        filter = new Filter();
        if (null == savedInstanceState) {
            filter.category_id = intent.getStringExtra("id");
            filter.keywords = intent.getStringExtra("keywords");
        } else {
            filter.category_id = savedInstanceState.getString("id");
            filter.keywords = savedInstanceState.getString("keywords");
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.g01_product_list);
        back = (ImageView) findViewById(R.id.img_back);
        xlistView = (XListView) findViewById(R.id.xListView1);
        search_input = (EditText) findViewById(R.id.search_input);
        search_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {

                // Only the search action key starts a query; returning false leaves the event
                // unconsumed, so the keyboard's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // A new Filter drops the category id read at start, so a typed search carries
                    // only the keywords and the sort order.
                    filter = new Filter();
                    filter.sort_by = "is_hot";
                    filter.keywords = v.getText().toString();
                    // The page is reset before the request, so the reply replaces the old rows
                    // instead of being appended after them.
                    pagination.page = 1;
                    // When the hot tab is already active, selectTab changes nothing; the
                    // sort_by set above is what keeps the search sorted by hot.
                    selectTab(1);
                    getProductList(filter, pagination);
                }
                return false;
            }
        });
        back.setOnClickListener(this);
        tabOneCellHolder = new TitleCellHolder();
        tabTwoCellHolder = new TitleCellHolder();
        tabThreeCellHolder = new TitleCellHolder();
        tabOneCellHolder.titleTextView = (TextView) findViewById(R.id.filter_title_tabone);
        tabOneCellHolder.orderIconImageView = (ImageView) findViewById(R.id.filter_order_tabone);
        tabOneCellHolder.tabRelative = (RelativeLayout) findViewById(R.id.tabOne);
        // The activity itself handles the three tab clicks and the back button in onClick.
        tabOneCellHolder.tabRelative.setOnClickListener(this);
        tabTwoCellHolder.titleTextView = (TextView) findViewById(R.id.filter_title_tabtwo);
        tabTwoCellHolder.orderIconImageView = (ImageView) findViewById(R.id.filter_order_tabtwo);
        tabTwoCellHolder.tabRelative = (RelativeLayout) findViewById(R.id.tabTwo);
        tabTwoCellHolder.tabRelative.setOnClickListener(this);
        tabThreeCellHolder.titleTextView = (TextView) findViewById(R.id.filter_title_tabthree);
        tabThreeCellHolder.orderIconImageView = (ImageView) findViewById(R.id.filter_order_tabthree);
        tabThreeCellHolder.tabRelative = (RelativeLayout) findViewById(R.id.tabThree);
        tabThreeCellHolder.tabRelative.setOnClickListener(this);
        // Pull-up loading starts off and is turned on only after a reply reports more pages.
        xlistView.setPullLoadEnable(false);
        xlistView.setPullRefreshEnable(true);
        xlistView.setRefreshTime();
        // The 0 is the id handed back to onRefresh and onLoadMore, which ignore it.
        xlistView.setXListViewListener(this, 0);
    }

    @Override
    protected void initData() {
        products = new ArrayList<Product>();
        // order_by starts at 0, so this first selectTab(1) always runs its branch: it paints tab
        // one as active and sets sort_by to is_hot again.
        filter.sort_by = "is_hot";
        selectTab(1);
        pagination = new Pagination();
        pagination.page = 1;
        pagination.count = 10;
        getProductList(filter, pagination);
    }

    /**
     * Sends the filter and pagination as one JSON string; a page 1 reply replaces the rows in
     * products and each later page is appended, so a failed request leaves the rows shown.
     */
    private void getProductList(Filter filter, Pagination pagination) {
        final MyProgressDialog pd = new MyProgressDialog(this, getResources()
                .getString(R.string.hold_on));
        pd.show();
        // If either toJson throws, the trace is printed and the request is still sent with
        // whichever keys were added.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("filter", filter.toJson());
            jsonObject.put("pagination", pagination.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpApiUtil.getHttpService().getProductList(jsonObject.toString(),
                new retrofit.Callback<ProductListBean>() {

                    @Override
                    public void success(ProductListBean productListBean,
                                        Response response) {
                        // The dialog and both list spinners are stopped on every reply, whichever
                        // gesture started the request.
                        pd.dismiss();
                        xlistView.stopLoadMore();
                        xlistView.stopRefresh();
                        // Rows are added only when ErrorHandling.handing accepts the response;
                        // otherwise the list stays as it was.
                        if (ErrorHandling.handing(productListBean,
                                G01_ProductListActivity.this)) {
                            // The page is read when the reply arrives. Example: after a load-more
                            // from 10 rows, page is 2, so up to 10 new rows are added for 20 in
                            // all; a refresh sets page 1 and the old rows are cleared first.
                            if (pagination.page == 1) {
                                products.clear();
                            }
                            products.addAll(productListBean.data);
                            xlistView.setRefreshTime();
                            // The adapter is built over products on the first accepted reply only;
                            // later replies just notify it that the rows changed.
                            if (adapter == null) {
                                adapter = new G01_ProductListAdapter(G01_ProductListActivity.this,
                                        products);
                                xlistView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            // A more of 0 disables pull-up, so onLoadMore cannot ask past the last
                            // page; any other value enables it.
                            if (productListBean.paginated.more == 0) {
                                xlistView.setPullLoadEnable(false);
                            } else {
                                xlistView.setPullLoadEnable(true);
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        pd.dismiss();
                        xlistView.stopLoadMore();
                        xlistView.stopRefresh();
                        // The current row count is passed to Pagination.backTo; the rows
                        // themselves are left as they are.
                        pagination.backTo(products.size());
                        // A centred toast reports the network failure.
                        ToastView toast = new ToastView(
                                G01_ProductListActivity.this,
                                "网络错误，请检查网络后重试");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            // Each tab sets its sort order through selectTab, then reloads from page 1; tapping
            // the active tab reloads too, with the same order.
            case R.id.tabOne:
                selectTab(1);
                pagination.page = 1;
                getProductList(filter, pagination);
                break;
            case R.id.tabTwo:
                selectTab(2);
                pagination.page = 1;
                getProductList(filter, pagination);
                break;
            case R.id.tabThree:
                selectTab(3);
                pagination.page = 1;
                getProductList(filter, pagination);
                break;
            default:
                break;
        }
    }

    /**
     * Plain holder for one tab's label, arrow icon and clickable layout.
     */
    protected class TitleCellHolder {
        public TextView titleTextView;
        public ImageView orderIconImageView;
        public RelativeLayout tabRelative;
    }

    /**
     * Sets the active tab's red label and highlighted arrow, greys the other two, and stores the
     * matching sort_by in filter. It does nothing when tab equals order_by; values other than 1 to 3
     * change no views but are still stored in order_by.
     */
    private void selectTab(int tab) {
        if (order_by != tab) {
            // Example: from tab 1, selectTab(3) gives tab three the active up arrow, gives tabs
            // one and two their plain down arrows and sets sort_by to price_asc; tab three's idle
            // arrow points up while the other two point down.
            switch (tab) {
                case 1:
                    tabOneCellHolder.orderIconImageView
                            .setImageResource(R.drawable.item_grid_filter_down_active_arrow);
                    tabOneCellHolder.orderIconImageView
                            .setWillNotCacheDrawing(true);
                    tabOneCellHolder.titleTextView
                            .setTextColor(0xffd13d3d);
                    tabTwoCellHolder.orderIconImageView
                            .setImageResource(R.drawable.item_grid_filter_down_arrow);
                    tabTwoCellHolder.titleTextView
                            .setTextColor(0xff666666);
                    tabThreeCellHolder.orderIconImageView
                            .setImageResource(R.drawable.item_grid_filter_up_arrow);
                    tabThreeCellHolder.titleTextView
                            .setTextColor(0xff666666);
                    filter.sort_by = "is_hot";
                    break;
                case 2:
                    tabTwoCellHolder.orderIconImageView
                            .setImageResource(R.drawable.item_grid_filter_down_active_arrow);
                    tabTwoCellHolder.titleTextView
                            .setTextColor(0xffd13d3d);
                    tabOneCellHolder.orderIconImageView
                            .setImageResource(R.drawable.item_grid_filter_down_arrow);
                    tabOneCellHolder.titleTextView
                            .setTextColor(0xff666666);
                    tabThreeCellHolder.orderIconImageView
                            .setImageResource(R.drawable.item_grid_filter_up_arrow);
                    tabThreeCellHolder.titleTextView
                            .setTextColor(0xff666666);
                    filter.sort_by = "price_desc";
                    break;
                case 3:
                    tabThreeCellHolder.orderIconImageView
                            .setImageResource(R.drawable.item_grid_filter_up_active_arrow);
                    tabThreeCellHolder.titleTextView
                            .setTextColor(0xffd13d3d);
                    tabOneCellHolder.orderIconImageView
                            .setImageResource(R.drawable.item_grid_filter_down_arrow);
                    tabOneCellHolder.titleTextView
                            .setTextColor(0xff666666);
                    tabTwoCellHolder.orderIconImageView
                            .setImageResource(R.drawable.item_grid_filter_down_arrow);
                    tabTwoCellHolder.titleTextView
                            .setTextColor(0xff666666);
                    filter.sort_by = "price_asc";
                    break;
                default:
                    break;
            }
            order_by = tab;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the category id and keywords go into the bundle; the sort order, the page and the
        // loaded rows are not kept.
        outState.putString("id", this.filter.category_id);
        outState.putString("keywords", this.filter.keywords);
    }

    @Override
    public void onRefresh(int id) {
        // A pull-down refresh reloads page 1 with the current filter and sort, and replaces the
        // rows on success.
        pagination.page = 1;
        getProductList(filter, pagination);
    }

    /**
     * Raises the page before fetching, so results for page+1 are added after the rows already
     * held; a failure sets the page back.
     */
    @Override
    public void onLoadMore(int id) {
        pagination.page++;
        getProductList(filter, pagination);
    }

}
