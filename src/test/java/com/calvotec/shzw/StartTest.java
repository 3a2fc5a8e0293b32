/*
 * Drives the app's first screens under Robolectric: MainActivity starting the StartActivity
 * splash, which leads to the GalleryImageActivity guide while isFirstRun holds, then the version
 * check and its download, tab switching gated by the login screen's result, double back to exit,
 * and DownloadUtil's queueing and opening of files. The tests share state through the "userInfo"
 * preferences (isFirstRun, filePath) and DownloadUtil's static fields. resetDownloads clears those
 * static fields before each test so that no queued download carries over.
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
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.calvotec.shzw.activity.F01_LoginActivity;
import com.calvotec.shzw.activity.GalleryImageActivity;
import com.calvotec.shzw.activity.MainActivity;
import com.calvotec.shzw.activity.StartActivity;
import com.calvotec.shzw.activity.wxapi.WXEntryActivity;
import com.personal.frame.util.DownloadUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Start and version check, tabs, exit, update download and the WeChat callback. */
public class StartTest extends ShopTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * DownloadUtil keeps its DownloadManager, receiver and url-to-id map in static fields, which
	 * outlive a single test's application. Nulling the first two and giving a fresh map makes each
	 * test start with nothing queued. External storage is reported as mounted because the tests
	 * create files under DownloadUtil.getExternalFile.
	 */
	@Before
	public void resetDownloads() {
		ReflectionHelpers.setStaticField(DownloadUtil.class, "downManager", null);
		ReflectionHelpers.setStaticField(DownloadUtil.class, "receiver", null);
		ReflectionHelpers.setStaticField(DownloadUtil.class, "map", new HashMap<String, Long>());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * The preferences file the app writes isFirstRun and filePath into, read back here to check
	 * its decisions.
	 */
	private SharedPreferences prefs() {
		return context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	private MainActivity startMain() {
		// setup() takes the activity through create, start and resume, so whatever MainActivity
		// starts in those steps is already queued on its shadow when this returns.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void splashThenGuideOnFirstRunOnly() {
		MainActivity main = startMain();
		// MainActivity may start other screens first, so queued intents are skipped until the one
		// naming StartActivity.
		Intent splash = shadowOf(main).getNextStartedActivity();
		while (!splash.getComponent().getClassName().equals(StartActivity.class.getName())) {
			splash = shadowOf(main).getNextStartedActivity();
		}

		StartActivity start = Robolectric.buildActivity(StartActivity.class, splash).setup().get();
		// Moving the main looper two seconds forward lets the splash's delayed step run; on a
		// first run it starts the guide and finishes itself.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		Intent guide = shadowOf(start).getNextStartedActivity();
		assertEquals(GalleryImageActivity.class.getName(), guide.getComponent().getClassName());
		assertTrue(start.isFinishing());

		GalleryImageActivity gallery = Robolectric.buildActivity(GalleryImageActivity.class, guide).setup().get();
		assertFalse(gallery.isFinishing());
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.image_pager);
		// Page index 2, the third page, is shown without animation before the start button is
		// clicked.
		pager.setCurrentItem(2, false);
		idle();
		gallery.findViewById(R.id.start).performClick();
		assertEquals(MainActivity.class.getName(),
				shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
		assertTrue(gallery.isFinishing());
		// Leaving the guide through start stores isFirstRun false.
		assertFalse(prefs().getBoolean("isFirstRun", true));

		// With isFirstRun now false, a second guide finishes as soon as it is set up.
		assertTrue(Robolectric.buildActivity(GalleryImageActivity.class).setup().get().isFinishing());
	}

	@Test
	public void newerVersionAsksAndHandsUrlToDownload() {
		startMain();
		// The version answer arrives asynchronously, so the test waits until a dialog exists.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现有新版本是否更新", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Accepting stores the apk's file name under filePath and hands exactly one request to
		// DownloadManager.
		String file = prefs().getString("filePath", "");
		assertTrue(file.endsWith(".apk"));
		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
	}

	@Test
	public void upToDateVersionRemovesLeftOverDownload() throws Exception {
		// With the installed versionCode raised to 99, the test expects no update offer, the
		// leftover apk named in filePath deleted and the key removed.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 99;
		File old = new File(DownloadUtil.getExternalFile(context), "old.apk");
		assertTrue(old.createNewFile());
		prefs().edit().putString("filePath", "old.apk").commit();
		startMain();
		// The cleanup follows the asynchronous check, so the test waits for the key to go before
		// looking at the file.
		waitFor(() -> !prefs().contains("filePath"));
		assertFalse(old.exists());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void tabsSwitchAndLoginResultDecides() {
		MainActivity main = startMain();
		ViewPager pager = (ViewPager) main.findViewById(R.id.mViewPager);
		main.findViewById(R.id.toolbar_tabtwo).performClick();
		assertEquals(1, pager.getCurrentItem());
		// The chosen tab's text turns 0xFF4BAF35 while the others return to 0xFF333333.
		assertEquals(0xFF4BAF35, ((TextView) main.findViewById(R.id.toolbar_tabtwo_tv)).getCurrentTextColor());
		assertEquals(0xFF333333, ((TextView) main.findViewById(R.id.toolbar_tabone_tv)).getCurrentTextColor());

		// Intents queued during startup are dropped so the next one read comes from the tab click.
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.toolbar_tabfour).performClick();
		// Tab four opens F01_LoginActivity instead of switching, and a cancelled result leaves the
		// pager on index 1.
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(F01_LoginActivity.class.getName(), login.getComponent().getClassName());
		shadowOf(main).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertEquals(1, pager.getCurrentItem());

		main.findViewById(R.id.toolbar_tabthree).performClick();
		login = shadowOf(main).getNextStartedActivity();
		// A RESULT_OK carrying login true switches to the tab that asked, index 2 for tab three.
		shadowOf(main).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("login", true));
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void twoBacksWithinTwoSecondsCloseEveryScreen() {
		// With isFirstRun true the guide stays open, giving a second live screen that the exit has
		// to close.
		prefs().edit().putBoolean("isFirstRun", true).commit();
		GalleryImageActivity other = Robolectric.buildActivity(GalleryImageActivity.class).setup().get();
		MainActivity main = startMain();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first back press only shows the toast and keeps the activity.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// A second press within two seconds finishes MainActivity and, after idling, the other
		// open activity too.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertTrue(main.isFinishing());
		assertTrue(other.isFinishing());
	}

	@Test
	public void downloadQueuesNewUrlOnceAndOpensFiles() throws Exception {
		DownloadUtil.DownloadFile(context, "http://127.0.0.1/files/new.apk");
		// asked again while it downloads, it is not queued twice
		DownloadUtil.DownloadFile(context, "http://127.0.0.1/files/new.apk");
		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
		// a completion the app did not ask for opens nothing; its own opens the file
		context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 99L));
		idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// The downloaded file is created by hand so that the completion for the real queued id has
		// something to open.
		assertTrue(new File(DownloadUtil.getExternalFile(context), "new.apk").createNewFile());
		// The only id in the map is the one DownloadManager gave the single request above.
		Map<String, Long> queued = ReflectionHelpers.getStaticField(DownloadUtil.class, "map");
		context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, queued.values().iterator().next()));
		idle();
		assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

		// When the target file already exists, DownloadFile opens it at once as a package archive
		// and queues no request, so the count is still 1.
		File existing = new File(DownloadUtil.getExternalFile(context), "here.apk");
		existing.createNewFile();
		DownloadUtil.DownloadFile(context, "http://127.0.0.1/files/here.apk");
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/vnd.android.package-archive", open.getType());
		assertEquals(1, shadowOf(dm).getRequestCount());
	}

	@Test
	public void weChatCallbackStarts() {
		// This only checks that the WeChat entry activity can be built and set up without
		// throwing.
		assertNotNull(Robolectric.buildActivity(WXEntryActivity.class).setup().get());
	}
}
