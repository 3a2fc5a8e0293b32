/*
 * Hosts the app's five-page main screen: a ViewPager of fragments with a bottom bar of five tabs,
 * and a one-time update check against the server. A tab tap or swipe changes the page, and each
 * page change repaints the bar through OnTabSelected. The third and fourth pages need a non-empty
 * session sid; without one, a login screen opens for result, and onActivityResult moves to the
 * chosen page on success or back to the last freely reachable one. The home fragment can also
 * switch pages by sending messages to mHandler.
 */
package com.calvotec.shzw.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.personal.frame.activity.BaseActivity;
import com.personal.frame.util.DownloadUtil;
import com.personal.frame.util.ErrorHandling;
import com.personal.frame.util.HttpApiUtil;
import com.personal.frame.view.MyProgressDialog;
import com.personal.frame.view.ToastView;
import com.umeng.analytics.MobclickAgent;
import com.calvotec.shzw.R;
import com.calvotec.shzw.adapter.A00_MainViewPagerAdapter;
import com.calvotec.shzw.fragment.A01_HomeFragment;
import com.calvotec.shzw.fragment.B01_CategoryFragment;
import com.calvotec.shzw.fragment.C01_CollectionFragment;
import com.calvotec.shzw.fragment.D01_ShoppingCartFragment;
import com.calvotec.shzw.fragment.E01_ProfileFragment;
import com.calvotec.shzw.model.Session;
import com.calvotec.shzw.model.UpdateVersionBean;
import com.calvotec.shzw.model.UpdateVersionData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity {

    /**
     * Time in milliseconds of the last Back press that showed the exit hint; it starts at 0, so
     * the first press always shows the hint.
     */
    private long mExitTime;

    private A00_MainViewPagerAdapter viewPagerAdapter;
    private ViewPager mViewPager;
    private List<Fragment> list;

    private A01_HomeFragment a01_HomeFragment;//主界面
    private B01_CategoryFragment b01_CategoryFragment;//分类
    private C01_CollectionFragment c01_CollectionFragment;//收藏
    private D01_ShoppingCartFragment d01_ShoppingCartFragment;//购物车
    private E01_ProfileFragment e01_ProfileFragment;//我的

    private LinearLayout tab_one, tab_two, tab_three, tab_four, tab_five;
    private ImageView tab_one_iv, tab_two_iv, tab_three_iv, tab_four_iv, tab_five_iv;
    private TextView tab_one_tv, tab_two_tv, tab_three_tv, tab_four_tv, tab_five_tv;


    /**
     * Set both by the tab three and tab four clicks and by OnTabSelected, so after a login it
     * holds the page the user was trying to reach.
     */
    private int current;//当前选中的点击事件
    /**
     * Updated only for pages 0, 1 and 4, the pages that need no login, so it never points at a
     * page that could open the login screen again.
     */
    private int lastCurrent;//记住上一次点击事件

    /**
     * StartActivity is launched before init, so the pager, tabs and update request are set up
     * underneath it while it shows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //打开启动页面
        Intent intent = new Intent(this, StartActivity.class);
        startActivity(intent);

        init();
    }

    /**
     * 登录界面返回后：登录成功则切换到目标页面，否则回到上一次的页面
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is used by every login launch in this class; any other result is ignored.
        if (requestCode == 1) {
            // Example: on page 1 with no sid, a tap on tab three sets current to 2 and opens
            // login; a result with "login" true shows page 2, while a cancel or no data returns to
            // lastCurrent, which is 1.
            if (data != null && data.getBooleanExtra("login", false)) {
                mViewPager.setCurrentItem(current, false);
            } else {
                mViewPager.setCurrentItem(lastCurrent, false);
            }
        }
    }

    /**
     * Wires the five tab clicks, builds the pager and its five fragments, selects page 0 and then
     * starts the version check; it runs once from onCreate and needs the views from activity_main.
     */
    void init() {

        tab_one = (LinearLayout) findViewById(R.id.toolbar_tabone);
        tab_one_iv = (ImageView) findViewById(R.id.toolbar_tabone_iv);
        tab_one_tv = (TextView) findViewById(R.id.toolbar_tabone_tv);
        tab_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pages are switched without the scroll animation; the page-change listener then
                // repaints the tabs.
                mViewPager.setCurrentItem(0, false);
            }
        });

        tab_two = (LinearLayout) findViewById(R.id.toolbar_tabtwo);
        tab_two_iv = (ImageView) findViewById(R.id.toolbar_tabtwo_iv);
        tab_two_tv = (TextView) findViewById(R.id.toolbar_tabtwo_tv);
        tab_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(1, false);
            }
        });

        tab_three = (LinearLayout) findViewById(R.id.toolbar_tabthree);
        tab_three_iv = (ImageView) findViewById(R.id.toolbar_tabthree_iv);
        tab_three_tv = (TextView) findViewById(R.id.toolbar_tabthree_tv);
        tab_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // current is recorded before the login check so onActivityResult knows which page
                // was wanted if login succeeds.
                current = 2;
                // An empty sid counts as logged out; in that case the pager stays on its current
                // page and only the login screen is shown.
                if (TextUtils.isEmpty(Session.getInstance(MainActivity.this).sid)) {
                    //没有登录,开启登录界面
                    Intent intent = new Intent(MainActivity.this, F01_LoginActivity.class);
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
                } else {
                    mViewPager.setCurrentItem(2, false);
                }
            }
        });

        tab_four = (LinearLayout) findViewById(R.id.toolbar_tabfour);
        tab_four_iv = (ImageView) findViewById(R.id.toolbar_tabfour_iv);
        tab_four_tv = (TextView) findViewById(R.id.toolbar_tabfour_tv);
        tab_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                current = 3;
                if (TextUtils.isEmpty(Session.getInstance(MainActivity.this).sid)) {
                    //没有登录,开启登录界面
                    Intent intent = new Intent(MainActivity.this, F01_LoginActivity.class);
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
                } else {
                    mViewPager.setCurrentItem(3, false);
                }
            }
        });

        tab_five = (LinearLayout) findViewById(R.id.toolbar_tabfive);
        tab_five_iv = (ImageView) findViewById(R.id.toolbar_tabfive_iv);
        tab_five_tv = (TextView) findViewById(R.id.toolbar_tabfive_tv);
        tab_five.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(4, false);
            }
        });

        // 初始化ViewPager
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);

        // Order in this list is the page index: home 0, category 1, collection 2, shopping cart 3,
        // profile 4. The tab clicks, OnTabSelected and mHandler all depend on these indices.
        list = new ArrayList<>();

        // The home fragment is handed mHandler, and it is the only fragment that can switch pages
        // by message.
        a01_HomeFragment = A01_HomeFragment.newInstance(mHandler);
        b01_CategoryFragment = new B01_CategoryFragment();
        c01_CollectionFragment = new C01_CollectionFragment();
        d01_ShoppingCartFragment = new D01_ShoppingCartFragment();
        e01_ProfileFragment = new E01_ProfileFragment();

        list.add(a01_HomeFragment);//主界面
        list.add(b01_CategoryFragment);
        list.add(c01_CollectionFragment);
        list.add(d01_ShoppingCartFragment);
        list.add(e01_ProfileFragment);

        // With five pages, a limit of 5 keeps all of them created, so switching tabs does not
        // rebuild a fragment.
        mViewPager.setOffscreenPageLimit(5);// 预加载

        // 初始化ViewPager的适配器
        viewPagerAdapter = new A00_MainViewPagerAdapter(getSupportFragmentManager(), list);
        mViewPager.setAdapter(viewPagerAdapter);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Swiping onto page 2 or 3 without a sid opens login here, because swipes bypass
                // the tab click check. The page is still selected and highlighted, and
                // onActivityResult moves back if login is cancelled.
                if (position == 2 || position == 3) {
                    if (TextUtils.isEmpty(Session.getInstance(MainActivity.this).sid)) {
                        Intent intent = new Intent(MainActivity.this, F01_LoginActivity.class);
                        startActivityForResult(intent, 1);
                        overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
                    }
                }
                // Called for every selected page, including the gated ones, so the bar always
                // matches the visible page.
                OnTabSelected(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mViewPager.setCurrentItem(0, false);

        checkVersion();//检测版本更新

    }

    /**
     * 检测版本更新
     */
    void checkVersion() {
        // Sends the device type and this package's versionCode to the update service and,
        // depending on the reply's status, offers a download or removes a file kept from an
        // earlier download. The request is asynchronous; a progress dialog stays up until either
        // callback runs.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device", "android");
            // If the package lookup fails, the request goes out without android_code.
            jsonObject.put("android_code", getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
        } catch (JSONException e) {
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //用于加载数据的圆圈
        final MyProgressDialog pd = new MyProgressDialog(this, getResources()
                .getString(R.string.hold_on));
        pd.show();
        // The JSON object is sent as a single string argument, not as a typed body.
        HttpApiUtil.getHttpService().updateVersion(jsonObject.toString(), new retrofit.Callback<UpdateVersionBean>() {

            @Override
            public void success(UpdateVersionBean updateVersionBean, Response response) {
                pd.dismiss();
                // Server error handling runs before the data is read; the status check below runs
                // in either case.
                ErrorHandling.handing(updateVersionBean, MainActivity.this);

                final UpdateVersionData data = updateVersionBean.getData();
                // Status 1 means a newer version is available and the user is asked; any other
                // status is treated as up to date.
                if (data.getStatus() == 1) {
                    new AlertDialog.Builder(MainActivity.this)
                            .setTitle("更新")
                            .setMessage("发现有新版本是否更新")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                @Override
                                @SuppressLint("NewApi")
                                public void onClick(DialogInterface dialog, int which) {
                                    // The file name is whatever follows the last '/' in the URL;
                                    // for example, a URL ending in /files/shop.apk stores
                                    // shop.apk. It is saved before the download starts so a later
                                    // check can find the file.
                                    String[] strs = data.getUrl().split("/");
                                    String filePath = strs[strs.length - 1];
                                    SharedPreferences shared = getSharedPreferences("userInfo", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = shared.edit();
                                    editor.putString("filePath", filePath);
                                    editor.commit();
                                    DownloadUtil.DownloadFile(MainActivity.this, data.getUrl());
                                }
                            }).show();
                } else {
                    // When no update is offered, a name stored by an earlier download is looked
                    // up, and the file with that name in DownloadUtil's external directory is
                    // deleted.
                    SharedPreferences shared = getSharedPreferences("userInfo", MODE_PRIVATE);
                    SharedPreferences.Editor editor = shared.edit();
                    String filePath = shared.getString("filePath", "");
                    // The key is removed even if the file is no longer there, so this cleanup runs
                    // once per stored name.
                    if (!"".equals(filePath)) {
                        File updateFile = new File(DownloadUtil.getExternalFile(MainActivity.this), filePath);
                        editor.remove("filePath");
                        editor.commit();
                        if (updateFile.exists()) {
                            updateFile.delete();
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                pd.dismiss();
                ToastView toast = new ToastView(MainActivity.this, "网络错误，请检查网络后重试");
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    //当Viewpager发生改变的时候调用
    void OnTabSelected(int position) {
        // Repaints the bottom bar for the given page: the selected tab gets its _active icon and
        // 0xFF4BAF35 text, and the others get their plain icon and 0xFF333333 text. It also
        // records current, and lastCurrent for pages 0, 1 and 4. A position outside 0 to 4 changes
        // only current.
        current = position;
        switch (position) {
            case 0:

                lastCurrent = position;

                tab_one_iv.setImageResource(R.drawable.main_footer_a01_active);
                tab_two_iv.setImageResource(R.drawable.main_footer_b01);
                tab_three_iv.setImageResource(R.drawable.main_footer_c01);
                tab_four_iv.setImageResource(R.drawable.main_footer_d01);
                tab_five_iv.setImageResource(R.drawable.main_footer_e01);

                tab_one_tv.setTextColor(0xFF4BAF35);
                tab_two_tv.setTextColor(0xFF333333);
                tab_three_tv.setTextColor(0xFF333333);
                tab_four_tv.setTextColor(0xFF333333);
                tab_five_tv.setTextColor(0xFF333333);

                break;

            case 1:

                lastCurrent = position;

                tab_one_iv.setImageResource(R.drawable.main_footer_a01);
                tab_two_iv.setImageResource(R.drawable.main_footer_b01_active);
                tab_three_iv.setImageResource(R.drawable.main_footer_c01);
                tab_four_iv.setImageResource(R.drawable.main_footer_d01);
                tab_five_iv.setImageResource(R.drawable.main_footer_e01);

                tab_one_tv.setTextColor(0xFF333333);
                tab_two_tv.setTextColor(0xFF4BAF35);
                tab_three_tv.setTextColor(0xFF333333);
                tab_four_tv.setTextColor(0xFF333333);
                tab_five_tv.setTextColor(0xFF333333);

                break;

            // No lastCurrent update here or for page 3, because these pages may be showing while
            // login is still pending.
            case 2:

                tab_one_iv.setImageResource(R.drawable.main_footer_a01);
                tab_two_iv.setImageResource(R.drawable.main_footer_b01);
                tab_three_iv.setImageResource(R.drawable.main_footer_c01_active);
                tab_four_iv.setImageResource(R.drawable.main_footer_d01);
                tab_five_iv.setImageResource(R.drawable.main_footer_e01);

                tab_one_tv.setTextColor(0xFF333333);
                tab_two_tv.setTextColor(0xFF333333);
                tab_three_tv.setTextColor(0xFF4BAF35);
                tab_four_tv.setTextColor(0xFF333333);
                tab_five_tv.setTextColor(0xFF333333);

                break;

            case 3:

                tab_one_iv.setImageResource(R.drawable.main_footer_a01);
                tab_two_iv.setImageResource(R.drawable.main_footer_b01);
                tab_three_iv.setImageResource(R.drawable.main_footer_c01);
                tab_four_iv.setImageResource(R.drawable.main_footer_d01_active);
                tab_five_iv.setImageResource(R.drawable.main_footer_e01);

                tab_one_tv.setTextColor(0xFF333333);
                tab_two_tv.setTextColor(0xFF333333);
                tab_three_tv.setTextColor(0xFF333333);
                tab_four_tv.setTextColor(0xFF4BAF35);
                tab_five_tv.setTextColor(0xFF333333);

                break;

            case 4:

                lastCurrent = position;

                tab_one_iv.setImageResource(R.drawable.main_footer_a01);
                tab_two_iv.setImageResource(R.drawable.main_footer_b01);
                tab_three_iv.setImageResource(R.drawable.main_footer_c01);
                tab_four_iv.setImageResource(R.drawable.main_footer_d01);
                tab_five_iv.setImageResource(R.drawable.main_footer_e01_active);

                tab_one_tv.setTextColor(0xFF333333);
                tab_two_tv.setTextColor(0xFF333333);
                tab_three_tv.setTextColor(0xFF333333);
                tab_four_tv.setTextColor(0xFF333333);
                tab_five_tv.setTextColor(0xFF4BAF35);

                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics session is paired with onPause so time on this screen is tracked.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Message what 0 switches to the category page (index 1) without animation; other codes are
     * ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mViewPager.setCurrentItem(1, false);
                    break;
            }
        }
    };

    /**
     * 连续按两次退出应用程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Two Back presses within 2000 ms exit. For example, a press at time t shows the hint and
        // stores t; a press at t+1500 sends a broadcast with a fixed action and finishes, while
        // one at t+2500 only shows the hint again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.calvotec.companyintroduction.BaseBroadcastReceiver");
                sendBroadcast(broadcastIntent);
                finish();
            }
            // Back is always consumed here, so the default finish never runs on a single press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
