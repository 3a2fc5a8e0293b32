/*
 * Drives the login screen and the main screen's profile and collection tabs under Robolectric,
 * checking toasts, the stored session, the screens started and the list rows. Several static
 * helpers here are shared with the other test classes: started reads the started-activity queue,
 * rows, pull and refreshing work on an XListView, and expireSession swaps the stored session for
 * one the shop refuses. Checks that follow a request are put inside waitFor rather than asserted
 * at once.
 */
package com.calvotec.shzw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.calvotec.shzw.activity.F01_LoginActivity;
import com.calvotec.shzw.activity.G02_ProductDetailActivity;
import com.calvotec.shzw.activity.I01_OrderListActivity;
import com.calvotec.shzw.activity.J02_AddressListActivity;
import com.calvotec.shzw.activity.MainActivity;
import com.calvotec.shzw.model.Session;
import com.personal.frame.view.MyProgressDialog;
import com.personal.frame.view.XListView;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login and sign-up, the profile tab and the collection tab. */
public class AccountTest extends ShopTest {

	/** The next started activity of that class, skipping others (splash, login pop-ups). */
	static Intent started(Activity a, Class<?> c) {
		// Each intent read is taken off the queue, so skipped ones are gone for later calls; when
		// the queue runs out the result is null.
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
			if (i.getComponent().getClassName().equals(c.getName())) {
				return i;
			}
		}
		return null;
	}

	/** The root view of a tab's fragment. */
	static View tab(MainActivity main, int index) {
		// Index counts tabs from 0; these tests use 2 for the collection tab and 4 for the profile
		// tab.
		ViewPager pager = (ViewPager) main.findViewById(R.id.mViewPager);
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
	}

	static ListAdapter rows(XListView list) {
		// XListView always wraps its adapter because it adds a header and a footer, so this
		// returns only the data rows; it is null until a screen sets its own adapter.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Pulls the list down from its top, as a finger asks it to refresh. */
	static void pull(XListView list) {
		// All three events share one time; the finger goes from y 10 to 200 to 300, so the move
		// shows the header and the lift, 290 px below the press, starts a refresh.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 300, 0));
	}

	/** Whether the list's pull-to-refresh header (its first row) still shows it refreshing. */
	static boolean refreshing(XListView list) {
		ArrayList<View> found = new ArrayList<>();
		// Position 0 of the full adapter is XListView's header; its hint carries this text only
		// between a pull and stopRefresh.
		list.getAdapter().getView(0, null, list).findViewsWithText(found, "刷新中…", View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}

	/** Makes the stored session one the shop no longer knows, as an expired one. */
	static void expireSession() {
		// Both the stored sid and the static Session instance are replaced, so neither still holds
		// the valid session.
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
				.putString("sid", "expired").commit();
		Session.instance = null;
	}

	/** No "hold on" dialog shows: every request so far has its reply. */
	static boolean dialogsGone() {
		// Only progress dialogs that are still showing count; other dialogs are ignored.
		return ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof MyProgressDialog && d.isShowing());
	}

	private F01_LoginActivity fill(Intent intent, String name, String password, String email) {
		// setup runs the activity through create, start and resume before the fields are filled,
		// as a user would see them.
		F01_LoginActivity login = Robolectric.buildActivity(F01_LoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.f01_name)).setText(name);
		((EditText) login.findViewById(R.id.f01_password)).setText(password);
		((EditText) login.findViewById(R.id.f01_email)).setText(email);
		return login;
	}

	@Test
	public void loginFromCollectionTabOpensTheTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Logged out, tapping the collection tab starts login for a result; the loop skips other
		// for-result starts until request code 1.
		main.findViewById(R.id.toolbar_tabthree).performClick();
		ShadowActivity.IntentForResult request;
		do {
			request = shadowOf(main).getNextStartedActivityForResult();
		} while (request.requestCode != 1);
		assertEquals(F01_LoginActivity.class.getName(), request.intent.getComponent().getClassName());

		F01_LoginActivity login = fill(request.intent, "demo", "123456", "");
		login.findViewById(R.id.f01_login).performClick();
		waitFor(login::isFinishing);
		assertFalse(Session.getInstance(login).sid.isEmpty());
		Intent result = shadowOf(login).getResultIntent();
		assertTrue(result.getBooleanExtra("login", false));
		// The login result is delivered to the main screen by hand, since the two activities were
		// built separately and are not linked.
		shadowOf(main).callOnActivityResult(1, shadowOf(login).getResultCode(), result);
		// Page 2 is the third tab, the collection tab that asked for the login.
		assertEquals(2, ((ViewPager) main.findViewById(R.id.mViewPager)).getCurrentItem());
	}

	@Test
	public void emptyFieldAndWrongPasswordAreRefused() {
		// With an empty password the app refuses before sending anything, so the toast can be
		// checked at once.
		F01_LoginActivity login = fill(new Intent(), "demo", "", "");
		login.findViewById(R.id.f01_login).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.f01_password)).setText("654321");
		login.findViewById(R.id.f01_signup).performClick();
		assertEquals("注册请输入邮箱", ShadowToast.getTextOfLatestToast());
		// Neither refused tap opened a dialog, which shows no request was made.
		assertNull(ShadowDialog.getLatestDialog());

		// This time the fields pass the local checks, the shop refuses the wrong password, and the
		// session stays empty.
		login.findViewById(R.id.f01_login).performClick();
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertEquals("", Session.getInstance(login).sid);
	}

	@Test
	public void signUpMakesAnAccountAndLogsIn() {
		F01_LoginActivity login = fill(new Intent(), "newbie", "abc123", "newbie@example.com");
		login.findViewById(R.id.f01_signup).performClick();
		waitFor(login::isFinishing);
		assertTrue(shadowOf(login).getResultIntent().getBooleanExtra("login", false));
		assertFalse(Session.getInstance(login).sid.isEmpty());
		// Asks the test server directly, so the new account is checked outside the app.
		assertNotNull(server.signIn("newbie", "abc123")[1]);
	}

	@Test
	public void profileTabShowsUserOpensEntriesAndLogsOut() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		main.findViewById(R.id.toolbar_tabfive).performClick();
		View profile = tab(main, 4);
		TextView user = (TextView) profile.findViewById(R.id.e01_profile_user);
		// Logged out, the profile header shows the login prompt instead of a user name.
		assertEquals("点击此处登录", user.getText().toString());
		profile.findViewById(R.id.e01_profile_dfk).performClick();
		assertNotNull(started(main, F01_LoginActivity.class));

		login();
		// Pausing and resuming makes the tab load the now logged-in user.
		controller.pause().resume();
		waitFor(() -> "demo".equals(user.getText().toString()));
		assertEquals(View.VISIBLE, profile.findViewById(R.id.e01_profile_num1).getVisibility());
		profile.findViewById(R.id.e01_profile_dsh).performClick();
		// The order entry passes its list type as the order_type extra; this entry sends 2.
		assertEquals(2, started(main, I01_OrderListActivity.class).getIntExtra("order_type", -1));
		profile.findViewById(R.id.e01_address).performClick();
		assertNotNull(started(main, J02_AddressListActivity.class));

		// Logging out resets the header text at once and clears the stored sid.
		profile.findViewById(R.id.tv_logout).performClick();
		assertEquals("点击此处登录", user.getText().toString());
		assertEquals("", Session.getInstance(main).sid);
	}

	@Test
	public void profileTabKeepsItsHeaderOnARefusedReplyAndTakesOneAfterTheUserLeft() throws IOException {
		login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View profile = tab(main, 4);
		TextView user = (TextView) profile.findViewById(R.id.e01_profile_user);
		// Waiting for the progress dialogs to close too makes sure the first load has fully ended
		// before the session is spoiled.
		waitFor(() -> "demo".equals(user.getText().toString()) && dialogsGone());
		// a pull that the shop refuses (expired session) leaves the header as it was
		expireSession();
		pull((XListView) profile.findViewById(R.id.profile_list));
		waitFor(() -> "登陆过期，请重新登录！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("demo", user.getText().toString());

		// replies that come after the screen has closed: the shop holds them until then, then fails
		login();
		// Port 0 lets the system pick a free port; nothing accepts or answers on it, so requests
		// sent there hang until the socket closes at the end of the try block.
		try (ServerSocket slow = new ServerSocket(0)) {
			callsGoTo(slow.getLocalPort());
			// The whole screen lifecycle runs to destroy while its requests are still waiting.
			Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		}
		// No assertion follows: the test fails only if a late reply throws while the looper runs
		// during this second.
		long end = System.currentTimeMillis() + 1000;
		while (System.currentTimeMillis() < end) {
			idle();
		}
	}

	@Test
	public void collectionTabListsOpensAndRemoves() {
		login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.toolbar_tabthree).performClick();
		XListView list = (XListView) tab(main, 2).findViewById(R.id.xListView1);
		// The demo account's collection holds 3 items.
		waitFor(() -> rows(list).getCount() == 3);

		// Position 1 is the first data row, because the header is position 0; so it must open the
		// goods of data item 0.
		shadowOf(list).performItemClick(1);
		Intent detail = started(main, G02_ProductDetailActivity.class);
		assertEquals(((com.calvotec.shzw.model.CollectData) rows(list).getItem(0)).goods_id,
				detail.getStringExtra("goods_id"));

		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		// In this dialog the negative button is the one that removes, as the row count dropping
		// from 3 to 2 shows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> rows(list).getCount() == 2);

		// a removal the shop refuses (expired session) keeps the row
		expireSession();
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> "登陆过期，请重新登录！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, rows(list).getCount());
		// a pull with no network keeps the rows and ends the refresh
		offline();
		pull(list);
		// The refreshing state is set inside the touch handling itself, so it shows before any
		// reply.
		assertTrue(refreshing(list));
		waitFor(() -> "网络错误，请检查网络后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, rows(list).getCount());
		// The failed refresh still ends the refresh, and the two rows are kept.
		assertFalse(refreshing(list));
	}
}
