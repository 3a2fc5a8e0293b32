/*
 * Turns a server reply into a pass/fail result and shows a centered toast for each failure. A null
 * reply is reported as a network error. A status whose succeed flag is not 1 counts as failed, and
 * only succeed equal to 1 returns true.
 */
package com.personal.frame.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.personal.frame.view.ToastView;
import com.calvotec.shzw.activity.F01_LoginActivity;
import com.calvotec.shzw.model.BaseBean;
import com.calvotec.shzw.model.Status;

public class ErrorHandling 
{
	/**
	 * 网络错误的处理
	 * @param data
	 * @param mContext
	 */
	public static boolean handing(BaseBean data,Context mContext)
	{
		boolean result = false;
		if(data==null)
		{
			ToastView toast = new ToastView(mContext, "网络错误，请检查网络后重试");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		else
		{
			Status responseStatus = data.status;
			if (responseStatus.succeed != 1) 
			{
				// Code 100 means the login expired; like 10011, it blanks the stored sid and uid
				// with a synchronous commit before the login screen starts.
				if (responseStatus.error_code == 100) 
				{
					SharedPreferences shared = mContext
							.getSharedPreferences("userInfo",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = shared.edit();
					editor.putString("sid", "");
					editor.putString("uid", "");

					editor.commit();
					ToastView toastView = new ToastView(mContext, "登陆过期，请重新登录！");
					toastView.setGravity(Gravity.CENTER, 0, 0);
					toastView.show();
					Intent intent = new Intent(mContext,
							F01_LoginActivity.class);
					// NEW_TASK lets a context that is not an activity start the login screen.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
				else if(responseStatus.error_code==10011)
				{
					SharedPreferences shared = mContext
							.getSharedPreferences("userInfo",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = shared.edit();
					editor.putString("sid", "");
					editor.putString("uid", "");

					editor.commit();
					ToastView toastView = new ToastView(mContext, "请先登录！");
					toastView.setGravity(Gravity.CENTER, 0, 0);
					toastView.show();
					Intent intent = new Intent(mContext,
							F01_LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
				else 
				{
					ToastView toast = new ToastView(mContext, data.status.error_desc);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
			else
			{
				result = true;
			}
		}
		return result;
	}
}
