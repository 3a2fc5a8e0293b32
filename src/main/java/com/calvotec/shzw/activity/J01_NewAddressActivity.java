/*
 * Collects a new delivery address in a form inflated as a header of the inherited xlistView and
 * posts it with addAddress. Tapping the area row opens J03_RegionPickActivity with request code 1.
 * Its result fills four region ids and the region label. The right title-bar button checks the
 * fields in a fixed order, stopping at the first failure with a toast and focus on that field.
 * When every check passes, addAddress packs the values into an Address, sends it with the session
 * and, on an accepted reply, closes the screen, returning RESULT_OK when flag is 1. flag and the
 * region ids survive recreation through the saved bundle.
 */
package com.calvotec.shzw.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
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
import com.calvotec.shzw.model.BaseBean;
import com.calvotec.shzw.model.Session;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 详细地址页面
 */
public class J01_NewAddressActivity extends BaseActivity {

    /**
     * The header form, saved and restored by hand because the list does not keep header state.
     */
    private View view;

    private EditText name;
    private EditText tel;
    private EditText email;
    private EditText zipCode;
    private EditText detail;          // 详细地址

    private LinearLayout area;
    private TextView address; // 地区
    /**
     * The four region ids stay null until a region pick returns or a saved bundle restores them.
     * Submitting requires all four.
     */
    private String country_id;
    private String province_id;
    private String city_id;
    private String county_id;
    private TextView add;                //添加按钮

    /**
     * flag is 1 when the caller wants a RESULT_OK reply. It defaults to 0 when the intent has no
     * extra.
     */
    private int flag;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("flag", flag);
        // The picked region ids are saved so a completed pick survives recreation.
        outState.putString("country_id", country_id);
        outState.putString("province_id", province_id);
        outState.putString("city_id", city_id);
        outState.putString("county_id", county_id);
        // The form is a list header, which the list leaves out of the views it saves.
        SparseArray<Parcelable> form = new SparseArray<Parcelable>();
        view.saveHierarchyState(form);
        outState.putSparseParcelableArray("form", form);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // view is assigned only in initView, so super.onCreate must already have called it for
            // this restore to work.
            view.restoreHierarchyState(savedInstanceState.getSparseParcelableArray("form"));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both startActivityForResult calls use request code 1. data is null when the picker
        // closes without setting a result, and then nothing changes.
        if (requestCode == 1 && data != null) {
            country_id = data.getStringExtra("country_id");
            province_id = data.getStringExtra("province_id");
            city_id = data.getStringExtra("city_id");
            county_id = data.getStringExtra("county_id");

            // Joins the four names with single spaces. For example, the names A, B, C and D give
            // "A B C D". A missing name extra is appended as the text null.
            StringBuffer sbf = new StringBuffer();
            sbf.append(data.getStringExtra("country_name") + " ");
            sbf.append(data.getStringExtra("province_name") + " ");
            sbf.append(data.getStringExtra("city_name") + " ");
            sbf.append(data.getStringExtra("county_name"));

            address.setText(sbf.toString());
        }
    }

    @Override
    protected void getInstanceState(Intent intent, Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // On a fresh start only flag comes from the intent, and the region ids stay null.
            flag = intent.getIntExtra("flag", 0);
        } else {
            flag = savedInstanceState.getInt("flag", 0);
            country_id = savedInstanceState.getString("country_id");
            province_id = savedInstanceState.getString("province_id");
            city_id = savedInstanceState.getString("city_id");
            county_id = savedInstanceState.getString("county_id");
        }
    }

    @Override
    protected void initView() {
        title.setText("添加地址");

        view = LayoutInflater.from(this).inflate(
                R.layout.j01_new_address, null);
        xlistView.addHeaderView(view);

        // right_btn is looked up in the activity's layout, not in the header form, and is made
        // visible for this screen.
        add = (TextView) findViewById(R.id.right_btn);
        add.setVisibility(View.VISIBLE);

        name = (EditText) view.findViewById(R.id.add_address_name);
        tel = (EditText) view.findViewById(R.id.add_address_telNum);
        email = (EditText) view.findViewById(R.id.add_address_email);
        zipCode = (EditText) view.findViewById(R.id.add_address_zipCode);
        area = (LinearLayout) view.findViewById(R.id.add_address_area);
        address = (TextView) view.findViewById(R.id.add_address_address);
        detail = (EditText) view.findViewById(R.id.add_address_detail);

        // Both listeners are this activity, so onClick tells the two apart by view id.
        area.setOnClickListener(this);
        add.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_address_area:// 地区
                Intent intent = new Intent(this, J03_RegionPickActivity.class);
                startActivityForResult(intent, 1); //进入地址省市区选择编辑页面
                break;
            case R.id.right_btn:
                String consignee = name.getText().toString();
                String telNum = tel.getText().toString();
                String mail = email.getText().toString();
                String zipcode = zipCode.getText().toString();
                // This local shadows the address TextView field. It holds the detail text, not the
                // region label.
                String address = detail.getText().toString();

/**
 * 请填写收货人姓名
 */
                if ("".equals(consignee)) {
                    ToastView toast = new ToastView(J01_NewAddressActivity.this, "请填写姓名");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    name.requestFocus();
                    return;
                }
/**
 * 请填写收货人电话号码
 */
                if ("".equals(telNum)) {
                    ToastView toast = new ToastView(J01_NewAddressActivity.this, "请填写电话号码");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    tel.requestFocus();
                    return;
                }
/**
 * 请填写正确的邮箱地址
 */
                if (!"".equals(mail) && !isEmail(mail)) {
                    ToastView toast = new ToastView(J01_NewAddressActivity.this, "请填写正确的邮箱地址");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    email.requestFocus();
                    return;
                }
/**
 * 请填写详细地址
 */
                if ("".equals(address)) {
                    ToastView toast = new ToastView(J01_NewAddressActivity.this, "请填写详细地址");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    detail.requestFocus();
                    return;
                }
/**
 * 请填写准确的地址
 */
                if (country_id == null || province_id == null
                        || city_id == null || county_id == null) {
                    // If any of the four region ids is missing, the picker reopens with request
                    // code 1, so its result lands in onActivityResult as usual.
                    ToastView toast = new ToastView(J01_NewAddressActivity.this, "请确认地址信息是否完整");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    Intent intent2 = new Intent(this, J03_RegionPickActivity.class);
                    startActivityForResult(intent2, 1); //进入地址省市区选择编辑页面
                    overridePendingTransition(R.anim.my_scale_action,
                            R.anim.my_alpha_action);
                    return;
                }
                // mobile is always sent as an empty string. zipcode is not checked and may be
                // empty.
                addAddress(consignee, telNum, mail, "", zipcode, address,
                        country_id, province_id, city_id, county_id);
                break;
            default:
                break;
        }
    }

    /**
     * 验证邮箱格式是否正确
     *
     * @param email
     * @return
     */
    private boolean isEmail(String email) {
        String regex = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * 添加地址
     *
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
    private void addAddress(String consignee, String tel, String email,
                            String mobile, String zipcode, String address, String country,
                            String province, String city, String district) {
        final MyProgressDialog pd = new MyProgressDialog(
                J01_NewAddressActivity.this, getResources().getString(
                R.string.hold_on));
        pd.show();

        // Each argument goes to the Address field of the same name, so county_id ends up in
        // district.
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

        // A JSONException here is swallowed with no trace, and the request is still sent.
        try {
            jsonObject.put("address", add.toJson());
            jsonObject.put("session", Session
                    .getInstance(J01_NewAddressActivity.this).toJson());
        } catch (JSONException e) {

        }

        HttpApiUtil.getHttpService().addAddress(jsonObject.toString(),
                new Callback<BaseBean>() {
                    @Override
                    public void success(BaseBean bean, Response response) {

                        pd.dismiss();

                        if (ErrorHandling.handing(bean,
                                J01_NewAddressActivity.this)) {
                            // With flag 1 the caller gets RESULT_OK and the extra "ok". Otherwise
                            // no result is set, so a caller waiting for one receives the default
                            // RESULT_CANCELED.
                            if (flag == 1) {
                                Intent intent = new Intent();
                                intent.putExtra("ok", "ok");
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            } else {
                                finish();
                            }
                        }


                    }

                    @Override
                    public void failure(RetrofitError error) {
                        pd.dismiss();
                        // A transport failure keeps the form and its values so the user can try
                        // again.
                        ToastView toast = new ToastView(J01_NewAddressActivity.this, "网络错误，请检查网络后重试");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
    }


}
