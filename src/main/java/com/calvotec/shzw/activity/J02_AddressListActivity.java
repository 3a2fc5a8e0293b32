/*
 * Shows the signed-in user's saved delivery addresses and lets the user delete one, make one the
 * default, or open the new-address screen. getAddressList posts the session and, on an accepted
 * reply, replaces data and calls setAddress, which builds a fresh J02_AddressListAdapter over it.
 * The adapter is given messageHandler, whose messages lead to setAddressDefault or deleteAddress,
 * and each of those reloads the list after success. Because onResume also calls getAddressList,
 * the list is fetched again every time the screen comes back to the front, including after a new
 * address is added.
 */
package com.calvotec.shzw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.personal.frame.activity.BaseActivity;
import com.personal.frame.util.ErrorHandling;
import com.personal.frame.util.HttpApiUtil;
import com.personal.frame.view.MyProgressDialog;
import com.personal.frame.view.ToastView;
import com.personal.frame.view.XListView;
import com.calvotec.shzw.R;
import com.calvotec.shzw.adapter.J02_AddressListAdapter;
import com.calvotec.shzw.model.Address;
import com.calvotec.shzw.model.AddressListBean;
import com.calvotec.shzw.model.BaseBean;
import com.calvotec.shzw.model.Session;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 地址列表界面
 */
public class J02_AddressListActivity extends BaseActivity {
    /**
     * 上一级传过来的参数
     */
    public int flag;
    private ImageView back;// 返回按钮
    private TextView add;// 添加地址按钮
    private XListView listView;// 列表控件
    /**
     * 列表适配器
     */
    private J02_AddressListAdapter addressManageAdapter;
    /**
     * 列表数据
     */
    public ArrayList<Address> data;
    /**
     * 用于接收子控件传过来的消息
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what picks the action: 1 makes the address the default and 2 deletes it. arg1
            // carries the address id as an int and is turned into the string the request needs, so
            // 12 becomes "12". Any other what value is ignored.
            switch (msg.what) {
                case 1:
                    setAddressDefault(msg.arg1 + "");
                    break;
                case 2:
                    deleteAddress(msg.arg1 + "");
                    break;
            }
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only flag is kept across recreation; the list itself is fetched again in onResume.
        outState.putInt("flag", flag);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getInstanceState(Intent intent, Bundle savedInstanceState) {
        // A fresh start reads flag from the launching intent and a recreated one from the saved
        // bundle; both give 0 when the key is missing, and only 1 changes what setting a default
        // does.
        if (savedInstanceState == null) {
            flag = intent.getIntExtra("flag", 0);
        } else {
            flag = savedInstanceState.getInt("flag", 0);
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.j02_address_list);

        back = (ImageView) findViewById(R.id.img_back);
        add = (TextView) findViewById(R.id.address_manage_add);
        listView = (XListView) findViewById(R.id.address_manage_list);
        // Pull-to-refresh and load-more are both off, because the whole list comes back in one
        // request.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);

        add.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Starts empty so data is not null before the first reply; getAddressList later replaces
        // the reference rather than filling this list.
        data = new ArrayList<>();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.address_manage_add:
                Intent intent =new Intent(J02_AddressListActivity.this, J01_NewAddressActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Called after each accepted load. An empty list hides the view and shows a hint toast;
     * otherwise a new adapter is made each time and given flag and messageHandler, so rows can
     * send set-default and delete messages back.
     */
    public void setAddress() {
        if (data.size() == 0) {
            listView.setVisibility(View.GONE);
            ToastView toast=new ToastView(J02_AddressListActivity.this,"您还没有添加收货地址");
            toast.setGravity(Gravity.CENTER,0,0);
            toast.show();
        } else {
            listView.setVisibility(View.VISIBLE);
            addressManageAdapter = new J02_AddressListAdapter(J02_AddressListActivity.this, data,flag,messageHandler);
            listView.setAdapter(addressManageAdapter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in initData keeps the list in step with changes made on other
        // screens.
        getAddressList();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only finishes; every other key goes on to the system.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 删除地址
     * @param address_id
     */
    private void deleteAddress(String address_id) {
        // The progress dialog stays up until one of the callbacks dismisses it. After the server
        // accepts the delete, the whole list is fetched again instead of the row being removed
        // locally, so the view shows what the server holds.
        final MyProgressDialog pd = new MyProgressDialog(J02_AddressListActivity.this, this.getResources().getString(R.string.hold_on));
        pd.show();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("address_id", address_id);
            jsonObject.put("session", Session.getInstance(J02_AddressListActivity.this).toJson());
        } catch (JSONException e) {
        }
        HttpApiUtil.getHttpService().deleteAddres(jsonObject.toString(), new retrofit.Callback<BaseBean>() {
            @Override
            public void success(BaseBean baseBean, Response response) {
                pd.dismiss();

                if (ErrorHandling.handing(baseBean, J02_AddressListActivity.this)) {
                    getAddressList();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                pd.dismiss();

                ToastView toast=new ToastView(J02_AddressListActivity.this,"网络错误，请检查网络后重试");
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
            }
        });
    }

    /**
     * 设为默认地址
     * @param address_id
     */
    public void setAddressDefault(String address_id) {
        // Sends the same body as deleteAddress. After success, flag decides the next step: with 1
        // the screen returns RESULT_OK with an "ok" extra and closes; with any other value it
        // reloads the list to show the new default.
        final MyProgressDialog pd = new MyProgressDialog(J02_AddressListActivity.this, this.getResources().getString(R.string.hold_on));
        pd.show();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("address_id", address_id);
            jsonObject.put("session", Session.getInstance(J02_AddressListActivity.this).toJson());
        } catch (JSONException e) {
        }
        HttpApiUtil.getHttpService().setAddressDefault(jsonObject.toString(), new retrofit.Callback<BaseBean>() {
            @Override
            public void success(BaseBean baseBean, Response response) {
                pd.dismiss();

                if (ErrorHandling.handing(baseBean, J02_AddressListActivity.this)) {
                    if (flag == 1) {
                        Intent intent = new Intent();
                        intent.putExtra("ok", "ok");
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        getAddressList();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                pd.dismiss();

                ToastView toast=new ToastView(J02_AddressListActivity.this,"网络错误，请检查网络后重试");
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
            }
        });
    }

    /**
     * 获取地址列表
     */
    public void getAddressList() {
        // Sends only the session. The list is swapped and redrawn only when ErrorHandling.handing
        // accepts the reply; a network failure keeps the old list and shows a retry toast.
        final MyProgressDialog pd = new MyProgressDialog(J02_AddressListActivity.this, this.getResources().getString(R.string.hold_on));
        pd.show();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("session", Session.getInstance(J02_AddressListActivity.this).toJson());
        } catch (JSONException e) {
        }
        HttpApiUtil.getHttpService().getAddressList(jsonObject.toString(), new retrofit.Callback<AddressListBean>() {
            @Override
            public void success(AddressListBean addressListBean, Response response) {
                pd.dismiss();

                if (ErrorHandling.handing(addressListBean, J02_AddressListActivity.this)) {
                    data = addressListBean.data;
                    setAddress();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                pd.dismiss();

                ToastView toast=new ToastView(J02_AddressListActivity.this,"网络错误，请检查网络后重试");
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
            }
        });
    }
}
