package com.calvotec.shzw;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.calvotec.shzw.model.Session;
import com.calvotec.shzw.stub.ShopServer;
import com.personal.frame.util.Constants;
import com.personal.frame.util.HttpApiUtil;
import com.personal.frame.util.HttpService;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import retrofit.RestAdapter;

/**
 * Base of the app's tests: a fresh shop stand-in for each test, the app pointed at it, and waits for
 * the replies that Retrofit posts to the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTest {

	protected static ShopServer server;

	@Before
	public void resetShop() {
		// One server object serves every test; reset() returns it to its seeded data so no test
		// sees another's carts or orders.
		server = ShopServer.shared();
		server.reset();
		System.setProperty("shzw.api", server.api());
		online();
		Session.instance = null;
		// These flags are static and outlive a test; OrderTest asserts on them, so each test
		// starts with all false.
		Constants.is_refresh0 = Constants.is_refresh1 = Constants.is_refresh2 = false;
		Constants.is_refresh3 = Constants.is_refresh4 = Constants.is_refresh_detail = false;
	}

	/** Logs the seeded user in as F01_LoginActivity does: uid and sid in "userInfo". */
	protected void login() {
		String[] session = server.signIn("demo", "123456");
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
				.putString("uid", session[0]).putString("sid", session[1]).commit();
		Session.instance = null;
	}

	/** Sends the app's calls to this port on this machine until online() or the next test. */
	protected static void callsGoTo(int port) {
		ReflectionHelpers.setStaticField(HttpApiUtil.class, "httpService", new RestAdapter.Builder()
				.setEndpoint("http://127.0.0.1:" + port + "/").build().create(HttpService.class));
	}

	/** Cuts the network: the app's calls go to a port where nothing listens. */
	protected void offline() {
		// Port 0 takes a free port; the socket closes at the end of the try, so calls to that port
		// find nothing listening.
		try (ServerSocket closed = new ServerSocket(0)) {
			callsGoTo(closed.getLocalPort());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	protected void online() {
		ReflectionHelpers.setStaticField(HttpApiUtil.class, "mInstance", null);
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	protected void waitFor(BooleanSupplier condition) {
		// Idles before the first check and after each 20 ms sleep, so replies arriving from other
		// threads get run on the main looper.
		long end = System.currentTimeMillis() + 10000;
		idle();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			idle();
		}
	}
}
