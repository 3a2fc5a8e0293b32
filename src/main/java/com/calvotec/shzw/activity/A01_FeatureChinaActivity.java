/*
 * Shows the list of halls fetched once from the server and opens the goods list for the hall the
 * user taps. initView wires the list, whose adapter reads the shared halls list. initData makes
 * the single request, and a successful response appends the returned halls and refreshes the
 * adapter. The tapped hall's kuwei and guan_name go to G03_GoodsListActivity as intent extras.
 */
package com.calvotec.shzw.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.personal.frame.activity.BaseActivity;
import com.personal.frame.util.ErrorHandling;
import com.personal.frame.util.HttpApiUtil;
import com.personal.frame.view.MyProgressDialog;
import com.personal.frame.view.ToastView;
import com.calvotec.shzw.MyApplication;
import com.calvotec.shzw.R;
import com.calvotec.shzw.model.FeatureChinaBean;
import com.calvotec.shzw.model.FeatureChinaData;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 特色中国：馆列表，点击进入该馆的商品
 */
public class A01_FeatureChinaActivity extends BaseActivity {

	/**
	 * Backing list for HallAdapter; only the success callback fills it, so the list is empty until
	 * the request returns.
	 */
	private ArrayList<FeatureChinaData> halls = new ArrayList<FeatureChinaData>();
	private HallAdapter adapter = new HallAdapter();

	@Override
	protected void initView() {
		title.setText("特色中国");
		// Both pull gestures are off because the whole list comes from one request that carries no
		// paging parameters.
		xlistView.setPullRefreshEnable(false);
		xlistView.setPullLoadEnable(false);
		xlistView.setAdapter(adapter);
		xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// parent.getItemAtPosition asks the list's own adapter, which accounts for any
				// header views ListView wraps around HallAdapter.
				FeatureChinaData hall = (FeatureChinaData) parent.getItemAtPosition(position);
				Intent intent = new Intent(A01_FeatureChinaActivity.this, G03_GoodsListActivity.class);
				intent.putExtra("kuwei", hall.kuwei);
				intent.putExtra("guan_name", hall.guan_name);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void initData() {
		final MyProgressDialog pd = new MyProgressDialog(this, getResources().getString(R.string.hold_on));
		pd.show();
		HttpApiUtil.getHttpService().getCharacteristicChinaData(new Callback<FeatureChinaBean>() {
			@Override
			public void success(FeatureChinaBean bean, Response response) {
				pd.dismiss();
				// ErrorHandling.handing decides whether the bean counts as a success; only then
				// are the halls appended, otherwise nothing is added.
				if (ErrorHandling.handing(bean, A01_FeatureChinaActivity.this)) {
					halls.addAll(bean.data);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				pd.dismiss();
				// On a network failure the dialog closes and a centred toast is shown; the list
				// stays as it was.
				ToastView toast = new ToastView(A01_FeatureChinaActivity.this, "网络错误，请检查网络后重试");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}

	private class HallAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return halls.size();
		}

		@Override
		public Object getItem(int position) {
			return halls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when the list offers no recycled view; a reused view has both
			// its text and its image overwritten below, so no earlier hall shows through.
			if (convertView == null) {
				convertView = LayoutInflater.from(A01_FeatureChinaActivity.this).inflate(R.layout.a01_feature_china_item, null);
			}
			FeatureChinaData hall = halls.get(position);
			((TextView) convertView.findViewById(R.id.a01_feature_china_tv)).setText(hall.guan_name);
			// Loads the hall image asynchronously with the shared options from MyApplication.
			ImageLoader.getInstance().displayImage(hall.guan_path,
					(ImageView) convertView.findViewById(R.id.a01_feature_china_iv), MyApplication.options);
			return convertView;
		}
	}
}
