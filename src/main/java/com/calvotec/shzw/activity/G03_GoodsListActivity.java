/*
 * Shows a paged product list that is either limited to one kuwei value, with guan_name as the
 * screen title, or left unfiltered under a fixed title. Both values come from the intent, or from
 * the saved bundle on recreation, and are saved again in onSaveInstanceState. The list view and
 * the title view are inherited fields and are not looked up here. initData starts at page 1 with
 * 10 rows, and pull-down refresh and pull-up loading both call getProductList, which merges
 * replies into products behind one adapter.
 */
package com.calvotec.shzw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;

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

public class G03_GoodsListActivity extends BaseActivity implements
        XListView.IXListViewListener {

    private G01_ProductListAdapter adapter;
    private ArrayList<Product> products;
    private Filter filter;
    private Pagination pagination;
    private String kuwei;
    private String guan_name;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("kuwei", kuwei);
        outState.putString("guan_name", guan_name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getInstanceState(Intent intent, Bundle savedInstanceState) {
        // Only kuwei is ever set on this filter, and only when it is non-empty.
        filter = new Filter();
        if (null == savedInstanceState) {
            kuwei = intent.getStringExtra("kuwei");
            guan_name = intent.getStringExtra("guan_name");
        } else {
            kuwei = savedInstanceState.getString("kuwei");
            guan_name = savedInstanceState.getString("guan_name");
        }
        // An empty or null kuwei counts as no filter: the title falls back to the fixed text and
        // filter.kuwei stays unset.
        if (!TextUtils.isEmpty(kuwei)) {
            title.setText(guan_name);
            filter.kuwei = kuwei;
        } else {
            title.setText("明星产品");
        }
    }

    @Override
    protected void initView() {
        // Pull-up loading stays off until a reply reports more pages; the 0 passed with the
        // listener is the id handed to onRefresh and onLoadMore, which ignore it.
        xlistView.setPullLoadEnable(false);
        xlistView.setPullRefreshEnable(true);
        xlistView.setRefreshTime();
        xlistView.setXListViewListener(this, 0);
    }

    @Override
    protected void initData() {
        products = new ArrayList<Product>();
        pagination = new Pagination();
        pagination.page = 1;
        pagination.count = 10;
        getProductList(filter, pagination);
    }

    /**
     * A page 1 reply replaces the rows in products and each later page is added after them, so a
     * failed refresh leaves the rows shown.
     */
    private void getProductList(Filter filter, Pagination pagination) {
        final MyProgressDialog pd = new MyProgressDialog(this, getResources()
                .getString(R.string.hold_on));
        pd.show();
        // If toJson throws, the trace is printed and the request still goes out with the keys
        // added so far.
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
                        // The dialog and both list spinners are stopped on every reply before the
                        // result is checked.
                        pd.dismiss();
                        xlistView.stopLoadMore();
                        xlistView.stopRefresh();
                        // On a rejected response the list does not change.
                        if (ErrorHandling.handing(productListBean,
                                G03_GoodsListActivity.this)) {
                            // Example: with 10 rows held, a load-more sends page 2 and its rows
                            // are appended, for up to 20; a refresh sends page 1 and the held rows
                            // are cleared first.
                            if (pagination.page == 1) {
                                products.clear();
                            }
                            products.addAll(productListBean.data);
                            xlistView.setRefreshTime();
                            // The adapter is made on the first accepted reply; after that only
                            // notifyDataSetChanged is called.
                            if (adapter == null) {
                                adapter = new G01_ProductListAdapter(G03_GoodsListActivity.this,
                                        products);
                                xlistView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            // A more of 0 turns pull-up loading off; any other value turns it on.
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
                        // The row count held now is passed to Pagination.backTo, and the rows are
                        // kept.
                        pagination.backTo(products.size());
                        ToastView toast = new ToastView(G03_GoodsListActivity.this,
                                "网络错误，请检查网络后重试");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
    }


    @Override
    public void onRefresh(int id) {
        // Pull-down refresh restarts at page 1 with the same kuwei filter.
        pagination.page = 1;
        getProductList(filter, pagination);
    }

    /**
     * Raises the page before fetching; the rows that come back are added after those already held,
     * and a failure sets the page back.
     */
    @Override
    public void onLoadMore(int id) {
        pagination.page++;
        getProductList(filter, pagination);
    }

}
