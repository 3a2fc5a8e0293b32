/*
 * Shows the signed-in user's name and four order counts in a header that sits over an empty
 * pull-to-refresh list, and sends taps to the login, order-list or address screens. The `uid`
 * string from the "userInfo" preferences drives every branch: when it is empty the user counts as
 * logged out, and both taps and pulls open the login screen. When it is set, `getUserInfo` runs on
 * view creation, on resume and on each pull, and its callback fills the header through
 * `setUserInfo`. Logout blanks `uid` and `sid` in the preferences and in `Session`, then resets
 * the header to the login prompt.
 */
package com.calvotec.shzw.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.personal.frame.util.ErrorHandling;
import com.personal.frame.util.HttpApiUtil;
import com.personal.frame.view.MyProgressDialog;
import com.personal.frame.view.ToastView;
import com.personal.frame.view.XListView;
import com.calvotec.shzw.R;
import com.calvotec.shzw.activity.F01_LoginActivity;
import com.calvotec.shzw.activity.I01_OrderListActivity;
import com.calvotec.shzw.activity.J02_AddressListActivity;
import com.calvotec.shzw.model.Session;
import com.calvotec.shzw.model.UserBean;
import com.calvotec.shzw.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Serves as its own pull listener and click listener, so every header tile and the logout text
 * route through `onClick` and `onRefresh`.
 */
public class E01_ProfileFragment extends BaseFragment implements XListView.IXListViewListener, View.OnClickListener {
    { UmengPageName = "ProfileFragment"; }
    private View view;
    private XListView xlistView;
    private View headView;
    private LinearLayout e01_profile_login;
    private TextView tv_logout;
    /**
     * The four order tiles, mapped in `onClick` to `order_type` 0, 1, 2 and 3 in the order
     * declared here.
     */
    private RelativeLayout e01_profile_dfk, e01_profile_dfh, e01_profile_dsh, e01_profile_dpj;
    private LinearLayout e01_address, e01_profile_layout;
    /**
     * Assigned only from a successful reply; `setUserInfo` dereferences it without a null check,
     * so it must run after that assignment.
     */
    private UserInfo user;
    private SharedPreferences shared;
    /**
     * Kept as a field so logout can write through the same editor created in `initView`.
     */
    private SharedPreferences.Editor editor;
    /**
     * Cached copy of the stored uid, where an empty string means logged out; it is re-read in
     * `initView` and `onResume` and set to empty on logout.
     */
    private String uid;
    private TextView e01_profile_user, e01_profile_num1, e01_profile_num2, e01_profile_num3, e01_profile_num4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.e01_profile, null);
        initView();
        return view;
    }

    private void initView() {
        shared = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        editor = shared.edit();
        headView = LayoutInflater.from(getActivity()).inflate(R.layout.e01_profile_head, null);
        e01_profile_login = (LinearLayout) headView.findViewById(R.id.e01_profile_login);
        e01_profile_user = (TextView) headView.findViewById(R.id.e01_profile_user);
        e01_profile_num1 = (TextView) headView.findViewById(R.id.e01_profile_num1);
        e01_profile_num2 = (TextView) headView.findViewById(R.id.e01_profile_num2);
        e01_profile_num3 = (TextView) headView.findViewById(R.id.e01_profile_num3);
        e01_profile_num4 = (TextView) headView.findViewById(R.id.e01_profile_num4);
        e01_profile_dfk = (RelativeLayout) headView.findViewById(R.id.e01_profile_dfk);
        e01_profile_dfh = (RelativeLayout) headView.findViewById(R.id.e01_profile_dfh);
        e01_profile_dsh = (RelativeLayout) headView.findViewById(R.id.e01_profile_dsh);
        e01_profile_dpj = (RelativeLayout) headView.findViewById(R.id.e01_profile_dpj);
        e01_address = (LinearLayout) headView.findViewById(R.id.e01_address);
        // The header is attached before `setAdapter`, as `ListView` requires on older Android
        // releases. The null adapter leaves the header as the list's only content.
        xlistView = (XListView) view.findViewById(R.id.profile_list);
        tv_logout = (TextView) view.findViewById(R.id.tv_logout);
        xlistView.addHeaderView(headView);
        // Pull-up loading is disabled, which is why `onLoadMore` can stay empty.
        xlistView.setPullLoadEnable(false);
        xlistView.setRefreshTime();
        xlistView.setXListViewListener(this, 1);
        xlistView.setAdapter(null);
        // The empty default makes a missing key read the same as a logged-out state.
        uid = shared.getString("uid", "");
        if ("".equals(uid)) {
            e01_profile_user.setText("点击此处登录");
            tv_logout.setVisibility(View.GONE);
        } else {
            tv_logout.setVisibility(View.VISIBLE);
            getUserInfo();
        }

        e01_profile_login.setOnClickListener(this);
        e01_profile_dfk.setOnClickListener(this);
        e01_profile_dfh.setOnClickListener(this);
        e01_profile_dsh.setOnClickListener(this);
        e01_profile_dpj.setOnClickListener(this);
        e01_address.setOnClickListener(this);
        tv_logout.setOnClickListener(this);
    }

    /**
     * Each count arrives as a string and is compared with "0". For example, `await_pay` "3" shows
     * badge one with the text "3", while "0" hides it. A null count or a null `order_num` would
     * throw here.
     */
    public void setUserInfo() {
        e01_profile_user.setText(user.name);
        if (!user.order_num.await_pay.equals("0")) {
            e01_profile_num1.setVisibility(View.VISIBLE);
            e01_profile_num1.setText(user.order_num.await_pay);
        } else {
            e01_profile_num1.setVisibility(View.GONE);
        }
        if (!user.order_num.await_ship.equals("0")) {
            e01_profile_num2.setVisibility(View.VISIBLE);
            e01_profile_num2.setText(user.order_num.await_ship);
        } else {
            e01_profile_num2.setVisibility(View.GONE);
        }
        if (!user.order_num.shipped.equals("0")) {
            e01_profile_num3.setVisibility(View.VISIBLE);
            e01_profile_num3.setText(user.order_num.shipped);
        } else {
            e01_profile_num3.setVisibility(View.GONE);
        }
        if (!user.order_num.finished.equals("0")) {
            e01_profile_num4.setVisibility(View.VISIBLE);
            e01_profile_num4.setText(user.order_num.finished);
        } else {
            e01_profile_num4.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh(int id) {
        // Logged out, no request is sent, so the spinner is stopped at once and the login screen
        // opens instead.
        if ("".equals(uid)) {
            xlistView.stopRefresh();
            xlistView.setRefreshTime();
            Intent intent = new Intent(getActivity(), F01_LoginActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
        } else {
            getUserInfo();
        }

    }

    @Override
    public void onLoadMore(int id) {
    }

    @Override
    public void onClick(View v) {
        // While logged out, any tapped view, including an order tile, leads only to the login
        // screen.
        if ("".equals(uid)) {
            Intent intent = new Intent(getActivity(), F01_LoginActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
        } else {
            Intent intent;
            switch (v.getId()) {
                case R.id.tv_logout:
                    // Clearing the cached field makes the next tap take the logged-out branch
                    // above.
                    uid = "";
                    // Dropping the shared instance first means the following `getInstance` calls
                    // work on a new session, whose `uid` and `sid` are then blanked.
                    Session.instance = null;
                    editor.putString("uid", "");
                    editor.putString("sid", "");
                    Session.getInstance(getActivity()).uid = "";
                    Session.getInstance(getActivity()).sid = "";
                    // The puts take effect only after `commit`, so the stored values are cleared
                    // here and `onResume` will read an empty uid.
                    editor.commit();
                    // The badges and name are reset by hand because no request runs on logout to
                    // refresh the header.
                    e01_profile_num1.setVisibility(View.GONE);
                    e01_profile_num2.setVisibility(View.GONE);
                    e01_profile_num3.setVisibility(View.GONE);
                    e01_profile_num4.setVisibility(View.GONE);
                    e01_profile_user.setText("点击此处登录");
                    tv_logout.setVisibility(View.GONE);
                    break;
                case R.id.e01_profile_dfk:
                    intent = new Intent(getActivity(), I01_OrderListActivity.class);
                    // `order_type` selects which list `I01_OrderListActivity` opens: 0 here, then
                    // 1, 2 and 3 for the next three tiles.
                    intent.putExtra("order_type", 0);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    break;
                case R.id.e01_profile_dfh:
                    intent = new Intent(getActivity(), I01_OrderListActivity.class);
                    intent.putExtra("order_type", 1);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    break;
                case R.id.e01_profile_dsh:
                    intent = new Intent(getActivity(), I01_OrderListActivity.class);
                    intent.putExtra("order_type", 2);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    break;
                case R.id.e01_profile_dpj:
                    intent = new Intent(getActivity(), I01_OrderListActivity.class);
                    intent.putExtra("order_type", 3);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    break;
                case R.id.e01_address:
                    intent = new Intent(getActivity(), J02_AddressListActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        // The value is re-read on every resume so a login finished in another activity is picked
        // up when this screen returns.
        uid = shared.getString("uid", "");
        if (!uid.equals("")) {
            // On first display this runs in addition to the call from `initView`, so the request
            // can be sent twice.
            getUserInfo();
        }

        super.onResume();
    }

    public void getUserInfo() {
        // A new dialog is made per call, and both callbacks dismiss it.
        final MyProgressDialog pd = new MyProgressDialog(getActivity(), getActivity().getResources().getString(R.string.hold_on));
        pd.show();
        JSONObject jsonObject = new JSONObject();
        try {
            // The session goes under the "session" key. If `toJson` throws, the exception is
            // swallowed and the body sent is "{}".
            jsonObject.put("session", Session.getInstance(getActivity()).toJson());
        } catch (JSONException e) {
        }
        // Retrofit 1 delivers these callbacks on the main thread, so they touch views directly.
        HttpApiUtil.getHttpService().getUserInfo(jsonObject.toString(), new Callback<UserBean>() {
            @Override
            public void success(UserBean myResultBean, Response response) {
                // The user may have left the screen before the reply came.
                if (getActivity() == null) return;
                pd.dismiss();
                // Error handling runs first; a refused reply carries no user, so the header is
                // left as it was.
                boolean succeed = ErrorHandling.handing(myResultBean, getActivity());
                // The refresh header is stopped whatever the outcome of error handling, so the
                // pull never stays spinning after a reply.
                xlistView.stopRefresh();
                xlistView.setRefreshTime();
                // The header is only updated on success; failure leaves the last shown counts in
                // place.
                if (!succeed) return;
                user = myResultBean.data;
                // The logout text is shown again here, because the fetch can follow a login made
                // elsewhere while it was hidden.
                tv_logout.setVisibility(View.VISIBLE);
                setUserInfo();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (getActivity() == null) return;
                pd.dismiss();
                // The failure path stops the spinner but, unlike success, leaves the last refresh
                // time as it was.
                xlistView.stopRefresh();
                // The toast is centred, and the header keeps whatever it last showed.
                ToastView toast = new ToastView(getActivity(), "网络错误，请检查网络后重试");
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

}
