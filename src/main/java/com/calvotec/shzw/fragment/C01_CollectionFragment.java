/*
 * Shows the user's collected goods in a pull-to-refresh list that loads pages of ten from the
 * server and lets the user open or remove each entry. getCollectionList fills collectDatas, the
 * same list the adapter reads, and the shared pagination object decides whether a response
 * replaces or extends it. A tap opens the product detail screen for that row's goods_id. A long
 * press stores the row index in position, asks for confirmation, and calls removeCollect, whose
 * success callback removes that index locally instead of reloading. initView must run before
 * initData, and no rows load until onResume, which restarts from page one.
 */
package com.calvotec.shzw.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.personal.frame.util.ErrorHandling;
import com.personal.frame.util.HttpApiUtil;
import com.personal.frame.view.MyProgressDialog;
import com.personal.frame.view.ToastView;
import com.personal.frame.view.XListView;
import com.calvotec.shzw.R;
import com.calvotec.shzw.activity.G02_ProductDetailActivity;
import com.calvotec.shzw.adapter.C01_CollectionAdapter;
import com.calvotec.shzw.model.BaseBean;
import com.calvotec.shzw.model.CollectBean;
import com.calvotec.shzw.model.CollectData;
import com.calvotec.shzw.model.Pagination;
import com.calvotec.shzw.model.Session;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class C01_CollectionFragment extends BaseFragment implements XListView.IXListViewListener{
	{UmengPageName="CollectionFragment";}
	private XListView xlistView;
	private ImageView data_isnull;
	private ArrayList<CollectData> collectDatas;
	private Pagination pagination;
	private C01_CollectionAdapter adapter;
	/**
	 * Index into collectDatas of the last long-pressed row; both the dialog and the removal
	 * callback read it, so it must still name the same row when the server answers.
	 */
	private int position;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView=inflater.inflate(R.layout.c01_collection, null);
		initView();
		initData();
		return mView;
	}
	
	private void initView(){
		xlistView=(XListView) mView.findViewById(R.id.xListView1);
		data_isnull=(ImageView) mView.findViewById(R.id.data_isnull);
		// Load-more stays off until a response reports more pages; getCollectionList's success
		// callback switches it on or off.
		xlistView.setPullLoadEnable(false);
		xlistView.setPullRefreshEnable(true);
		xlistView.setRefreshTime();
		// The id 0 is passed back to onRefresh and onLoadMore, which ignore it.
		xlistView.setXListViewListener(this,0);
		
		// list positions are shifted by one because of the header view
		xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(getActivity(), G02_ProductDetailActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("goods_id", collectDatas.get(position-1).goods_id);
				startActivity(intent);
			}
		});
		xlistView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				C01_CollectionFragment.this.position=position-1;
				// The negative button carries the confirm label and triggers the removal; the
				// positive button carries the cancel label and has no listener, so it only closes
				// the dialog.
				new AlertDialog.Builder(getActivity()).setTitle("确定移除收藏吗？").
				 setNegativeButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						removeCollect(collectDatas.get(C01_CollectionFragment.this.position).rec_id);
					}
				}).setPositiveButton("取消", null).show();
				// Returning true consumes the long press, so the item-click listener does not also
				// open the detail screen.
				return true;
			}
		});
	}
	
	private void initData(){
		collectDatas=new ArrayList<CollectData>();
		pagination=new Pagination();
		pagination.page=1;
		pagination.count=10;
		// The adapter is given this same list instance, so later edits to collectDatas followed by
		// notifyDataSetChanged are what update the rows.
		adapter=new C01_CollectionAdapter(getActivity(), collectDatas);
		xlistView.setAdapter(adapter);
	}

	
	private void removeCollect(String rec_id){
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("rec_id", rec_id);
			// A JSONException is only printed, and the request is still sent with whatever fields
			// were already put.
			jsonObject.put("session", Session.getInstance(getActivity()).toJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		HttpApiUtil.getHttpService().removeCollect(jsonObject.toString(), new Callback<BaseBean>() {

			@Override
			public void success(BaseBean baseBean, Response arg1) {
				// getActivity() is null once the fragment is detached; the callback then skips all
				// UI work.
				if(getActivity()==null) return;
				// When handing returns false, the local list is left unchanged.
				if(!ErrorHandling.handing(baseBean, getActivity())){
					return;
				}
				collectDatas.remove(position);
				adapter.notifyDataSetChanged();
				if(collectDatas.size()==0){
					xlistView.setVisibility(View.GONE);
					data_isnull.setVisibility(View.VISIBLE);
				}else{
					xlistView.setVisibility(View.VISIBLE);
					data_isnull.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void failure(RetrofitError e) {
				if(getActivity()==null) return;
				ToastView toast=new ToastView(getActivity(), "网络错误，请检查网络后重试");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}
	private void getCollectionList(Pagination p){
	// One progress dialog is created per request and dismissed in whichever callback runs, unless
	// the activity is gone.
	final	MyProgressDialog pd=new MyProgressDialog(getActivity(), getActivity().getResources().getString(R.string.hold_on));
		pd.show();
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("pagination", p.toJson());
			jsonObject.put("session", Session.getInstance(getActivity()).toJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		HttpApiUtil.getHttpService().getCollectionList(jsonObject.toString(), new Callback<CollectBean>() {

			@Override
			public void failure(RetrofitError arg0) {
				if(getActivity()==null) return;
				pd.dismiss();
				xlistView.stopLoadMore();
				xlistView.stopRefresh();
				pagination.backTo(collectDatas.size());
				ToastView toast=new ToastView(getActivity(), "网络错误，请检查网络后重试");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

			@Override
			public void success(CollectBean collectBean, Response arg1) {
				if(getActivity()==null) return;
				pd.dismiss();
				// The return value is not checked here, unlike in removeCollect, so rows are taken
				// from collectBean.data whatever handing reports.
				ErrorHandling.handing(collectBean, getActivity());
				xlistView.stopLoadMore();
				xlistView.stopRefresh();
				xlistView.setRefreshTime();
				
				// Page one replaces the rows and later pages are appended, so a failed request
				// leaves the rows shown.
				if(pagination.page==1){
					collectDatas.clear();
				}
				collectDatas.addAll(collectBean.data);
				adapter.notifyDataSetChanged();

				// A more value of 0 disables pull-to-load; any other value enables it.
				if(collectBean.paginated.more==0){
					xlistView.setPullLoadEnable(false);
				}else{
					xlistView.setPullLoadEnable(true);
				}
				if(collectDatas.size()==0){
					xlistView.setVisibility(View.GONE);
					data_isnull.setVisibility(View.VISIBLE);
				}else{
					xlistView.setVisibility(View.VISIBLE);
					data_isnull.setVisibility(View.GONE);
				}
			}
		});
	}
	@Override
	public void onResume() {
		// The list is rebuilt from page one on every return to this screen, so removals made
		// elsewhere show up.
		pagination.page=1;
		// This is the first load: initData builds an empty list and requests nothing, so the rows
		// appear after this call.
		getCollectionList(pagination);
		super.onResume();
	}
	@Override
	public void onRefresh(int id) {
		// Restarting at page one makes the success callback clear the rows before adding the new
		// ones.
		pagination.page=1;
		getCollectionList(pagination);
	}
	@Override
	public void onLoadMore(int id) {
		// The page is advanced before the request; a failure sets it back, so the next pull asks
		// for that page again.
		pagination.page++;
		getCollectionList(pagination);
	}
}
