/*
 * Drives the product detail screen, the cart tab inside MainActivity and the cart activity under
 * Robolectric, asserting on drawn views, toasts and the intents the app started. The helpers read
 * view text, draw fresh rows from an XListView's adapter and build a detail screen that has
 * finished loading, while rows, started and tab come from AccountTest. Tests that need a session
 * call login() before building any activity, so the stored uid and sid are read on creation; the
 * logged-out test depends on that call being absent. Server replies are awaited with waitFor, and
 * purely local UI work is flushed with idle().
 */
package com.calvotec.shzw;

import static com.calvotec.shzw.AccountTest.rows;
import static com.calvotec.shzw.AccountTest.started;
import static com.calvotec.shzw.AccountTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.calvotec.shzw.activity.F01_LoginActivity;
import com.calvotec.shzw.activity.G02_ProductDetailActivity;
import com.calvotec.shzw.activity.G02_ProductPhotoActivity;
import com.calvotec.shzw.activity.H01_ShoppingCartActivity;
import com.calvotec.shzw.activity.H02_CheckOrderActivity;
import com.calvotec.shzw.activity.MainActivity;
import com.personal.frame.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Product detail, the cart tab and H01. */
public class CartTest extends ShopTest {

	/**
	 * The cast means a wrong id or a non-text view throws instead of yielding an empty string.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		// Searches from the decor view, so any view in the activity's window is found, not only
		// the content layout.
		return text(a.getWindow().getDecorView(), id);
	}

	/** A freshly drawn cart row of the named goods (its listeners act on that goods). */
	private static View row(XListView list, String name) {
		// Each row is drawn with no convertView, so its listeners act on the item now at that
		// position rather than on a recycled view.
		ListAdapter adapter = rows(list);
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (text(row, R.id.textView2).equals(name)) {
				return row;
			}
		}
		// Null when no row shows the name, which the delete test relies on.
		return null;
	}

	private G02_ProductDetailActivity detail(Intent intent) {
		G02_ProductDetailActivity detail = Robolectric.buildActivity(G02_ProductDetailActivity.class, intent).setup().get();
		// A non-empty name means the goods reply has arrived and been bound, so the callers can
		// read price, stock and spec views.
		waitFor(() -> text(detail, R.id.g02_name).length() > 0);
		return detail;
	}

	@Test
	public void productDetailFromHomeShowsCollectsAndAddsToCart() {
		// Login comes before MainActivity is built so that its requests and the detail's collect
		// state use the seeded user.
		login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Home items appear only after the home reply, so the click must wait for the first item
		// image.
		waitFor(() -> main.findViewById(R.id.a01_list_item1_iv1) != null);
		main.findViewById(R.id.a01_list_item1_iv1).performClick();
		G02_ProductDetailActivity detail = detail(started(main, G02_ProductDetailActivity.class));
		assertEquals("云南普洱茶饼", text(detail, R.id.g02_name));
		assertEquals("¥68.00", text(detail, R.id.g02_price));
		// The stock text sits in the first child of the kuwei container.
		assertTrue(((TextView) ((LinearLayout) detail.findViewById(R.id.g02_kuwei)).getChildAt(0)).getText().toString().contains("库存：120"));
		assertEquals(3, rows((XListView) detail.findViewById(R.id.xlistView)).getCount());

		ViewPager banner = (ViewPager) detail.findViewById(R.id.g02_banner);
		// Tapping the second banner page opens the photo screen with position 1, and its pager
		// shows that page out of the three photos.
		banner.getChildAt(1).performClick();
		Intent photo = started(detail, G02_ProductPhotoActivity.class);
		assertEquals(1, photo.getIntExtra("position", -1));
		ViewPager photos = (ViewPager) Robolectric.buildActivity(G02_ProductPhotoActivity.class, photo).setup().get()
				.findViewById(R.id.banner_viewpager);
		assertEquals(3, photos.getAdapter().getCount());
		assertEquals(1, photos.getCurrentItem());

		TextView collect = (TextView) detail.findViewById(R.id.g02_collect);
		// The seeded user already has this goods collected; each tap waits for the server's reply
		// to flip the label, first off and then back on.
		assertEquals("已收藏", collect.getText().toString());
		collect.performClick();
		waitFor(() -> "收藏".equals(collect.getText().toString()));
		collect.performClick();
		waitFor(() -> "已收藏".equals(collect.getText().toString()));

		// the second specification value, two of it
		((LinearLayout) ((LinearLayout) detail.findViewById(R.id.g02_spec)).getChildAt(1)).getChildAt(1).performClick();
		// One press of add raises the quantity from one to two before it is added.
		detail.findViewById(R.id.g02_add).performClick();
		detail.findViewById(R.id.g02_add_cart).performClick();
		waitFor(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()));

		detail.findViewById(R.id.right_btn).performClick();
		H01_ShoppingCartActivity cart = Robolectric.buildActivity(H01_ShoppingCartActivity.class,
				started(detail, H01_ShoppingCartActivity.class)).setup().get();
		XListView list = (XListView) cart.findViewById(R.id.xListView1);
		// Three seeded cart rows plus this spec make four, so the new spec is a separate row
		// rather than merged into an existing one.
		waitFor(() -> rows(list).getCount() == 4);
		boolean found = false;
		for (int i = 0; i < 4; i++) {
			View row = rows(list).getView(i, null, list);
			// Every row is checked because the order of rows is not fixed: the match needs a spec
			// ending in 500克 and a quantity of ×2.
			found |= text(row, R.id.textView3).endsWith("500克") && text(row, R.id.textView5).equals("×2");
		}
		assertTrue(found);
	}

	@Test
	public void loggedOutAddToCartGoesToLogin() {
		G02_ProductDetailActivity detail = detail(new Intent().putExtra("goods_id", "4"));
		assertEquals("收藏", text(detail, R.id.g02_collect));
		detail.findViewById(R.id.g02_add_cart).performClick();
		// Any toast will do here; the test only needs the click to have been handled before it
		// looks for the login intent.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertNotNull(started(detail, F01_LoginActivity.class));
	}

	@Test
	public void cartTabTotalsQuantityDeleteAndCheckout() {
		login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.toolbar_tabfour).performClick();
		View cart = tab(main, 3);
		XListView list = (XListView) cart.findViewById(R.id.xListView1);
		// the tab asks for the cart twice (initData and onResume): wait for both replies
		waitFor(() -> rows(list).getCount() == 3 && AccountTest.dialogsGone());
		// Nothing is checked at first, so the total is zero and checkout is refused with a toast.
		assertEquals("¥0.00", text(cart, R.id.price));
		cart.findViewById(R.id.jiesuan).performClick();
		assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());

		// 2 x 68 + 1 x 25 + 3 x 12.50, then without the 12.50 goods
		cart.findViewById(R.id.h01_cart_bottom).findViewById(R.id.checkBox1).performClick();
		idle();
		assertEquals("¥198.50", text(cart, R.id.price));
		row(list, "郫县豆瓣酱").findViewById(R.id.checkBox2).performClick();
		idle();
		assertEquals("¥161.00", text(cart, R.id.price));
		cart.findViewById(R.id.jiesuan).performClick();
		// Checkout passes exactly the two checked goods in the goods_id list.
		assertEquals(2, started(main, H02_CheckOrderActivity.class).getStringArrayListExtra("goods_id").size());

		View row = row(list, "郫县豆瓣酱");
		// btn_change enters edit mode, add raises 3 to 4, and a second btn_change sends it; the
		// row is redrawn inside the wait because the old view keeps stale text.
		row.findViewById(R.id.btn_change).performClick();
		row.findViewById(R.id.add).performClick();
		row.findViewById(R.id.btn_change).performClick();
		waitFor(() -> text(row(list, "郫县豆瓣酱"), R.id.textView5).equals("×4"));

		row(list, "郫县豆瓣酱").findViewById(R.id.del).performClick();
		// Deleting is confirmed with the positive button, and the list then drops from three rows
		// to two.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> rows(list).getCount() == 2);
		assertNull(row(list, "郫县豆瓣酱"));
	}

	@Test
	public void cartTabTotalIsExactMoneyAndARefusedDeleteKeepsTheRow() {
		login();
		// Two presses of add take goods 4 from one to three.
		G02_ProductDetailActivity detail = detail(new Intent().putExtra("goods_id", "4"));
		detail.findViewById(R.id.g02_add).performClick();
		detail.findViewById(R.id.g02_add).performClick();
		detail.findViewById(R.id.g02_add_cart).performClick();
		waitFor(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View cart = tab(main, 3);
		XListView list = (XListView) cart.findViewById(R.id.xListView1);
		// The three seeded rows plus goods 4, with both cart replies in and their dialogs closed.
		waitFor(() -> rows(list).getCount() == 4 && AccountTest.dialogsGone());
		// 3 x 39.90
		row(list, "新疆和田大枣").findViewById(R.id.checkBox2).performClick();
		idle();
		// 3 × 39.90 must show as exactly 119.70; any floating-point drift in the sum would show up
		// in this string.
		assertEquals("¥119.70", text(cart, R.id.price));

		// With the session expired the server refuses the delete: the toast says so and all four
		// rows stay.
		AccountTest.expireSession();
		row(list, "新疆和田大枣").findViewById(R.id.del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "登陆过期，请重新登录！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4, rows(list).getCount());
	}
}
