/*
 * Base for the app's fragments: reports page start and end to Umeng analytics under UmengPageName,
 * which subclasses set in an instance initializer, and gives a no-op click handler.
 */
package com.calvotec.shzw.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment implements View.OnClickListener{

	/**
	 * Used when a subclass does not set its own name.
	 */
	public String UmengPageName = "MainScreen";
	public View mView;
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(UmengPageName);  
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengPageName); 
	}
	@Override
	public void onClick(View v) {
	}
}
