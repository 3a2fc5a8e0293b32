/*
 * Logs a user in or signs one up from the same form, depending on which button was tapped. onClick
 * checks the fields, builds a JSON body and sends it to the login or signup endpoint with one
 * shared callback. On an accepted response the session's uid and sid are saved to the private
 * userInfo preferences, and the activity finishes with RESULT_OK and a login extra set to true.
 */
package com.calvotec.shzw.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.personal.frame.activity.BaseActivity;
import com.personal.frame.util.ErrorHandling;
import com.personal.frame.util.HttpApiUtil;
import com.personal.frame.view.MyProgressDialog;
import com.personal.frame.view.ToastView;
import com.calvotec.shzw.R;
import com.calvotec.shzw.model.LoginBean;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 登录、注册界面
 */
public class F01_LoginActivity extends BaseActivity {

	private EditText name, password, email;

	@Override
	protected void initView() {
		setContentView(R.layout.f01_login);
		name = (EditText) findViewById(R.id.f01_name);
		password = (EditText) findViewById(R.id.f01_password);
		email = (EditText) findViewById(R.id.f01_email);
		findViewById(R.id.f01_login).setOnClickListener(this);
		findViewById(R.id.f01_signup).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String userName = name.getText().toString().trim();
		// The name and email are trimmed, but the password is kept exactly as typed.
		String pwd = password.getText().toString();
		String mail = email.getText().toString().trim();
		// Both buttons share this handler; the tapped view's id picks signup or login.
		boolean signup = v.getId() == R.id.f01_signup;
		// Checks run in order and stop at the first empty field; email is required only for
		// signup, so a login with an empty email still goes through.
		if (TextUtils.isEmpty(userName)) {
			toast("请输入用户名");
		} else if (TextUtils.isEmpty(pwd)) {
			toast("请输入密码");
		} else if (signup && TextUtils.isEmpty(mail)) {
			toast("注册请输入邮箱");
		} else {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("name", userName);
				jsonObject.put("password", pwd);
				if (signup) {
					jsonObject.put("email", mail);
				}
			} catch (JSONException ex) {
			}
			final MyProgressDialog pd = new MyProgressDialog(this, getResources().getString(R.string.hold_on));
			pd.show();
			Callback<LoginBean> callback = new Callback<LoginBean>() {
				@Override
				public void success(LoginBean bean, Response response) {
					pd.dismiss();
					if (ErrorHandling.handing(bean, F01_LoginActivity.this)) {
						// commit writes synchronously before finish, so uid and sid are already
						// stored when the calling screen handles the result.
						SharedPreferences.Editor editor = getSharedPreferences("userInfo", MODE_PRIVATE).edit();
						editor.putString("uid", bean.data.session.uid);
						editor.putString("sid", bean.data.session.sid);
						editor.commit();
						Intent intent = new Intent();
						intent.putExtra("login", true);
						setResult(RESULT_OK, intent);
						finish();
					}
				}

				@Override
				public void failure(RetrofitError error) {
					pd.dismiss();
					toast("网络错误，请检查网络后重试");
				}
			};
			if (signup) {
				HttpApiUtil.getHttpService().signup(jsonObject.toString(), callback);
			} else {
				HttpApiUtil.getHttpService().login(jsonObject.toString(), callback);
			}
		}
	}

	private void toast(String text) {
		ToastView toast = new ToastView(this, text);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
