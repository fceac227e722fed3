package com.norteren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import com.norteren.operation.OperationUtil;
import com.norteren.start.AppStart;
import com.renrodex.client.R;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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

	/** The main screen, as the splash opens it, once the replies to its first requests are in. */
	protected static FragmentActivity_Main mainScreen() throws Exception {
		return mainController().get();
	}

	/** The same, with the controller that hands it new intents. */
	protected static ActivityController<FragmentActivity_Main> mainController() throws Exception {
		ActivityController<FragmentActivity_Main> main = Robolectric.buildActivity(FragmentActivity_Main.class).setup();
		awaitReplies();
		return main;
	}

	/**
	 * Waits until the app has had no request in flight for a moment, every reply handled. A reply
	 * to a request sent while logged out carries an empty token, which logs the user out.
	 */
	protected static void awaitReplies() throws Exception {
		Field client = ConnectHttp.class.getDeclaredField("client");
		client.setAccessible(true);
		ThreadPoolExecutor pool = (ThreadPoolExecutor) ((AsyncHttpClient) client.get(null)).getThreadPool();
		long[] quiet = {System.currentTimeMillis()};
		idleUntil(() -> {
			long now = System.currentTimeMillis();
			if (pool.getActiveCount() > 0) {
				quiet[0] = now;
			}
			return now - quiet[0] > 300;
		});
	}

	/** Logs in through the login screen as a user the server knows, once earlier replies are in. */
	protected static void login(String tel, String password) throws Exception {
		awaitReplies();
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

	/** Launches the activity that the given one starts, once a reply has made it start one. */
	protected static <T extends Activity> T follow(Activity from) throws Exception {
		idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		return AppStart.follow(from);
	}

	/** Posts a server action with the app's token, as its screens do; params are name, value pairs. */
	protected static JSONObject api(String action, String... params) throws Exception {
		StringBuilder body = new StringBuilder("token=" + OperationUtil.getToken(RuntimeEnvironment.getApplication()));
		for (int i = 0; i < params.length; i += 2) {
			body.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(JKApplication.URL + action).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		JSONObject reply = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		assertTrue(reply.toString(), reply.getBoolean("success"));
		return reply;
	}

	/** Adds a Shenzhen address for the logged-in user, as the address screen sends it; returns its id. */
	protected static int addAddress(String name, String tel, String street) throws Exception {
		return api("addDAddress", "contacts", name, "contact_number", tel, "provinceName", "广东省",
				"countryName", "深圳市", "regionalName", "-", "communityName", "-", "address", street).getInt("addressid");
	}
}
