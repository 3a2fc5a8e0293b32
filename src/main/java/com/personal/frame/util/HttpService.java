/*
 * Declares the shop's REST calls, which Retrofit implements at runtime when HttpApiUtil calls
 * RestAdapter.create. All calls but three are form-encoded POSTs carrying one field named json
 * with the request body as a string. The home, category and featured-area calls are GETs without
 * parameters. Every method returns void and hands the parsed reply bean, or an error, to its
 * Callback; calls whose reply carries only a status use BaseBean.
 */
package com.personal.frame.util;

import com.calvotec.shzw.model.AddressInfoBean;
import com.calvotec.shzw.model.AddressListBean;
import com.calvotec.shzw.model.AddressRegionBean;
import com.calvotec.shzw.model.BaseBean;
import com.calvotec.shzw.model.CartListBean;
import com.calvotec.shzw.model.CategoryBean;
import com.calvotec.shzw.model.CheckOrderBean;
import com.calvotec.shzw.model.CollectBean;
import com.calvotec.shzw.model.FeatureChinaBean;
import com.calvotec.shzw.model.FlowDoneBean;
import com.calvotec.shzw.model.GoodsBean;
import com.calvotec.shzw.model.GoodsCollectBean;
import com.calvotec.shzw.model.HomeBean;
import com.calvotec.shzw.model.LoginBean;
import com.calvotec.shzw.model.OrderDetailBean;
import com.calvotec.shzw.model.OrderListBean;
import com.calvotec.shzw.model.PaymentBean;
import com.calvotec.shzw.model.ProductListBean;
import com.calvotec.shzw.model.ShippingBean;
import com.calvotec.shzw.model.UpdateVersionBean;
import com.calvotec.shzw.model.UserBean;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;

public interface HttpService {

	/**
	 * Sign-up and sign-in both reply with LoginBean.
	 */
	@FormUrlEncoded
	@POST("/user/signup")
	void signup(@Field("json") String param, Callback<LoginBean> callback);

	@FormUrlEncoded
	@POST("/user/signin")
	void login(@Field("json") String param, Callback<LoginBean> callback);

	@FormUrlEncoded
	@POST("/user/info")
	void getUserInfo(@Field("json") String param, Callback<UserBean> callback);

	/**
	 * Order calls cover list, detail, cancel and confirm receipt; the last two reply with status
	 * only.
	 */
	@FormUrlEncoded
	@POST("/order/list")
	void getOrderList(@Field("json") String param, Callback<OrderListBean> callback);

	@FormUrlEncoded
	@POST("/order/orderdetail")
	void getOrderDetail(@Field("json") String param, Callback<OrderDetailBean> callback);
	
	@FormUrlEncoded
	@POST("/order/cancel")
	void cancelOrder(@Field("json") String param, Callback<BaseBean> callback);
	
	@FormUrlEncoded
	@POST("/order/affirmReceived")
	void affirmReceived(@Field("json") String param, Callback<BaseBean> callback);

	/**
	 * Payment for an order replies with PaymentBean.
	 */
	@FormUrlEncoded
	@POST("/order/pay")
	void setPayment(@Field("json") String param, Callback<PaymentBean> callback);
	
	/**
	 * Address calls: list, set default, delete, info, update and add; only list and info return
	 * data beyond status.
	 */
	@FormUrlEncoded
	@POST("/address/list")
	void getAddressList(@Field("json") String param,Callback<AddressListBean> callback);
	
	@FormUrlEncoded
	@POST("/address/setDefault")
	void setAddressDefault(@Field("json") String param,Callback<BaseBean> callback);
	
	@FormUrlEncoded
	@POST("/address/delete")
	void deleteAddres(@Field("json") String param,Callback<BaseBean> callback);
	
	@FormUrlEncoded
	@POST("/address/info")
	void getAddressInfo(@Field("json") String param,Callback<AddressInfoBean> callback);
	
	@FormUrlEncoded
	@POST("/address/update")
	void updateAddres(@Field("json") String param,Callback<BaseBean> callback);
	
	@FormUrlEncoded
	@POST("/address/add")
	void addAddress(@Field("json") String param,Callback<BaseBean> callback);
	
	/**
	 * Order checkout details parse into CheckOrderBean.
	 */
	@FormUrlEncoded
	@POST("/flow/checkOrder")
	void getCheckOrderInfo(@Field("json") String param,Callback<CheckOrderBean> callback);
	
	/**
	 * Shipping info for an order comes from this path and parses into ShippingBean.
	 */
	@FormUrlEncoded
	@POST("/flow/wlgz")
	void getShippingInfo(@Field("json") String param,Callback<ShippingBean> callback);
	
	/**
	 * Region lists used when editing an address.
	 */
	@FormUrlEncoded
	@POST("/region")
	void getRegion(@Field("json") String param,Callback<AddressRegionBean> callback);
	
	
	@FormUrlEncoded
	@POST("/user/collect/list")
	void getCollectionList(@Field("json") String param,Callback<CollectBean> callback);
	
	/**
	 * Goods detail is fetched by POST so its parameters travel in the json field.
	 */
	@FormUrlEncoded
	@POST("/goods") 
	void getGoodsDetail(@Field("json") String param, Callback<GoodsBean> callback);
	
	@FormUrlEncoded
	@POST("/flow/done")
	void flowDone(@Field("json") String param, Callback<FlowDoneBean> callback);
	
	/**
	 * Home data takes no parameters, so this GET sends no form body.
	 */
	@GET("/home/home")
	void getHomeData(Callback<HomeBean> callback);
	
	/**
	 * Cart calls: list, update all, and delete; the last two reply with status only.
	 */
	@FormUrlEncoded
	@POST("/cart/list")
	void getCartList(@Field("json") String para,Callback<CartListBean> callback);
	
	@FormUrlEncoded
	@POST("/cart/updateall")
	void updateCartListGoods(@Field("json") String para,Callback<BaseBean> callback);
	
	@FormUrlEncoded
	@POST("/cart/delete")
	void deleteCartListGoods(@Field("json") String para,Callback<BaseBean> callback);
	
	
	@GET("/category")
	void getCategoryData(Callback<CategoryBean> callback);
	
	/**
	 * Search replies with a product list.
	 */
	@FormUrlEncoded
	@POST("/search") 
	void getProductList(@Field("json") String param, Callback<ProductListBean> callback);
	
	/**
	 * Adding a favourite returns GoodsCollectBean, while removing one returns only a status.
	 */
	@FormUrlEncoded
	@POST("/user/collect/create")
	void addCollect(@Field("json") String param, Callback<GoodsCollectBean> callback);
	
	@FormUrlEncoded
	@POST("/user/collect/delete")
	void removeCollect(@Field("json") String param, Callback<BaseBean> callback);
	
	@FormUrlEncoded
	@POST("/cart/create")
	void addToCart(@Field("json") String param, Callback<BaseBean> callback);
	
	/**
	 * Posting a comment replies with status only.
	 */
	@FormUrlEncoded
	@POST("/comments")
	void addComment(@Field("json") String param, Callback<BaseBean> callback);
	
	@GET("/home/CharacteristicChina")
	void getCharacteristicChinaData(Callback<FeatureChinaBean> callback);
	
	/**
	 * Version check replies with UpdateVersionBean.
	 */
	@FormUrlEncoded
	@POST("/version") 
	void updateVersion(@Field("json") String param, Callback<UpdateVersionBean> callback);
}
