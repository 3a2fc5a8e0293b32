/*
 * Walks the user down a region tree one list per level, from countries to provinces, cities and
 * districts, and hands the chosen ids and names back to the caller. getRegion fetches the children
 * of a parent id, and showRegions displays them and raises level. A tap records the row at the
 * current level and fetches that row's children. When a fetch returns no children, the picks made
 * so far are returned with RESULT_OK and the screen closes.
 */
package com.calvotec.shzw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.personal.frame.activity.BaseActivity;
import com.personal.frame.util.ErrorHandling;
import com.personal.frame.util.HttpApiUtil;
import com.personal.frame.view.ToastView;
import com.calvotec.shzw.R;
import com.calvotec.shzw.adapter.J03_RegionPickAdapter;
import com.calvotec.shzw.model.AddressRegionBean;
import com.calvotec.shzw.model.AddressRegions;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 选择收货人地址界面
 */
public class J03_RegionPickActivity extends BaseActivity {

    private TextView title;
    private ListView listView;
    private J03_RegionPickAdapter regionAdapter;
    private ArrayList<AddressRegions> data;
    /**
     * Depth of the current region level: 0 before the first load, then 1 country, 2 province, 3
     * city, 4 district, raised by showRegions() after each load.
     */
    private int level=0;
    /** True while a region load is under way; taps wait for it, so each level is raised once. */
    private boolean loading;
    /**
     * These start as empty strings, so any level that is never reached, such as the district when
     * a city has no children, is returned as "".
     */
    private String country_id="";
    private String province_id="";
    private String city_id="";
    private String county_id="";
    private String country_name="";
    private String province_name="";
    private String city_name="";
    private String county_name="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.j03_region_pick);

        title = (TextView) findViewById(R.id.address_title);
        listView = (ListView) findViewById(R.id.address_list);

        title.setText("选择国家");

        // Parent id 0 asks for the top level, the countries.
        getRegion(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Ignoring taps during a load stops a second tap from being recorded against the
                // old list and raising level twice.
                if (loading) {
                    return;
                }
                // level tells which pair of fields this tap fills. After the first load it is 1,
                // so the tap stores the country; at 2 it stores the province, and so on.
                if(level ==1){
                    country_id=data.get(i).id;
					country_name=data.get(i).name;
                }else if(level ==2){
                    province_id=data.get(i).id;
					province_name=data.get(i).name;
                }else if(level ==3){
                    city_id=data.get(i).id;
					city_name=data.get(i).name;
                }else if(level ==4){
                    county_id=data.get(i).id;
					county_name=data.get(i).name;
                }
                // The row id is sent as the next parent and must be numeric, because
                // Integer.parseInt throws NumberFormatException otherwise.
                getRegion(Integer.parseInt(data.get(i).id));
            }
        });
    }

    /**
     * 获取地区信息
     *
     * @param parent_id
     */
    private void getRegion(int parent_id) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("parent_id", parent_id);

        } catch (JSONException e) {
        }

        // Set before the request and cleared in both callbacks, so a failed load does not leave
        // taps blocked.
        loading = true;
        HttpApiUtil.getHttpService().getRegion(jsonObject.toString(), new retrofit.Callback<AddressRegionBean>() {
            @Override
            public void success(AddressRegionBean addressRegionBean, Response response) {
                loading = false;
                if (ErrorHandling.handing(addressRegionBean, J03_RegionPickActivity.this)) {
                    data = addressRegionBean.data.regions;
                    showRegions();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                loading = false;
                ToastView toast=new ToastView(J03_RegionPickActivity.this,"网络错误，请检查网络后重试");
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
            }
        });
    }

    public void showRegions() {
        // No children means the last tap was a leaf. For example, after taps at levels 1 to 4 the
        // district's children come back empty, so all four id and name pairs are returned.
        if(data.size()==0) {
            Intent intent = new Intent();
            intent.putExtra("country_id", country_id);
            intent.putExtra("province_id", province_id);
            intent.putExtra("city_id", city_id);
            intent.putExtra("county_id", county_id);
			intent.putExtra("country_name", country_name);
            intent.putExtra("province_name", province_name);
            intent.putExtra("city_name", city_name);
            intent.putExtra("county_name", county_name);
            setResult(RESULT_OK, intent);
            finish();
        }
        // The first load takes level from 0 to 1 and keeps the country title set in onCreate; the
        // second, third and fourth loads switch the title to province, city and district.
        level++;
        if(level==2){
            title.setText("选择省");
        }else if(level==3){
            title.setText("选择市");
        }else if(level==4){
            title.setText("选择地区");
        }
        regionAdapter = new J03_RegionPickAdapter(J03_RegionPickActivity.this, data);
        listView.setAdapter(regionAdapter);


    }
}
