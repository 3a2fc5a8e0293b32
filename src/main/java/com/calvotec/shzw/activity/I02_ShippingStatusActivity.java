/*
 * Shows the courier name, tracking number and tracking history of one order. The order id and
 * kuwei_name come from the launching intent, or from the saved bundle after a restart, and are
 * sent with the session in one getShippingInfo request. A progress dialog covers the request. When
 * ErrorHandling.handing accepts the reply, its payload is stored in data and setExpressInfo turns
 * it into one inflated row per tracking entry, with a placeholder when there are none. order_id
 * and kuwei_name must be set before initData sends them, and the views found in initView must
 * exist before a reply is drawn.
 */
package com.calvotec.shzw.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.personal.frame.activity.BaseActivity;
import com.personal.frame.util.ErrorHandling;
import com.personal.frame.util.HttpApiUtil;
import com.personal.frame.view.MyProgressDialog;
import com.personal.frame.view.ToastView;
import com.calvotec.shzw.R;
import com.calvotec.shzw.model.Session;
import com.calvotec.shzw.model.ShippingBean;
import com.calvotec.shzw.model.ShippingData;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 获取物流信息
 */
public class I02_ShippingStatusActivity extends BaseActivity {

    /**
     * The two request keys. onSaveInstanceState writes them under the same names that
     * getInstanceState reads back.
     */
    private String order_id;
    private String kuwei_name;

    private ImageView back;
    /**
     * Holds the last accepted response payload. It stays null until a successful reply arrives,
     * and setExpressInfo reads it without a null check.
     */
    private ShippingData data;

    private TextView name;
    private TextView order_sn;
    private LinearLayout info;
    private LinearLayout express_linear;
    private LinearLayout express_info_null;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("order_id", order_id);
        outState.putString("kuwei_name", kuwei_name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 获取当前的状态
     *
     * @param intent
     * @param savedInstanceState
     */
    @Override
    protected void getInstanceState(Intent intent, Bundle savedInstanceState) {
        // A non-null saved bundle means the activity is being recreated, so its values take
        // priority over the intent's extras.
        if (savedInstanceState == null) {
            order_id = intent.getStringExtra("order_id");
            kuwei_name = intent.getStringExtra("kuwei_name");
        } else {
            order_id = savedInstanceState.getString("order_id");
            kuwei_name = savedInstanceState.getString("kuwei_name");
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.i02_shipping_status_list);

        back = (ImageView) findViewById(R.id.img_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        name = (TextView) findViewById(R.id.express_name);
        order_sn = (TextView) findViewById(R.id.express_orderNum);
        info = (LinearLayout) findViewById(R.id.express_info);
        express_linear = (LinearLayout) findViewById(R.id.express_linear);
        express_info_null = (LinearLayout) findViewById(R.id.express_info_null);
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        orderExpress(order_id,kuwei_name);
    }

    /**
     * 获取订单物流信息
     */
    private void orderExpress(String order_id, String kuwei_name) {

        JSONObject jsonObject = new JSONObject();

        // If a put throws, the trace is printed and the request is still sent with only the keys
        // added before the failure.
        try {
            jsonObject.put("session", Session.getInstance(this).toJson());
            jsonObject.put("order_id", order_id);
            jsonObject.put("kuwei_name", kuwei_name);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both callbacks dismiss this dialog, so it closes whether the call succeeds or fails.
        final MyProgressDialog pd = new MyProgressDialog(this, getResources().getString(R.string.hold_on));
        pd.show();

        HttpApiUtil.getHttpService().getShippingInfo(jsonObject.toString(), new Callback<ShippingBean>() {
            @Override
            public void success(ShippingBean shippingBean, Response response) {

                pd.dismiss();

                // The payload is stored and drawn only when handing returns true. Otherwise the
                // screen keeps what it showed before.
                if (ErrorHandling.handing(shippingBean, I02_ShippingStatusActivity.this)) {
                    data = shippingBean.data;
                    setExpressInfo();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                pd.dismiss();
                // A transport failure leaves the views unchanged and only shows this centred
                // toast.
                ToastView toast = new ToastView(I02_ShippingStatusActivity.this, "网络错误，请检查网络后重试");
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * 设置快递信息
     */
    public void setExpressInfo(){
        order_sn.setText("快递单号："+data.shipping_sn);
        name.setText(data.shipping_name);
        // A null list and an empty list end the same way: the entry container is hidden and the
        // empty placeholder is shown.
        if(data.json_data == null){
            info.setVisibility(View.GONE);
            express_info_null.setVisibility(View.VISIBLE);
        }else{
            if(data.json_data.size()>0){
                // Clearing old rows first keeps a repeated call from stacking a second copy of the
                // history.
                info.removeAllViews();
                info.setVisibility(View.VISIBLE);
                express_info_null.setVisibility(View.GONE);
                // Each entry gets its own inflated cell, added to info in list order. For example,
                // with three entries, row 0 gets the active icon, the top background and red text,
                // rows 1 and 2 are grey, and only row 2 shows bg2.
                for(int i=0;i<data.json_data.size();i++){
                    View view = LayoutInflater.from(this).inflate(R.layout.i02_shipping_status_cell, null);
                    ImageView icon = (ImageView) view.findViewById(R.id.express_item_time_icon);
                    TextView text = (TextView) view.findViewById(R.id.express_item_text);
                    TextView time = (TextView) view.findViewById(R.id.express_item_time);
                    ImageView bg = (ImageView) view.findViewById(R.id.express_item_bg);
                    ImageView bg2 = (ImageView) view.findViewById(R.id.express_item_bg2);
                    info.addView(view);
                    text.setText(data.json_data.get(i).context);
                    time.setText(data.json_data.get(i).time);
                    // With a single entry, i is both 0 and the last index, so that row shows both
                    // bg and bg2.
                    if(i == 0){
                        icon.setImageResource(R.drawable.trade_info_stream_logistics_time_active_icon);
                        bg.setVisibility(View.VISIBLE);
                        text.setTextColor(Color.RED);
                        time.setTextColor(Color.RED);
                    }else{
                        icon.setImageResource(R.drawable.trade_info_stream_logistics_time_icon);
                        bg.setVisibility(View.GONE);
                        text.setTextColor(Color.parseColor("#666666"));
                        time.setTextColor(Color.parseColor("#666666"));
                    }
                    if(i == data.json_data.size()-1){
                        bg2.setVisibility(View.VISIBLE);
                    }else{
                        bg2.setVisibility(View.GONE);
                    }
                }
            }else{
                info.setVisibility(View.GONE);
                express_info_null.setVisibility(View.VISIBLE);
            }
        }
    }
}
