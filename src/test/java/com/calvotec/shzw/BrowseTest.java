/*
 * Tests the browsing screens under Robolectric: the home tab with banners and goods, the QR
 * scanner fed with camera frames, the category tab, the product lists with search, sort, paging
 * and pull-to-refresh, and the feature halls with their goods. The helpers after and click empty
 * the started-activity queue, perform a user action, run the looper and return what was started,
 * so each check sees only that action's screen. Goods lists are read through names, which turns
 * the two-goods-a-row layout back into a flat list of names.
 */
package com.calvotec.shzw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvotec.shzw.activity.A01_FeatureChinaActivity;
import com.calvotec.shzw.activity.CaptureActivity;
import com.calvotec.shzw.activity.G01_ProductListActivity;
import com.calvotec.shzw.activity.G02_ProductDetailActivity;
import com.calvotec.shzw.activity.G03_GoodsListActivity;
import com.calvotec.shzw.activity.MainActivity;
import com.calvotec.shzw.activity.WebViewActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.personal.frame.view.XListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Home, scan, web page, category, product list, feature China and star products. */
public class BrowseTest extends ShopTest {

	/**
	 * Set by startMain; tab reads the fragments through it.
	 */
	private MainActivity main;

	private View tab(int position) {
		// FragmentPagerAdapter tags each attached fragment as "android:switcher:<pager
		// id>:<position>", so this finds the one already showing rather than making a new one.
		Fragment f = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mViewPager + ":" + position);
		return f.getView();
	}

	private MainActivity startMain() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return main;
	}

	/** Does what a user does and returns the screen that opened (earlier starts are dropped first). */
	private Intent after(Activity from, Runnable action) {
		// Empty body: the loop only drains starts left from earlier, so the next one read is
		// caused by action.
		while (shadowOf(from).getNextStartedActivity() != null) {
		}
		action.run();
		idle();
		// Null when the action started nothing, as the blank camera frame shows.
		return shadowOf(from).getNextStartedActivity();
	}

	private Intent click(Activity from, View v) {
		return after(from, v::performClick);
	}

	private static Intent opens(Class<?> c, Intent intent) {
		assertEquals(c.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private <T extends Activity> T open(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, opens(c, intent)).setup().get();
	}

	private static ListAdapter rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Goods names as the two-a-row list shows them. */
	private static List<String> names(XListView list) {
		List<String> names = new ArrayList<>();
		ListAdapter rows = rows(list);
		for (int i = 0; rows != null && i < rows.getCount(); i++) {
			View row = rows.getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.a01_list_item4_title1)).getText().toString());
			if (row.findViewById(R.id.a01_list_item4_layout2).getVisibility() == View.VISIBLE) {
				names.add(((TextView) row.findViewById(R.id.a01_list_item4_title2)).getText().toString());
			}
		}
		return names;
	}

	/** Waits until the goods list shows these names. */
	private void shows(Activity a, String... expected) {
		// The product list and the other lists give their XListView different ids.
		XListView list = (XListView) a.findViewById(a instanceof G01_ProductListActivity ? R.id.xListView1 : R.id.xlistView);
		try {
			waitFor(() -> names(list).equals(Arrays.asList(expected)));
		} catch (AssertionError e) {
			// When the wait runs out, this reports the expected and shown lists side by side
			// instead of a bare time-out.
			assertEquals(Arrays.asList(expected), names(list));
		}
	}

	/**
	 * 12 goods in all; the tests show a first page of 10 and a load-more that adds the last 2.
	 */
	private static final String[] ALL = {"云南普洱茶饼", "滇红功夫红茶", "新疆和田大枣", "吐鲁番葡萄干", "四川老腊肉", "麻辣牛肉干",
			"古树普洱散茶", "阿克苏薄皮核桃", "若羌灰枣", "郫县豆瓣酱", "老坛泡椒辣酱", "滇红金芽"};
	/** G03 without kuwei: the shop's own order. */
	private static final String[] STARS = {"云南普洱茶饼", "滇红功夫红茶", "古树普洱散茶", "新疆和田大枣", "吐鲁番葡萄干", "阿克苏薄皮核桃",
			"若羌灰枣", "四川老腊肉", "郫县豆瓣酱", "麻辣牛肉干", "老坛泡椒辣酱", "滇红金芽"};

	@Test
	public void homeShowsItsPartsAndOpensEachPlace() {
		startMain();
		View home = tab(0);
		XListView list = (XListView) home.findViewById(R.id.home_listview);
		waitFor(() -> rows(list) != null);
		// 2 floors, 1 middle ad, the hot-goods header, 6 hot goods two a row
		assertEquals(7, rows(list).getCount());
		ViewPager banners = (ViewPager) main.findViewById(R.id.banner_viewpager);
		assertEquals(3, banners.getAdapter().getCount());
		// the first banner is in place as soon as the page has loaded, before the timer moves it
		idle();
		assertEquals(0, banners.getCurrentItem());
		View first = banners.findViewWithTag("0");
		// A missing first page gives 0, and since the pager's width is positive, that fails.
		assertEquals(banners.getWidth(), first == null ? 0 : first.getWidth());
		assertTrue(banners.getWidth() > 0);

		EditText search = (EditText) home.findViewById(R.id.search_input);
		search.setText("枣");
		Intent found = after(main, () -> search.onEditorAction(EditorInfo.IME_ACTION_SEARCH));
		assertEquals("枣", opens(G01_ProductListActivity.class, found).getStringExtra("keywords"));
		// The search box is cleared after a search.
		assertEquals("", search.getText().toString());

		// Rows 0 to 3 hold the floors, the ad and the header, so row 4 is the first hot-goods row;
		// its left goods has id "1".
		Intent goods = click(main, rows(list).getView(4, null, list).findViewById(R.id.a01_list_item4_layout1));
		assertEquals("1", opens(G02_ProductDetailActivity.class, goods).getStringExtra("goods_id"));
		Intent web = click(main, banners.findViewWithTag("1"));
		assertEquals("https://www.example.com/", opens(WebViewActivity.class, web).getStringExtra("url"));
		opens(A01_FeatureChinaActivity.class, click(main, main.findViewById(R.id.LinearLayout2)));
		opens(G03_GoodsListActivity.class, click(main, main.findViewById(R.id.LinearLayout3)));
		opens(CaptureActivity.class, click(main, home.findViewById(R.id.QR_code)));
		main.findViewById(R.id.LinearLayout1).performClick();
		idle();
		// This entry switches the pager to tab 1 instead of starting a screen.
		assertEquals(1, ((ViewPager) main.findViewById(R.id.mViewPager)).getCurrentItem());

		// the banners move on by themselves every 5 s
		waitFor(() -> banners.getCurrentItem() == 1);
	}

	@Test
	public void webAdOpensItsPage() {
		startMain();
		XListView list = (XListView) tab(0).findViewById(R.id.home_listview);
		waitFor(() -> rows(list) != null);
		// Row 2 is the middle ad, after the two floors.
		Intent intent = click(main, rows(list).getView(2, null, list).findViewById(R.id.a01_list_item2_iv));
		WebViewActivity page = open(WebViewActivity.class, intent);
		WebView web = (WebView) page.findViewById(R.id.web_view);
		assertEquals("https://www.example.com/sale", shadowOf(web).getLastLoadedUrl());
		page.findViewById(R.id.back).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void scanReadsAQrCodeFromTheCameraAndOpensIt() throws Exception {
		// The scanner's camera starts only once the preview surface exists, so the test tells each
		// callback the surface was created.
		CaptureActivity capture = open(CaptureActivity.class, new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class));
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) capture.findViewById(R.id.capture_preview)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		assertTrue(shadowOf(camera).isPreviewing());

		// a 640x480 NV21 frame: white, then with a QR code in it
		byte[] frame = new byte[640 * 480 * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		// An all-white frame holds no code, so nothing is started and the scanner stays open.
		assertNull(after(capture, () -> shadowOf(camera).invokePreviewCallback(frame.clone())));
		assertFalse(capture.isFinishing());

		BitMatrix code = new QRCodeWriter().encode("https://www.example.com/scan", BarcodeFormat.QR_CODE, 240, 240);
		for (int y = 0; y < 240; y++) {
			for (int x = 0; x < 240; x++) {
				// Only the luma plane is drawn: the 240x240 code is centred, at x 200 to 439 and y
				// 120 to 359, since (640 - 240) / 2 = 200 and (480 - 240) / 2 = 120.
				frame[(y + 120) * 640 + x + 200] = code.get(x, y) ? 0 : (byte) 255;
			}
		}
		Intent web = after(capture, () -> shadowOf(camera).invokePreviewCallback(frame));
		assertEquals("https://www.example.com/scan", opens(WebViewActivity.class, web).getStringExtra("url"));
		// A read code opens its page and closes the scanner.
		assertTrue(capture.isFinishing());
	}

	@Test
	@Config(qualifiers = "w360dp-h760dp")
	public void categoryTabListsBothSidesAndOpensAChild() {
		startMain();
		View category = tab(1);
		ListView left = (ListView) category.findViewById(R.id.left_listview);
		ListView right = (ListView) category.findViewById(R.id.pinnedListView);
		// 3 top categories fill the left list.
		waitFor(() -> left.getAdapter() != null && left.getChildCount() == 3);
		assertEquals("干果", ((TextView) left.getChildAt(1).findViewById(R.id.b01_left_item_tv)).getText());

		Intent child = click(main, right.getChildAt(1).findViewById(R.id.b0_right_layout2));
		// The second row's child category passes id "12" to the product list.
		assertEquals("12", opens(G01_ProductListActivity.class, child).getStringExtra("id"));
		opens(CaptureActivity.class, click(main, category.findViewById(R.id.QR_code)));

		// a left tap scrolls the right list to that section: headers and one row each before it
		left.performItemClick(left.getChildAt(2), 2, 2);
		idle();
		// Sections 0 and 1 each take a header and one row, positions 0 to 3, so section 2 starts
		// at 4.
		assertEquals(4, right.getFirstVisiblePosition());
		assertEquals(View.VISIBLE, left.getChildAt(2).findViewById(R.id.b01_left_item_view).getVisibility());
		// scrolling the right list marks its section on the left
		right.setSelection(2);
		idle();
		assertEquals(View.VISIBLE, left.getChildAt(1).findViewById(R.id.b01_left_item_view).getVisibility());
		assertEquals(View.INVISIBLE, left.getChildAt(2).findViewById(R.id.b01_left_item_view).getVisibility());
	}

	private G01_ProductListActivity productList(String key, String value) {
		return open(G01_ProductListActivity.class, new Intent(RuntimeEnvironment.getApplication(), G01_ProductListActivity.class).putExtra(key, value));
	}

	@Test
	public void productListSearchesByKeywordsOrCategory() {
		G01_ProductListActivity g01 = productList("id", "2");
		shows(g01, "新疆和田大枣", "吐鲁番葡萄干", "阿克苏薄皮核桃", "若羌灰枣");
		// a search in the list drops the category
		EditText search = (EditText) g01.findViewById(R.id.search_input);
		search.setText("普洱");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		shows(g01, "云南普洱茶饼", "古树普洱散茶");
	}

	@Test
	public void searchThatFindsNothingShowsNoGoods() {
		G01_ProductListActivity g01 = productList("keywords", "不存在的商品");
		XListView list = (XListView) g01.findViewById(R.id.xListView1);
		waitFor(() -> rows(list) != null);
		// A search with no hits still sets an adapter, with 0 rows.
		assertEquals(0, rows(list).getCount());
	}

	@Test
	public void sortTabsReachTheServersOrder() {
		G01_ProductListActivity g01 = productList("keywords", "枣");
		shows(g01, "新疆和田大枣", "若羌灰枣");
		g01.findViewById(R.id.tabThree).performClick();
		// The third sort tab shows the two results in reverse; the second tab restores the first
		// order.
		shows(g01, "若羌灰枣", "新疆和田大枣");
		g01.findViewById(R.id.tabTwo).performClick();
		shows(g01, "新疆和田大枣", "若羌灰枣");
	}

	private static void loadMore(XListView list) {
		// The footer is the full adapter's last position; its child 0 is the text that takes the
		// load-more tap.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		((android.view.ViewGroup) footer).getChildAt(0).performClick();
	}

	@Test
	public void loadMoreAppendsAndPullToRefreshStartsAgain() {
		G01_ProductListActivity g01 = productList("keywords", "");
		XListView list = (XListView) g01.findViewById(R.id.xListView1);
		shows(g01, Arrays.copyOf(ALL, 10));
		loadMore(list);
		shows(g01, ALL);
		AccountTest.pull(list);
		// A pull goes back to the first page of 10, dropping the loaded extras.
		shows(g01, Arrays.copyOf(ALL, 10));
	}

	/** Offline, a refresh and a load-more fail and leave the rows; back online both go on from there. */
	private void keepsRowsAndPageOffline(Activity a, XListView list, String[] all) {
		String[] first = Arrays.copyOf(all, 10);
		shows(a, first);
		offline();
		AccountTest.pull(list);
		// Each failed attempt closes its dialog, so the next step starts only after the previous
		// one failed.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		loadMore(list);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Both failures leave the first 10 rows as they were.
		assertEquals(Arrays.asList(first), names(list));
		online();
		loadMore(list);
		// Online, one load-more brings exactly the last 2, so the failed one did not move the page
		// on.
		shows(a, all);
		AccountTest.pull(list);
		shows(a, first);
	}

	@Test
	public void listsKeepTheirRowsAndPageWhenTheNetworkFails() {
		G01_ProductListActivity g01 = productList("keywords", "");
		keepsRowsAndPageOffline(g01, (XListView) g01.findViewById(R.id.xListView1), ALL);
		G03_GoodsListActivity g03 = open(G03_GoodsListActivity.class, new Intent(RuntimeEnvironment.getApplication(), G03_GoodsListActivity.class));
		keepsRowsAndPageOffline(g03, (XListView) g03.findViewById(R.id.xlistView), STARS);
	}

	@Test
	public void featureChinaListsHallsAndOpensTheirGoods() {
		A01_FeatureChinaActivity halls = open(A01_FeatureChinaActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), A01_FeatureChinaActivity.class));
		XListView list = (XListView) halls.findViewById(R.id.xlistView);
		// Waits for the 3 halls, then runs the looper so the list lays out its children.
		waitFor(() -> rows(list).getCount() == 3);
		idle();
		// Child 2 is the second hall, since child 0 is the header.
		View xinjiang = list.getChildAt(2);
		assertEquals("新疆馆", ((TextView) xinjiang.findViewById(R.id.a01_feature_china_tv)).getText());
		Intent intent = after(halls, () -> list.performItemClick(xinjiang, 2, 1));
		// The hall passes its number as the kuwei extra, which the goods list uses as its title
		// and filter.
		assertEquals("2", intent.getStringExtra("kuwei"));
		G03_GoodsListActivity g03 = open(G03_GoodsListActivity.class, intent);
		assertEquals("新疆馆", ((TextView) g03.findViewById(R.id.title)).getText());
		shows(g03, "新疆和田大枣", "吐鲁番葡萄干", "阿克苏薄皮核桃", "若羌灰枣");
	}

	@Test
	public void starProductsWithoutKuweiListTheShopsGoods() {
		G03_GoodsListActivity g03 = open(G03_GoodsListActivity.class, new Intent(RuntimeEnvironment.getApplication(), G03_GoodsListActivity.class));
		// Without kuwei the screen uses its default title.
		assertEquals("明星产品", ((TextView) g03.findViewById(R.id.title)).getText());
		// no sort asked: the shop's own order
		shows(g03, Arrays.copyOf(STARS, 10));
	}

	@Test
	public void homeAfterTheSystemRebuildsItAndAFailedRefresh() {
		// rebuilt by the system (a turned phone), MainActivity gets its restored home tab back
		main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
		XListView list = (XListView) tab(0).findViewById(R.id.home_listview);
		waitFor(() -> rows(list) != null);
		// Switching to tab 1 and back is not needed for the pull; the list keeps its rows while
		// another tab shows.
		main.findViewById(R.id.LinearLayout1).performClick();
		idle();
		// a pull with no network ends the refresh
		offline();
		AccountTest.pull(list);
		// The refresh starts from the touch handling, before any reply, and the network failure
		// later ends it.
		assertTrue(AccountTest.refreshing(list));
		waitFor(() -> "网络错误，请检查网络后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(AccountTest.refreshing(list));
	}
}
