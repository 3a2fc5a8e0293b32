/*
 * Builds the home screen: a pull-to-refresh list whose header holds an auto-scrolling ad banner,
 * three shortcut tiles, a search box and a scan button. onCreateView inflates both layouts,
 * initView wires the views, and initData fetches the home data; its success callback fills or
 * refreshes the list adapter and rebuilds the banner pages through addBannerView. onResume starts
 * a timer that advances currentNum every five seconds and posts to handler, which moves the pager,
 * and onPause cancels it. currentNum is shared by the timer, the indicator's page listener and
 * addBannerView, so a swipe by the user sets where the next automatic step starts.
 */
package com.calvotec.shzw.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.external.viewpagerindicator.PageIndicator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.personal.frame.util.ErrorHandling;
import com.personal.frame.util.HttpApiUtil;
import com.personal.frame.view.MyProgressDialog;
import com.personal.frame.view.MyViewPage;
import com.personal.frame.view.ToastView;
import com.personal.frame.view.XListView;
import com.calvotec.shzw.MyApplication;
import com.calvotec.shzw.R;
import com.calvotec.shzw.activity.A01_FeatureChinaActivity;
import com.calvotec.shzw.activity.CaptureActivity;
import com.calvotec.shzw.activity.G01_ProductListActivity;
import com.calvotec.shzw.activity.G02_ProductDetailActivity;
import com.calvotec.shzw.activity.G03_GoodsListActivity;
import com.calvotec.shzw.activity.WebViewActivity;
import com.calvotec.shzw.adapter.A01_HomeAdapter;
import com.calvotec.shzw.adapter.ViewPageAdapter;
import com.calvotec.shzw.model.HomeBean;
import com.calvotec.shzw.model.HomeData;
import com.calvotec.shzw.model.HomeData_Advertisement;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 首页fragment
 */
public class A01_HomeFragment extends BaseFragment implements XListView.IXListViewListener{

	{ UmengPageName = "HomeFragment"; }
		
	/**
	 * Supplied by newInstance; a tap on LinearLayout1 sends it empty message 0 so the hosting
	 * activity can react.
	 */
	private Handler activityHandler;
	private ImageView QR_code;
	private EditText search_input;
	
	//配置头部
	private View topView;
	private ViewPageAdapter bannerPageAdapter;
	private MyViewPage bannerViewPager;
	private LinearLayout LinearLayout1, LinearLayout2, LinearLayout3;
	private PageIndicator mIndicator;
	
	//无限轮播
	private Timer timer;
	/**
	 * Index of the banner page to show next; written from the timer thread, the indicator listener
	 * and addBannerView.
	 */
	private int currentNum = 0;
	private ArrayList<View> bannerListView;
	/**
	 * Bound to the looper of the thread that constructs the fragment, so the timer's background
	 * ticks move the pager on that thread; the message content is ignored.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			bannerViewPager.setCurrentItem(currentNum);
			super.handleMessage(msg);
		};
	};
	
	private XListView mListView;
	private A01_HomeAdapter homeAdapter;
		
	/**
	 * activityHandler is set only here, so a fragment built any other way (as the system does when
	 * it restores the fragment) has no handler and a tap on LinearLayout1 does nothing.
	 */
	public static A01_HomeFragment newInstance(Handler h){
		A01_HomeFragment newFragment = new A01_HomeFragment();
		newFragment.activityHandler = h;
		return newFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// topView must be inflated before initView, which looks up the banner views in it and adds
		// it as the list header.
		mView = inflater.inflate(R.layout.a01_home_view, null);
		topView = inflater.inflate(R.layout.a01_top_view, null);
		initView();
		// Runs after initView because its callbacks use mListView, the pager and the indicator.
		initData();
		return mView;
	}

	private void initData() {
		// A new dialog is shown on every call, including each pull-to-refresh.
		final MyProgressDialog pd = new MyProgressDialog(getActivity(), getActivity().getResources().getString(R.string.hold_on));
		pd.show();
		HttpApiUtil.getHttpService().getHomeData(new Callback<HomeBean>() {
			@Override
			public void success(HomeBean homeBean, Response response) {
				// The response can arrive after the fragment has left its activity; returning
				// early avoids using a null activity.
				if(getActivity() == null) return;
				pd.dismiss();
				// The list and banner are updated after this call whatever it reports.
				ErrorHandling.handing(homeBean, getActivity());
				
				// initData also serves pull-to-refresh, so the refresh spinner is stopped here and
				// on failure.
				mListView.stopRefresh();
				mListView.setRefreshTime();

				// The first load creates the adapter; later loads hand new data to the same
				// adapter so the list keeps it.
				if(homeAdapter == null){
					homeAdapter = new A01_HomeAdapter(getActivity(), homeBean.data);
					mListView.setAdapter(homeAdapter);
				} else {
					homeAdapter.setNewData(homeBean.data);
				}
				// Rebuilding the banner also resets it to the first ad.
				addBannerView(homeBean.data);
			}
			@Override
			public void failure(RetrofitError error) {
				if(getActivity() == null) return;
				pd.dismiss();
				mListView.stopRefresh();
				ToastView toast = new ToastView(getActivity(),"网络错误，请检查网络后重试");
				toast.setGravity(Gravity.CENTER, 0, 0);  
				toast.show();
			}
		});
	}

	private void initView() {
		//二维码
		QR_code = (ImageView) mView.findViewById(R.id.QR_code);
		//搜索
		search_input = (EditText) mView.findViewById(R.id.search_input);
		//配置主体
		mListView = (XListView) mView.findViewById(R.id.home_listview);
		
		//配置头部
		bannerViewPager = (MyViewPage) topView.findViewById(R.id.banner_viewpager);
		LinearLayout1 = (LinearLayout) topView.findViewById(R.id.LinearLayout1);
		LinearLayout2 = (LinearLayout) topView.findViewById(R.id.LinearLayout2);
		LinearLayout3 = (LinearLayout) topView.findViewById(R.id.LinearLayout3);
		
		//搜索
		search_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                	Intent intent = new Intent(getActivity(), G01_ProductListActivity.class);
                	intent.putExtra("keywords", v.getText().toString());
                	startActivity(intent);
                	search_input.setText("");
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });
		
		//二维码
		QR_code.setOnClickListener(this);
		//销售政策,特色产品,好货特卖
		LinearLayout1.setOnClickListener(this);
		// Like the scan button and LinearLayout1, these go to this fragment's onClick, which
		// dispatches by view id.
		LinearLayout2.setOnClickListener(this);
		LinearLayout3.setOnClickListener(this);
		
		//广告(如果改成其他长宽比例的 请注意MyViewPage)
		ViewGroup.LayoutParams params1 = bannerViewPager.getLayoutParams();
		// Uses the smaller screen side so the banner fits the portrait width.
		params1.width = getDisplayMetricsWidth();
		// Height is half the width, a 2:1 banner; on a 1080-pixel-wide screen the pager is 1080 by
		// 540.
		params1.height = (int) (params1.width*1.0/2.0 * 1.0);
		bannerViewPager.setLayoutParams(params1);
		bannerListView = new ArrayList<View>();
		
		//指示器
	    mIndicator = (PageIndicator) topView.findViewById(R.id.indicator);
	    // A manual swipe updates currentNum, so the next timer tick continues from the page the
	    // user chose.
	    mIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
		    public void onPageSelected(int position) {
		    	currentNum = position;
		    }
	    });
		
		// Added here, before initData's callback sets the adapter, as ListView on older Android
		// versions requires for header views.
		mListView.addHeaderView(topView);
		// Only pull-to-refresh is enabled, so onLoadMore is never needed to do anything.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this, 0);
		mListView.setRefreshTime();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			//二维码
			case R.id.QR_code:{
				Intent intent = new Intent(getActivity(), CaptureActivity.class);
				startActivity(intent);
				break;
			}
			//销售政策
			case R.id.LinearLayout1:{
				// Null when the fragment was not built through newInstance.
				if(activityHandler != null){
					activityHandler.sendEmptyMessage(0);
				}
				break;
			}
			//特色产品
			case R.id.LinearLayout2:{
				Intent intent = new Intent(getActivity(), A01_FeatureChinaActivity.class);
				startActivity(intent);
				break;
			}
			//好货特卖
			case R.id.LinearLayout3:{
				Intent intent = new Intent(getActivity(), G03_GoodsListActivity.class);
				startActivity(intent);
				break;
			}
		}
	}
	
	// 开启banner滚动  设定时间为5秒
	@Override
	public void onResume() {
		super.onResume();
		
		// Each resume restarts from the first page with a new Timer, because a cancelled
		// java.util.Timer cannot be scheduled again.
		currentNum = 0;
		timer = new Timer();  
		timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs on the timer's background thread; wrapping at the list size loops the
					// banner, so with 3 ads the pages go 1, 2, 0, 1 at five-second steps.
					currentNum++;
					if(currentNum == bannerListView.size()){
						currentNum = 0;
					}
					handler.sendEmptyMessage(0);
				}
			},5000, 5000);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the ticks while the fragment is not shown; onResume makes a fresh timer.
		timer.cancel();
	}
	
	//初始化界面 动态获取屏幕宽度 取得控件大小
	public int getDisplayMetricsWidth() {
		// The smaller of width and height is the portrait width even in landscape; a 1920 by 1080
		// display gives 1080.
		int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
		return Math.min(width, height);
	}

	
	/**
	 * Replaces every banner page with one ImageView per top_ad entry, then binds a new adapter and
	 * the indicator to the pager.
	 */
	public void addBannerView(HomeData homeData){
		bannerListView.clear();
		
		if(homeData.top_ad.size() > 0){
			for(int i=0;i<homeData.top_ad.size();i++){
				final HomeData_Advertisement top_ad = homeData.top_ad.get(i);
				ImageView viewOne = (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.a01_top_cell, null);
				ImageLoader.getInstance().displayImage(top_ad.image, viewOne,MyApplication.options);
				// The tag holds the ad's index as a string.
				viewOne.setTag(i+"");
				bannerListView.add(viewOne);
				viewOne.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// A goods ad opens product detail with target_info as the goods id, a web
						// ad opens it as a URL, and any other type does nothing on tap.
						if("goods".equals(top_ad.target_type)){
							Intent intent = new Intent(getActivity(), G02_ProductDetailActivity.class);
							intent.putExtra("goods_id", top_ad.target_info);
							startActivity(intent);
						} else if("web".equals(top_ad.target_type)){
							Intent intent = new Intent(getActivity(), WebViewActivity.class);
							intent.putExtra("url", top_ad.target_info);
							startActivity(intent);
						}
						
					}
				});
			}
		}
		
		// A new adapter is set instead of notifying the old one, and the indicator is bound again
		// afterward so its page count matches.
		bannerPageAdapter = new ViewPageAdapter(bannerListView);
		bannerViewPager.setAdapter(bannerPageAdapter);
		bannerViewPager.setCurrentItem(0);
		currentNum = 0;
		
		mIndicator.setViewPager(bannerViewPager);
	}

	@Override
	public void onRefresh(int where_page) {
		// Pull-to-refresh reruns the full fetch, which stops the spinner and rebuilds the banner.
		initData();
	}

	@Override
	public void onLoadMore(int where_page) {}
}
