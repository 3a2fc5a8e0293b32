/*
 * Loads one saved delivery address, lets the user edit it, and sends the changes back to the
 * server. getAddressInfo fetches the record for address_id, and setAddressInfo copies it into the
 * form and into the four region id fields. Tapping the area row opens J03_RegionPickActivity, and
 * onActivityResult uses its result to replace those ids and the region text. Saving checks the
 * fields in order and, when every check passes, updateAddress posts the new record and closes the
 * screen on success.
 */
package com.calvotec.shzw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.personal.frame.activity.BaseActivity;
import com.personal.frame.util.ErrorHandling;
import com.personal.frame.util.HttpApiUtil;
import com.personal.frame.view.MyProgressDialog;
import com.personal.frame.view.ToastView;
import com.calvotec.shzw.R;
import com.calvotec.shzw.model.Address;
import com.calvotec.shzw.model.AddressInfoBean;
import com.calvotec.shzw.model.BaseBean;
import com.calvotec.shzw.model.Session;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 编辑地址
 */
public class J04_EditAddressActivity extends BaseActivity {

    /**
     * Request code for the region picker; onActivityResult applies only results that carry it.
     */
    private static final int REQUEST_REGION_PICK = 1;
    private TextView change;// 保存按钮
    private EditText name;// 收货人姓名
    private EditText tel;// 收货人号码
    private EditText email;// 电子邮箱地址
    private EditText zipCode;// 邮政编码
    private LinearLayout area;// 配送地区
    private TextView address;// 显示地址
    private EditText detail;// 地址详情
    private View view;// 头部
    /**
     * Taken from the launching intent or the saved bundle. The same id selects the record fetched
     * on open and the record updated on save.
     */
    private String address_id;// 地址id
    /**
     * The record from the last accepted fetch; setAddressInfo reads from it.
     */
    private Address data;
    /**
     * The region ids sent with the update. They are filled from the fetched record and then
     * replaced by any region pick, and they stay null until one of these happens, which is what
     * the save check tests for.
     */
    private String country_id;
    private String province_id;
    private String city_id;
    private String county_id;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the id is saved here; the form's contents are not written to the bundle.
        outState.putString("address_id", address_id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void getInstanceState(Intent intent, Bundle savedInstanceState) {
        // A fresh start reads the id from the launching intent and a recreated one from the saved
        // bundle.
        if (savedInstanceState == null) {
            address_id = intent.getStringExtra("address_id");
        } else {
            address_id = savedInstanceState.getString("address_id");
        }
    }

    @Override
    protected void initView() {
        // title and xlistView come from the base class. The edit form is added as the list's
        // header view rather than set as the content view.
        title.setText("修改地址");
        change=(TextView) findViewById(R.id.right_btn);
        change.setVisibility(View.VISIBLE);

        view = LayoutInflater.from(J04_EditAddressActivity.this).inflate(R.layout.j04_edit_address_cell, null);
        xlistView.addHeaderView(view);
        name = (EditText) view.findViewById(R.id.address_manage2_name);
        tel = (EditText) view.findViewById(R.id.address_manage2_telNum);
        email = (EditText) view.findViewById(R.id.address_manage2_email);
        zipCode = (EditText) view.findViewById(R.id.address_manage2_zipCode);
        area = (LinearLayout) view.findViewById(R.id.address_manage2_area);
        address = (TextView) view.findViewById(R.id.address_manage2_address);
        detail = (EditText) view.findViewById(R.id.address_manage2_detail);

        // Both taps go to onClick: the area row opens the region picker and the right button
        // saves.
        area.setOnClickListener(this);
        change.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The fetch uses address_id, so the id must already have been read from the intent or the
        // bundle.
        getAddressInfo(address_id);
    }

    /**
     * 设为默认地址
     *
     * @param address_id
     */
    public void setAddressDefault(String address_id) {
        final MyProgressDialog pd = new MyProgressDialog(J04_EditAddressActivity.this, this.getResources().getString(R.string.hold_on));
        pd.show();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("address_id", address_id);
            jsonObject.put("session", Session.getInstance(J04_EditAddressActivity.this).toJson());
        } catch (JSONException e) {
        }
        HttpApiUtil.getHttpService().setAddressDefault(jsonObject.toString(), new retrofit.Callback<BaseBean>() {
            @Override
            public void success(BaseBean baseBean, Response response) {
                pd.dismiss();
                if (!ErrorHandling.handing(baseBean, J04_EditAddressActivity.this)) {
                    finish();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                pd.dismiss();

                ToastView toast=new ToastView(J04_EditAddressActivity.this,"网络错误，请检查网络后重试");
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
            }
        });
    }

    /**
     * 获取地址详情
     * @param address_id
     */
    private void getAddressInfo(String address_id) {
        // Posts the id with the session. The form is filled only when ErrorHandling.handing
        // accepts the reply; after a network failure the form stays empty and a toast asks the
        // user to retry.
        final MyProgressDialog pd = new MyProgressDialog(J04_EditAddressActivity.this, this.getResources().getString(R.string.hold_on));
        pd.show();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("address_id", address_id);
            jsonObject.put("session", Session.getInstance(J04_EditAddressActivity.this).toJson());
        } catch (JSONException e) {
        }
        HttpApiUtil.getHttpService().getAddressInfo(jsonObject.toString(), new retrofit.Callback<AddressInfoBean>() {
            @Override
            public void success(AddressInfoBean addressInfoBean, Response response) {
                pd.dismiss();

                if (ErrorHandling.handing(addressInfoBean, J04_EditAddressActivity.this)) {
                    data = addressInfoBean.data;
                    setAddressInfo();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                pd.dismiss();

                ToastView toast=new ToastView(J04_EditAddressActivity.this,"网络错误，请检查网络后重试");
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
            }
        });
    }

    /**
     * 设置地址详情
     */
    public void setAddressInfo() {
        name.setText(data.consignee);
        tel.setText(data.tel);
        email.setText(data.email);
        zipCode.setText(data.zipcode);
        detail.setText(data.address);

        // The region line shows province, city and district separated by single spaces. The
        // country name is not shown, but its id is kept.
        StringBuffer sbf = new StringBuffer();
        sbf.append(data.province_name + " ");
        sbf.append(data.city_name + " ");
        sbf.append(data.district_name);
        address.setText(sbf.toString());

        country_id=data.country;
        province_id=data.province;
        city_id=data.city;
        county_id=data.district;

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 保存按钮
            case R.id.right_btn:
                // Checks run in a fixed order and stop at the first failure, which shows a toast
                // and focuses that field: name, phone, email, detail, then the region ids.
                String consignee = name.getText().toString();
                String telNum = tel.getText().toString();
                String mail = email.getText().toString();
                String zipcode = zipCode.getText().toString();
                String address = detail.getText().toString();
                if ("".equals(consignee)) {
                    ToastView toast=new ToastView(J04_EditAddressActivity.this,"请填写姓名");
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                    name.requestFocus();
                } else if ("".equals(telNum)) {
                    ToastView toast=new ToastView(J04_EditAddressActivity.this,"请填写电话号码");
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                    tel.requestFocus();
                } else if (!"".equals(mail)&&!isEmail(mail)) {
                    ToastView toast=new ToastView(J04_EditAddressActivity.this,"请填写正确的邮箱地址");
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                    email.requestFocus();
                } else if ("".equals(address)) {
                    ToastView toast=new ToastView(J04_EditAddressActivity.this,"请填写详细地址");
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                    detail.requestFocus();
                } else if(country_id==null||province_id==null||city_id==null||county_id==null){
                    ToastView toast=new ToastView(J04_EditAddressActivity.this,"请确认地址信息是否完整");
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
					Intent intent=new Intent(J04_EditAddressActivity.this,J03_RegionPickActivity.class);
                    startActivityForResult(intent,REQUEST_REGION_PICK);
                    overridePendingTransition(R.anim.my_scale_action, R.anim.my_alpha_action);
                }else{
                    // The mobile field is always sent empty; the phone number goes in tel.
                    updateAddress(address_id, consignee, telNum, mail, "", zipcode, address, country_id, province_id, city_id, county_id);
                }
                break;
            // 地区按钮
            case R.id.address_manage2_area:
                Intent intent = new Intent(J04_EditAddressActivity.this, J03_RegionPickActivity.class);
                startActivityForResult(intent, REQUEST_REGION_PICK);
                overridePendingTransition(R.anim.my_scale_action, R.anim.my_alpha_action);
                break;
        }
    }

    /**
     * 修改收货地址
     *
     * @param id
     * @param consignee
     * @param tel
     * @param email
     * @param mobile
     * @param zipcode
     * @param address
     * @param country
     * @param province
     * @param city
     * @param district
     */
    private void updateAddress(String id, String consignee, String tel, String email, String mobile, String zipcode,
                               String address, String country, String province, String city, String district) {
        final MyProgressDialog pd = new MyProgressDialog(J04_EditAddressActivity.this, this.getResources().getString(R.string.hold_on));
        pd.show();

        // The edited fields are sent as a nested address object next to address_id and session,
        // not as top-level keys.
        Address add = new Address();
        add.consignee = consignee;
        add.tel = tel;
        add.email = email;
        add.mobile = mobile;
        add.zipcode = zipcode;
        add.address = address;
        add.country = country;
        add.province = province;
        add.city = city;
        add.district = district;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("address", add.toJson());
            jsonObject.put("address_id", id);
            jsonObject.put("session", Session.getInstance(J04_EditAddressActivity.this).toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpApiUtil.getHttpService().updateAddres(jsonObject.toString(), new retrofit.Callback<BaseBean>() {
            @Override
            public void success(BaseBean baseBean, Response response) {
                pd.dismiss();

                // The toast is built on the application context rather than on the activity, which
                // closes on the next line.
                if (ErrorHandling.handing(baseBean, J04_EditAddressActivity.this)) {
                    ToastView toast=new ToastView(J04_EditAddressActivity.this.getApplicationContext(),"操作成功");
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                    finish();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                pd.dismiss();

                ToastView toast=new ToastView(J04_EditAddressActivity.this,"网络错误，请检查网络后重试");
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any intent returned for this request code is applied, whatever the result code; the
        // picker sets one only when it finishes with RESULT_OK. Its ids overwrite the loaded ones,
        // and its names rebuild the region line in the same province, city, district order.
        if (requestCode == REQUEST_REGION_PICK && data != null) {
            country_id = data.getStringExtra("country_id");
            province_id = data.getStringExtra("province_id");
            city_id = data.getStringExtra("city_id");
            county_id = data.getStringExtra("county_id");
            StringBuffer sbf = new StringBuffer();
            sbf.append(data.getStringExtra("province_name") + " ");
            sbf.append(data.getStringExtra("city_name") + " ");
            sbf.append(data.getStringExtra("county_name"));
            address.setText(sbf.toString());
        }
    }

    /**
     * matches() requires the whole string to fit the pattern: letters, digits or ._%+- before the
     * @, then a domain of letters, digits, dots or hyphens, a dot, and an ending of 2 to 4
     * letters. An ending of five letters fails, and so does any string containing a space.
     */
    private boolean isEmail(String email) {
        String str = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(email);
        return m.matches();
    }
}
