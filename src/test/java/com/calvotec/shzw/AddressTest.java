/*
 * Tests the address screens under Robolectric as a logged-in user: listing, setting the default,
 * deleting, editing, and making a new address with its region picked on a separate screen. Each
 * form save is checked first against the toast of the field it refuses, then carried through to
 * the list, which is reloaded by pausing and resuming it. Results from a started screen are handed
 * back by hand, since each activity is built on its own.
 */
package com.calvotec.shzw;

import static com.calvotec.shzw.AccountTest.rows;
import static com.calvotec.shzw.AccountTest.started;
import static com.calvotec.shzw.OrderTest.open;
import static com.calvotec.shzw.OrderTest.row;
import static com.calvotec.shzw.OrderTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calvotec.shzw.activity.J01_NewAddressActivity;
import com.calvotec.shzw.activity.J02_AddressListActivity;
import com.calvotec.shzw.activity.J03_RegionPickActivity;
import com.calvotec.shzw.activity.J04_EditAddressActivity;
import com.calvotec.shzw.activity.MainActivity;
import com.personal.frame.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The address list (J02), new (J01), edit (J04) and region pick (J03). */
public class AddressTest extends ShopTest {

	/**
	 * rows stays null until the activity sets its adapter, because XListView's own setup sets a
	 * null one; the wait covers both that and the count.
	 */
	private XListView addresses(J02_AddressListActivity a, int count) {
		XListView list = (XListView) a.findViewById(R.id.address_manage_list);
		waitFor(() -> rows(list) != null && rows(list).getCount() == count);
		return list;
	}

	/**
	 * The check comes straight after the click, so it fits only refusals the form makes locally,
	 * before any request.
	 */
	private void save(Activity form, String toast) {
		form.findViewById(R.id.right_btn).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void listSetsDefaultDeletesAndEdits() {
		login();
		MainActivity main = open(MainActivity.class, new Intent());
		main.findViewById(R.id.toolbar_tabfive).performClick();
		AccountTest.tab(main, 4).findViewById(R.id.e01_address).performClick();
		// Builds the list screen from the very intent the profile entry started.
		ActivityController<J02_AddressListActivity> controller = Robolectric.buildActivity(J02_AddressListActivity.class,
				started(main, J02_AddressListActivity.class)).setup();
		// The logged-in user starts with 2 addresses.
		XListView list = addresses(controller.get(), 2);
		assertEquals("李四", text(row(list, 1), R.id.address_item_name));
		assertEquals("浙江 杭州 西湖区 文三路50号", text(row(list, 1), R.id.address_item_address));
		// Before the change, only the first row carries the default marker.
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.address_item_default).getVisibility());

		row(list, 1).findViewById(R.id.address_item_set_default).performClick();
		// Moving the default to row 1 takes the marker off row 0, so at most one row shows it.
		waitFor(() -> row(list, 1).findViewById(R.id.address_item_default).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.address_item_default).getVisibility());
		row(list, 0).findViewById(R.id.address_item_delete).performClick();
		// The positive button confirms the delete, and the list drops from 2 rows to 1.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		addresses(controller.get(), 1);

		row(list, 0).findViewById(R.id.address_item_edit).performClick();
		Intent edit = started(controller.get(), J04_EditAddressActivity.class);
		// The remaining address has id "2", which the edit screen gets as a string extra.
		assertEquals("2", edit.getStringExtra("address_id"));
		J04_EditAddressActivity form = open(J04_EditAddressActivity.class, edit);
		EditText name = (EditText) form.findViewById(R.id.address_manage2_name);
		// The edit form fills its fields from the existing address only after it has loaded, so
		// the wait comes before any change.
		waitFor(() -> name.getText().toString().equals("李四"));
		EditText detail = (EditText) form.findViewById(R.id.address_manage2_detail);
		detail.setText("");
		// An empty detail is refused locally, before anything is sent.
		save(form, "请填写详细地址");
		detail.setText("文三路60号");
		name.setText("李小四");
		form.findViewById(R.id.right_btn).performClick();
		waitFor(form::isFinishing);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		// Resuming the list reloads it, so the edited name and detail show.
		controller.pause().resume();
		waitFor(() -> text(row(list, 0), R.id.address_item_name).equals("李小四"));
		assertTrue(text(row(list, 0), R.id.address_item_address).endsWith("文三路60号"));
	}

	@Test
	public void newAddressRefusesMissingFieldsAndPicksItsRegion() {
		login();
		ActivityController<J02_AddressListActivity> controller = Robolectric.buildActivity(J02_AddressListActivity.class).setup();
		addresses(controller.get(), 2);
		controller.get().findViewById(R.id.address_manage_add).performClick();
		ActivityController<J01_NewAddressActivity> formController = Robolectric.buildActivity(J01_NewAddressActivity.class,
				started(controller.get(), J01_NewAddressActivity.class)).setup();
		J01_NewAddressActivity form = formController.get();
		save(form, "请填写姓名");
		((EditText) form.findViewById(R.id.add_address_name)).setText("王五");
		save(form, "请填写电话号码");
		((EditText) form.findViewById(R.id.add_address_telNum)).setText("13700000003");
		((EditText) form.findViewById(R.id.add_address_email)).setText("wangwu@");
		save(form, "请填写正确的邮箱地址");
		((EditText) form.findViewById(R.id.add_address_email)).setText("");
		save(form, "请填写详细地址");
		((EditText) form.findViewById(R.id.add_address_detail)).setText("天目山路1号");
		// With the region still empty, the save both shows this toast and starts the region
		// picker.
		save(form, "请确认地址信息是否完整");

		// the save sent the user to pick the region, country to district; a quick second tap on a row is one pick
		Intent pick = started(form, J03_RegionPickActivity.class);
		J03_RegionPickActivity regions = open(J03_RegionPickActivity.class, pick);
		ListView choices = (ListView) regions.findViewById(R.id.address_list);
		for (String region : new String[] {"中国", "浙江", "杭州", "西湖区"}) {
			// A one-element array, because the lambda cannot assign a local; it keeps the last row
			// whose name matches.
			int[] at = {-1};
			waitFor(() -> {
				// Each pick loads the next level's list, so each name is searched for only after
				// the adapter is filled.
				for (int i = 0; choices.getAdapter() != null && i < choices.getAdapter().getCount(); i++) {
					at[0] = text(row(choices, i), R.id.region_name).equals(region) ? i : at[0];
				}
				return at[0] >= 0;
			});
			choices.performItemClick(null, at[0], at[0]);
			choices.performItemClick(null, at[0], at[0]);
		}
		waitFor(regions::isFinishing);
		// The picker's result is handed to the form by hand.
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(regions).getResultIntent());
		// turning the phone keeps the form and the region picked
		form = formController.recreate().get();
		assertEquals("中国 浙江 杭州 西湖区", text(form.getWindow().getDecorView(), R.id.add_address_address));
		assertEquals("王五", text(form.getWindow().getDecorView(), R.id.add_address_name));
		form.findViewById(R.id.right_btn).performClick();
		waitFor(form::isFinishing);
		controller.pause().resume();
		XListView list = addresses(controller.get(), 3);
		// The new address is added as the third row, after the two that were there.
		assertEquals("王五", text(row(list, 2), R.id.address_item_name));
	}
}
