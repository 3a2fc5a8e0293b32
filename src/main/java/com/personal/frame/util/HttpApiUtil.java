/*
 * Builds one Retrofit service on first use, backed by OkHttp with 15-second connect and read
 * timeouts. Every request gets a User-Agent header describing the device. getHttpService creates
 * the instance on demand because the service field is set only in the private constructor.
 */
package com.personal.frame.util;

import android.os.Build;
import android.text.TextUtils;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class HttpApiUtil {
	
	/**
	 * The system property shzw.api overrides the endpoint that the HttpService paths are sent to;
	 * otherwise the default is used.
	 */
	public static final String HOST = System.getProperty("shzw.api", "http://api.example/mall_app/?url=");
	

	private static HttpService httpService;
	private static HttpApiUtil mInstance;
	RequestInterceptor defaultInterceptor = new RequestInterceptor() {
		@Override
		public void intercept(RequestFacade request) {
			// 需要什么默认参数，我们可以在这里统一添加
			request.addHeader("User-Agent", getPhoneType());
		}

	};

	private HttpApiUtil() {
		OkHttpClient client = new OkHttpClient();
		client.setReadTimeout(15, TimeUnit.SECONDS);
		client.setConnectTimeout(15, TimeUnit.SECONDS);

		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.NONE)
				.setRequestInterceptor(defaultInterceptor)
				.setEndpoint(HOST)
				.setClient(new OkClient(client)).build();
		httpService = restAdapter.create(HttpService.class);
	}

	/**
	 * Joins the non-empty parts, e.g. "Manufacturer: X, Model: Y, Release: 9"; an empty part is
	 * skipped along with its label.
	 */
	private String getPhoneType() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		String release = Build.VERSION.RELEASE;
		StringBuilder builder = new StringBuilder();
		if (!TextUtils.isEmpty(manufacturer))
			builder.append("Manufacturer: " + manufacturer + ", ");
		if (!TextUtils.isEmpty(model))
			builder.append("Model: " + model + ", ");
		if (!TextUtils.isEmpty(release))
			builder.append("Release: " + release);
		return builder.toString();
	}

	public static HttpApiUtil getInstance() {
		if (mInstance == null) {
			mInstance = new HttpApiUtil();
		}
		return mInstance;
	}

	public static HttpService getHttpService() {
		if (mInstance == null) {
			mInstance = new HttpApiUtil();
		}
		return httpService;
	}
}
