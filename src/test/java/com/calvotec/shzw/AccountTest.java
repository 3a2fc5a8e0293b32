package com.calvotec.shzw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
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
import com.personal.frame.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11 (login and sign-up), 12 (profile tab) and 13 (collection tab). */
public class AccountTest extends ShopTest {

	/** The next started activity of that class, skipping others (splash, login pop-ups). */
	static Intent started(Activity a, Class<?> c) {
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
			if (i.getComponent().getClassName().equals(c.getName())) {
				return i;
			}
		}
		return null;
	}

	/** The root view of a tab's fragment. */
	static View tab(MainActivity main, int index) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.mViewPager);
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
	}

	static ListAdapter rows(XListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private F01_LoginActivity fill(Intent intent, String name, String password, String email) {
		F01_LoginActivity login = Robolectric.buildActivity(F01_LoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.f01_name)).setText(name);
		((EditText) login.findViewById(R.id.f01_password)).setText(password);
		((EditText) login.findViewById(R.id.f01_email)).setText(email);
		return login;
	}

	@Test
	public void loginFromCollectionTabOpensTheTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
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
		shadowOf(main).callOnActivityResult(1, shadowOf(login).getResultCode(), result);
		assertEquals(2, ((ViewPager) main.findViewById(R.id.mViewPager)).getCurrentItem());
	}

	@Test
	public void emptyFieldAndWrongPasswordAreRefused() {
		F01_LoginActivity login = fill(new Intent(), "demo", "", "");
		login.findViewById(R.id.f01_login).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.f01_password)).setText("654321");
		login.findViewById(R.id.f01_signup).performClick();
		assertEquals("注册请输入邮箱", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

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
		assertNotNull(server.signIn("newbie", "abc123")[1]);
	}

	@Test
	public void profileTabShowsUserOpensEntriesAndLogsOut() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		main.findViewById(R.id.toolbar_tabfive).performClick();
		View profile = tab(main, 4);
		TextView user = (TextView) profile.findViewById(R.id.e01_profile_user);
		assertEquals("点击此处登录", user.getText().toString());
		profile.findViewById(R.id.e01_profile_dfk).performClick();
		assertNotNull(started(main, F01_LoginActivity.class));

		login();
		controller.pause().resume();
		waitFor(() -> "demo".equals(user.getText().toString()));
		assertEquals(View.VISIBLE, profile.findViewById(R.id.e01_profile_num1).getVisibility());
		profile.findViewById(R.id.e01_profile_dsh).performClick();
		assertEquals(2, started(main, I01_OrderListActivity.class).getIntExtra("order_type", -1));
		profile.findViewById(R.id.e01_address).performClick();
		assertNotNull(started(main, J02_AddressListActivity.class));

		profile.findViewById(R.id.tv_logout).performClick();
		assertEquals("点击此处登录", user.getText().toString());
		assertEquals("", Session.getInstance(main).sid);
	}

	@Test
	public void collectionTabListsOpensAndRemoves() {
		login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.toolbar_tabthree).performClick();
		XListView list = (XListView) tab(main, 2).findViewById(R.id.xListView1);
		waitFor(() -> rows(list).getCount() == 3);

		shadowOf(list).performItemClick(1);
		Intent detail = started(main, G02_ProductDetailActivity.class);
		assertEquals(((com.calvotec.shzw.model.CollectData) rows(list).getItem(0)).goods_id,
				detail.getStringExtra("goods_id"));

		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> rows(list).getCount() == 2);
	}
}
