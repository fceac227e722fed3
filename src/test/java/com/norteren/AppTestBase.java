package com.norteren;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.norteren.cache.bean.Bean_DefaultAddress;
import com.loopj.android.http.AsyncHttpClient;
import com.norteren.http.ConnectHttp;
import com.norteren.module.start.Activity_Login;
import com.norteren.module.start.FragmentActivity_Main;
import com.norteren.module.start.JKApplication;
import com.norteren.start.AppStart;
import com.renrodex.client.R;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/**
 * Each test starts on a fresh shop server and a fresh app, with the service that the application
 * starts run as the host would run it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {

	@Before
	public void startHost() throws Exception {
		// ORMLite keeps its helper in a static field; each test has a new database file
		OpenHelperManager.setHelper(null);
		// the app keeps the cart and the default address in static fields
		JKApplication.getBean_ShoppingCart().clearData();
		JKApplication.bean_DefaultAddress = new Bean_DefaultAddress();
		ShopServer.start();
		AppStart.runStartedService();
	}

	@After
	public void stopHost() {
		ShopServer.stop();
	}

	/** The main screen, as the splash opens it. */
	protected static FragmentActivity_Main mainScreen() {
		return Robolectric.buildActivity(FragmentActivity_Main.class).setup().get();
	}

	/**
	 * Logs in through the login screen as a user the server knows. The replies to requests sent
	 * before are let in first, as their empty token would log the user out again.
	 */
	protected static void login(String tel, String password) throws Exception {
		Field client = ConnectHttp.class.getDeclaredField("client");
		client.setAccessible(true);
		ThreadPoolExecutor pool = (ThreadPoolExecutor) ((AsyncHttpClient) client.get(null)).getThreadPool();
		idleUntil(() -> pool.getActiveCount() == 0);
		idle();
		if (ShopServer.user(tel) == null) {
			ShopServer.addUser(tel, "用户" + tel.substring(7), password);
		}
		Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
		type(login, R.id.teledit, tel);
		type(login, R.id.passedit, password);
		click(login, R.id.loginbtn);
		idleUntil(login::isFinishing);
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertTrue("clickable " + id, view.isShown());
		view.performClick();
		idle();
	}

	protected static void idle() {
		AppStart.idle();
	}

	protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		AppStart.idleUntil(condition, 15000);
	}

	/** Waits for the reply that makes the toast show. */
	protected static String awaitToast(String text) throws InterruptedException {
		idleUntil(() -> ShadowToast.showedToast(text));
		return text;
	}

	/** Launches the activity that the given one started last. */
	protected static <T extends Activity> T follow(Activity from) throws Exception {
		return AppStart.follow(from);
	}
}
