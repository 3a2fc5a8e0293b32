/*
 * Walks through checkout, the order list tabs, order detail, payment, shipment tracking and
 * comments under Robolectric, comparing screen text, toasts, started intents and the Constants
 * refresh flags against the shop's seeded orders. Each hop between screens is done by hand: the
 * test takes the intent an activity started, builds the next activity from it with open(), and
 * sends results back with receiveResult when a screen expects one. The helpers orders(), tab() and
 * confirm() wait until requests are answered and the progress dialog is closed, so assertions only
 * read loaded data. The Constants.is_refresh flags are static state shared by the screens;
 * ShopTest clears them before each test, and some tests assert on them or clear them again.
 */
package com.calvotec.shzw;

import static com.calvotec.shzw.AccountTest.rows;
import static com.calvotec.shzw.AccountTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvotec.shzw.activity.H01_ShoppingCartActivity;
import com.calvotec.shzw.activity.H02_CheckOrderActivity;
import com.calvotec.shzw.activity.I01_OrderDetailActivity;
import com.calvotec.shzw.activity.I01_OrderListActivity;
import com.calvotec.shzw.activity.I02_ShippingStatusActivity;
import com.calvotec.shzw.activity.I03_PaymentActivity;
import com.calvotec.shzw.activity.I04_CommentActivity;
import com.calvotec.shzw.activity.J01_NewAddressActivity;
import com.calvotec.shzw.activity.J02_AddressListActivity;
import com.calvotec.shzw.activity.MainActivity;
import com.calvotec.shzw.activity.PayWebActivity;
import com.calvotec.shzw.model.OrderData;
import com.personal.frame.util.Constants;
import com.personal.frame.view.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Checkout, orders, order detail, payment, tracking and comment. */
public class OrderTest extends ShopTest {

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static <T extends Activity> T open(Class<T> c, Intent intent) {
		// setup() runs the activity through create, start and resume, so its first requests are
		// already sent when this returns.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Waits for the app to start an activity of that class and returns its intent. */
	Intent await(Activity a, Class<?> c) {
		// A one-element array lets the lambda store the intent it found, since a lambda can only
		// capture effectively final locals.
		Intent[] got = new Intent[1];
		// The assignment inside the condition keeps the last polled result, and the loop ends as
		// soon as it is non-null.
		waitFor(() -> (got[0] = started(a, c)) != null);
		return got[0];
	}

	/** A drawn row of the adapter behind a list (the listeners act on that row's item). */
	static View row(ListView list, int i) {
		// An XListView goes through AccountTest.rows, while a plain ListView uses its own adapter;
		// the row is drawn with no convertView, so it is bound to item i now.
		return (list instanceof XListView ? rows((XListView) list) : list.getAdapter()).getView(i, null, list);
	}

	private H02_CheckOrderActivity checkout(Intent intent) {
		H02_CheckOrderActivity check = open(H02_CheckOrderActivity.class, intent);
		// The total is filled only once the checkout reply is bound.
		waitFor(() -> text(check.getWindow().getDecorView(), R.id.h02_total).length() > 0);
		return check;
	}

	@Test
	public void checkoutFromCartMakesOrderWithChosenShippingAndOpensIt() {
		login();
		H01_ShoppingCartActivity cart = open(H01_ShoppingCartActivity.class, new Intent());
		// Select-all is pressed only after all three seeded cart rows are there, so every one of
		// them goes to checkout.
		waitFor(() -> rows((XListView) cart.findViewById(R.id.xListView1)).getCount() == 3);
		cart.findViewById(R.id.h01_cart_bottom).findViewById(R.id.checkBox1).performClick();
		cart.findViewById(R.id.jiesuan).performClick();
		H02_CheckOrderActivity check = checkout(started(cart, H02_CheckOrderActivity.class));
		View screen = check.getWindow().getDecorView();
		assertEquals("张三", text(screen, R.id.h02_address_name));
		assertTrue(text(screen, R.id.h02_address_detail).endsWith("浦东新区 世纪大道100号"));
		// goods 2 x 68 + 25 + 3 x 12.50, shipping 15 + 18 + 8 (each kuwei's first choice)
		assertEquals("¥239.50", text(screen, R.id.h02_total));
		assertEquals("运费：¥41.00", text(screen, R.id.h02_shipping_money));

		// There is one group per kuwei; only the 云南馆 group's courier picker is opened, and it
		// shows as the latest dialog.
		ListView groups = (ListView) check.findViewById(R.id.h02_listview);
		for (int i = 0; i < 3; i++) {
			View group = row(groups, i);
			if (text(group, R.id.h02_kuwei).equals("云南馆")) {
				group.findViewById(R.id.h02_kuaidi).performClick();
			}
		}
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
		choices.performItemClick(null, 1, 1); // 中通快递 8.00 instead of 顺丰 15.00
		idle();
		// Switching that kuwei's courier from 15.00 to 8.00 takes the total from 239.50 to 232.50.
		assertEquals("¥232.50", text(screen, R.id.h02_total));

		// Submitting opens the order list on tab 0 and finishes checkout; the list in turn opens
		// the new order 1001 and finishes itself, and that detail shows the same 232.50.
		check.findViewById(R.id.h02_submit).performClick();
		Intent orders = await(check, I01_OrderListActivity.class);
		assertEquals(0, orders.getIntExtra("order_type", -1));
		assertTrue(check.isFinishing());
		I01_OrderListActivity list = open(I01_OrderListActivity.class, orders);
		Intent detail = await(list, I01_OrderDetailActivity.class);
		assertEquals("1001", detail.getStringExtra("order_id"));
		assertTrue(list.isFinishing());
		I01_OrderDetailActivity order = open(I01_OrderDetailActivity.class, detail);
		waitFor(() -> text(order.getWindow().getDecorView(), R.id.trade_item_total).length() > 0);
		assertEquals("¥232.50", text(order.getWindow().getDecorView(), R.id.trade_item_total));
	}

	@Test
	public void checkoutChoosesAnotherAddressAndRefusesWithoutOne() {
		login();
		Intent intent = new Intent().putStringArrayListExtra("goods_id", new ArrayList<>(List.of("5")));
		H02_CheckOrderActivity check = checkout(intent);
		View screen = check.getWindow().getDecorView();
		// One goods, goods 5, makes a total of ¥43.00.
		assertEquals("¥43.00", text(screen, R.id.h02_total));

		// a tap lists the addresses to choose from; choosing 李四 comes back and asks again
		check.findViewById(R.id.h02_address).performClick();
		Intent choose = started(check, J02_AddressListActivity.class);
		// The address list is opened with flag 1; in that mode, tapping a row finishes the list
		// with a result.
		assertEquals(1, choose.getIntExtra("flag", 0));
		J02_AddressListActivity addresses = open(J02_AddressListActivity.class, choose);
		XListView list = (XListView) addresses.findViewById(R.id.address_manage_list);
		// rows() is null until the list's adapter is set, so that is checked before the count.
		waitFor(() -> rows(list) != null && rows(list).getCount() == 2);
		row(list, 1).performClick();
		waitFor(addresses::isFinishing);
		// The list's result is handed back under the original request intent, which the checkout
		// screen handles by asking the server for the chosen address.
		shadowOf(check).receiveResult(choose, Activity.RESULT_OK, shadowOf(addresses).getResultIntent());
		waitFor(() -> text(screen, R.id.h02_address_name).equals("李四"));

		// with every address deleted there is none: submit is refused and a tap adds one
		check.findViewById(R.id.h02_address).performClick();
		XListView again = (XListView) open(J02_AddressListActivity.class, started(check, J02_AddressListActivity.class))
				.findViewById(R.id.address_manage_list);
		waitFor(() -> rows(again) != null && rows(again).getCount() == 2);
		// n counts the addresses that remain; row 0 is deleted each time, and after the last one
		// the list is hidden instead of being shown with no rows. left is copied because the
		// lambda needs an effectively final value.
		for (int n = 2; n > 0; n--) {
			int left = n - 1;
			row(again, 0).findViewById(R.id.address_item_delete).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitFor(() -> left == 0 ? again.getVisibility() == View.GONE : rows(again).getCount() == left);
		}
		// A cancelled result still makes checkout reload, and with no address left it shows
		// address_none; submitting is then refused, and a tap opens the new-address screen with
		// flag 1.
		shadowOf(check).receiveResult(choose, Activity.RESULT_CANCELED, null);
		waitFor(() -> screen.findViewById(R.id.h02_address_none).getVisibility() == View.VISIBLE);
		check.findViewById(R.id.h02_submit).performClick();
		waitFor(() -> "请添加收货地址".equals(ShadowToast.getTextOfLatestToast()));
		check.findViewById(R.id.h02_address).performClick();
		assertEquals(1, started(check, J01_NewAddressActivity.class).getIntExtra("flag", 0));
	}

	/** The goods row of an order row's kuwei group (its comment button is trade_item_ok). */
	static View goods(View order, int kuwei, int goods) {
		// trade_item_body holds one child per kuwei group, and each group's trade_body_body holds
		// one child per goods.
		View group = ((ViewGroup) order.findViewById(R.id.trade_item_body)).getChildAt(kuwei);
		return ((ViewGroup) group.findViewById(R.id.trade_body_body)).getChildAt(goods);
	}

	private void confirm(String toast) {
		// In these order dialogs the negative button is the one that goes ahead; the matching
		// toast shows that the server's answer has arrived.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void ordersFromProfileTabsPayCancelAndConfirm() {
		login();
		MainActivity main = open(MainActivity.class, new Intent());
		main.findViewById(R.id.toolbar_tabfive).performClick();
		// The fifth toolbar tab is the profile, whose e01_profile_dfk entry opens the order list.
		AccountTest.tab(main, 4).findViewById(R.id.e01_profile_dfk).performClick();
		I01_OrderListActivity list = open(I01_OrderListActivity.class, started(main, I01_OrderListActivity.class));
		XListView unpaid = orders(list, 0);
		assertEquals(1, rows(unpaid).getCount());
		View order = row(unpaid, 0);
		assertEquals("等待付款", text(order, R.id.order_type));
		// On an unpaid row trade_item_ok pays: the payment intent carries the whole OrderData,
		// here order 5.
		footer(order, R.id.trade_item_ok).performClick();
		assertEquals("5", ((OrderData) started(list, I03_PaymentActivity.class).getSerializableExtra("order")).order_id);
		// Item position 1 opens the first order here, so the detail intent carries order 5.
		unpaid.performItemClick(null, 1, 1);
		assertEquals("5", started(list, I01_OrderDetailActivity.class).getStringExtra("order_id"));

		// trade_item_check cancels; once it is confirmed, the unpaid tab holds no orders.
		footer(order, R.id.trade_item_check).performClick();
		confirm("订单已取消");
		assertEquals(0, rows(unpaid).getCount());
		// 全部, first shown after the cancel, lists each order once, the cancelled one first
		XListView all = orders(list, 4);
		assertEquals(5, rows(all).getCount());
		assertEquals("交易取消", text(row(all, 0), R.id.order_type));

		XListView shipped = orders(list, 2);
		// On the shipped tab trade_item_ok confirms receipt, and the confirmed order leaves that
		// tab.
		footer(row(shipped, 0), R.id.trade_item_ok).performClick();
		confirm("订单已确认收货");
		assertEquals(0, rows(shipped).getCount());
	}

	@Test
	public void detailShowsOrderAndPaysOnlineWhileItStaysUnpaid() {
		login();
		I01_OrderListActivity list = open(I01_OrderListActivity.class, new Intent().putExtra("order_type", 0));
		orders(list, 0).performItemClick(null, 1, 1);
		// The controller is kept so the detail can later be paused and resumed, which makes it
		// reload.
		ActivityController<I01_OrderDetailActivity> controller = Robolectric.buildActivity(I01_OrderDetailActivity.class,
				started(list, I01_OrderDetailActivity.class)).setup();
		View screen = controller.get().getWindow().getDecorView();
		waitFor(() -> screen.findViewById(R.id.trade_item_total) != null);
		assertEquals("张三", text(screen, R.id.address_name));
		assertEquals("滇红功夫红茶", text(screen, R.id.trade_body_text));
		assertEquals("¥45.00", text(screen, R.id.goods_money));
		assertEquals("¥8.00", text(screen, R.id.shipping_money));
		// Goods 45.00 plus shipping 8.00 gives the 53.00 total.
		assertEquals("¥53.00", text(screen, R.id.trade_item_total));
		View order = ((ViewGroup) screen.findViewById(R.id.body)).getChildAt(0);
		footer(order, R.id.trade_item_ok).performClick();

		// the list leaves out 余额支付 and 翼支付
		I03_PaymentActivity payment = open(I03_PaymentActivity.class, started(controller.get(), I03_PaymentActivity.class));
		ListView methods = (ListView) payment.findViewById(R.id.listView);
		// Two payment methods are listed and the first is 支付宝; choosing it opens the web pay
		// screen and finishes the payment screen.
		assertEquals(2, methods.getAdapter().getCount());
		assertEquals("支付宝", text(row(methods, 0), R.id.pay_name));
		methods.performItemClick(null, 0, 0);
		PayWebActivity pay = open(PayWebActivity.class, await(payment, PayWebActivity.class));
		assertTrue(payment.isFinishing());
		WebView web = (WebView) pay.findViewById(R.id.pay_web);
		// The pay page is loaded as HTML data, so the test takes its first href, checks that it
		// ends with from=app and hands it to the WebViewClient as if it had been followed.
		Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(shadowOf(web).getLastLoadDataWithBaseURL().data);
		assertTrue(link.find() && link.group(1).endsWith("from=app"));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
		assertTrue(pay.isFinishing());
		// Leaving the pay page sets the refresh flags of list tabs 0 and 4.
		assertTrue(Constants.is_refresh0 && Constants.is_refresh4);

		// back on the detail it reloads: still unpaid; then it is cancelled there
		controller.pause().resume();
		waitFor(() -> !Constants.is_refresh_detail && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("等待付款", text(screen, R.id.order_type));
		footer(((ViewGroup) screen.findViewById(R.id.body)).getChildAt(0), R.id.trade_item_check).performClick();
		confirm("订单已取消");
		// A cancel made from the detail finishes the detail screen.
		assertTrue(controller.get().isFinishing());
	}

	/** An order's detail, loaded, and the view of the order in it. */
	private View detail(String orderId, List<Activity> screens) {
		I01_OrderDetailActivity detail = open(I01_OrderDetailActivity.class, new Intent().putExtra("order_id", orderId));
		// Every opened detail is kept so the test can later check which screens finished.
		screens.add(detail);
		View screen = detail.getWindow().getDecorView();
		// The total view exists and the progress dialog is closed only after the order reply is
		// bound.
		waitFor(() -> screen.findViewById(R.id.trade_item_total) != null && !ShadowDialog.getLatestDialog().isShowing());
		return ((ViewGroup) screen.findViewById(R.id.body)).getChildAt(0);
	}

	@Test
	public void detailKeepsWhatTheShopRefusesAndReadsALonePoint() {
		login();
		List<Activity> screens = new ArrayList<>();
		View unpaid = detail("5", screens);
		// a lone point typed as the surplus to pay reads as 0.
		unpaid.findViewById(R.id.checkBox1).performClick();
		EditText surplus = (EditText) unpaid.findViewById(R.id.edit_text);
		surplus.setText(".");
		idle();
		assertEquals("0.", surplus.getText().toString());
		unpaid.findViewById(R.id.add_surplus_ok).performClick();
		assertEquals("支付的余额输入必须大于0", ShadowToast.getTextOfLatestToast());

		// cancelled or received on another screen first, the shop refuses the second: its word shows and the screen stays
		View shipped = detail("3", screens);
		footer(detail("5", screens), R.id.trade_item_check).performClick();
		confirm("订单已取消");
		footer(detail("3", screens), R.id.trade_item_ok).performClick();
		confirm("订单已确认收货");
		// The flags are cleared so that the refused actions can be shown to set none of them.
		Constants.is_refresh0 = Constants.is_refresh2 = Constants.is_refresh3 = Constants.is_refresh4 = false;
		// The old views retry both actions: the server's refusal is shown as a toast, and neither
		// screen finishes.
		footer(unpaid, R.id.trade_item_check).performClick();
		confirm("该订单不能取消");
		footer(shipped, R.id.trade_item_ok).performClick();
		confirm("该订单不能确认收货");
		assertFalse(screens.get(0).isFinishing() || screens.get(1).isFinishing());
		assertFalse(Constants.is_refresh0 || Constants.is_refresh2 || Constants.is_refresh3 || Constants.is_refresh4);
	}

	@Test
	public void shippedOrderTracksEachKuweiAndConfirmsFromDetail() {
		login();
		ActivityController<I01_OrderListActivity> controller = Robolectric.buildActivity(I01_OrderListActivity.class,
				new Intent().putExtra("order_type", 2)).setup();
		XListView shipped = orders(controller.get(), 2);
		((ViewGroup) row(shipped, 0).findViewById(R.id.trade_item_body)).getChildAt(0)
				.findViewById(R.id.trade_item_check).performClick();
		Intent track = started(controller.get(), I02_ShippingStatusActivity.class);
		assertEquals("四川馆", track.getStringExtra("kuwei_name"));
		I02_ShippingStatusActivity status = open(I02_ShippingStatusActivity.class, track);
		waitFor(() -> text(status.getWindow().getDecorView(), R.id.express_name).length() > 0);
		assertEquals("中通快递", text(status.getWindow().getDecorView(), R.id.express_name));
		assertEquals("快递单号：ZT3000000003", text(status.getWindow().getDecorView(), R.id.express_orderNum));
		// The tracking reply lists two entries, each drawn as a child of express_info.
		assertEquals(2, ((ViewGroup) status.findViewById(R.id.express_info)).getChildCount());

		shipped.performItemClick(null, 1, 1);
		I01_OrderDetailActivity detail = open(I01_OrderDetailActivity.class, started(controller.get(), I01_OrderDetailActivity.class));
		View screen = detail.getWindow().getDecorView();
		waitFor(() -> screen.findViewById(R.id.trade_item_total) != null);
		footer(((ViewGroup) screen.findViewById(R.id.body)).getChildAt(0), R.id.trade_item_ok).performClick();
		confirm("订单已确认收货");
		assertTrue(detail.isFinishing());
		// Once the order is confirmed on its detail, resuming the list reloads it, and the shipped
		// tab ends up empty.
		controller.pause().resume();
		waitFor(() -> rows(shipped).getCount() == 0 && !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void commentIsRefusedWhenEmptyThenSentAndReturned() {
		login();
		ActivityController<I01_OrderListActivity> controller = Robolectric.buildActivity(I01_OrderListActivity.class,
				new Intent().putExtra("order_type", 3)).setup();
		XListView finished = orders(controller.get(), 3);
		// The comment button of the first goods in the first kuwei opens the comment screen for
		// goods 1.
		goods(row(finished, 0), 0, 0).findViewById(R.id.trade_item_ok).performClick();
		idle();
		Intent intent = started(controller.get(), I04_CommentActivity.class);
		assertEquals("1", intent.getStringExtra("goods_id"));
		ActivityController<I04_CommentActivity> commentController = Robolectric.buildActivity(I04_CommentActivity.class, intent).setup();
		I04_CommentActivity comment = commentController.get();
		// An empty comment is refused with a toast, and the screen stays open.
		comment.findViewById(R.id.button).performClick();
		waitFor(() -> "请填写评论内容".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(comment.isFinishing());
		((EditText) comment.findViewById(R.id.editText)).setText("很好喝");
		// turning the phone keeps what was typed
		comment = commentController.recreate().get();
		assertEquals("很好喝", text(comment.getWindow().getDecorView(), R.id.editText));
		comment.findViewById(R.id.button).performClick();
		waitFor(comment::isFinishing);
		// A sent comment finishes the screen with result code 1.
		assertEquals(1, shadowOf(comment).getResultCode());

		// back on the list: reloaded, goods 1 commented, goods 6 (the other kuwei) still to comment
		shadowOf(controller.get()).receiveResult(intent, 1, shadowOf(comment).getResultIntent());
		controller.pause().resume();
		waitFor(() -> rows(finished).getCount() == 1 && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.GONE, goods(row(finished, 0), 0, 0).findViewById(R.id.trade_item_ok).getVisibility());
		assertEquals(View.VISIBLE, goods(row(finished, 0), 1, 0).findViewById(R.id.trade_item_ok).getVisibility());
	}

	@Test
	public void orderListKeepsRowsTheShopRefusesAndThroughAFailedRefresh() {
		login();
		I01_OrderListActivity list = open(I01_OrderListActivity.class, new Intent().putExtra("order_type", 0));
		// Both tabs are loaded before the session is cut, so each has its single order row.
		XListView unpaid = orders(list, 0);
		XListView shipped = orders(list, 2);
		// with the session expired the shop refuses the cancel, then (logged out) the confirmation
		AccountTest.expireSession();
		footer(row(unpaid, 0), R.id.trade_item_check).performClick();
		confirm("登陆过期，请重新登录！");
		footer(row(shipped, 0), R.id.trade_item_ok).performClick();
		confirm("请先登录！");
		// Neither refusal removes a row.
		assertEquals(1, rows(unpaid).getCount());
		assertEquals(1, rows(shipped).getCount());
		// a pull with no network keeps the rows and ends the refresh
		offline();
		AccountTest.pull(shipped);
		waitFor(() -> "网络错误，请检查网络后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, rows(shipped).getCount());
		assertFalse(AccountTest.refreshing(shipped));
	}

	/** The root view of one order-type tab. */
	static View tab(I01_OrderListActivity a, int type) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.i01_viewpager);
		// getView() is null while the fragment for that position has no view yet, which orders()
		// waits out.
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(type).getView();
	}

	/** Switches to a tab and waits for its orders (every request answered). */
	XListView orders(I01_OrderListActivity a, int type) {
		((ViewGroup) a.findViewById(R.id.i01_tabs)).getChildAt(type).performClick();
		// The tab counts as loaded when its view is visible and the progress dialog is closed.
		waitFor(() -> tab(a, type) != null && tab(a, type).getVisibility() == View.VISIBLE
				&& !ShadowDialog.getLatestDialog().isShowing());
		return (XListView) tab(a, type).findViewById(R.id.xListView1);
	}

	/** A footer button (cancel, pay, confirm) of an order row. */
	static View footer(View row, int id) {
		ViewGroup r = (ViewGroup) row;
		// The footer is the row's last child, so the same ids can be looked up in list rows and in
		// detail views.
		return r.getChildAt(r.getChildCount() - 1).findViewById(id);
	}
}
