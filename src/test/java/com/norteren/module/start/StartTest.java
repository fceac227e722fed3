/*
 * Checks app start-up and the home tab against the shop server replacement. It covers the intro
 * and splash paths, tab switching, the double-back exit, and how home data from the server is
 * shown and kept in preferences through OperationUtil and in the database through DataBaseUtil.
 * Stored versions decide whether categories and delivery areas are fetched again. The tests steer
 * the server through ShopServer.setSetting, stop and start, and check what the app stored after it
 * settles.
 */
package com.norteren.module.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norteren.AppTestBase;
import com.norteren.database.deliveryarea;
import com.norteren.database.goodscategory;
import com.norteren.database.util.DataBaseUtil;
import com.norteren.operation.OperationAccount;
import com.norteren.operation.OperationUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrodex.client.R;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

public class StartTest extends AppTestBase {

	/**
	 * The application context, which every preference and database read here goes through.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Uses the package's launcher intent, so the splash starts as it would from the launcher.
	 */
	private Activity launchSplash() throws Exception {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return Robolectric.buildActivity(Activity_Splash.class, launch).setup().get();
	}

	private static GridView grid(Activity main) throws InterruptedException {
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		// Three is the count of the server's top-level categories, so a full grid means the home
		// data has arrived.
		idleUntil(() -> grid.getAdapter().getCount() == 3);
		return grid;
	}

	private List<goodscategory> categoryRows() throws Exception {
		return new DataBaseUtil(context).getHelper().getGoodsCategoryDao().queryForAll();
	}

	/**
	 * Gives the date days from now as yyyy-MM-dd, e.g. today(-1) is yesterday. The long literal
	 * keeps days * 86400000L from overflowing an int.
	 */
	private static String today(int days) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + days * 86400000L));
	}

	/**
	 * A first launch goes from the splash to the intro pager; the start button on its last page
	 * opens the main screen.
	 */
	@Test
	public void firstLaunchShowsTheIntroPagesThenTheMainScreen() throws Exception {
		assertTrue(JKApplication.isConnect());
		assertTrue(ImageLoader.getInstance().isInited());
		FunctionScroller intro = follow(launchSplash());
		ViewPager pages = (ViewPager) intro.findViewById(R.id.ScrollLayout);
		pages.setCurrentItem(pages.getAdapter().getCount() - 1);
		click(intro, R.id.startbtn);
		assertTrue(follow(intro) instanceof FragmentActivity_Main);
	}

	@Test
	public void laterLaunchShowsTheSplashImageInItsDateWindowThenTheMainScreen() throws Exception {
		// The first launch goes to the intro and is consumed here, so the next launch counts as a
		// later one.
		follow(launchSplash());
		// the main screen's home data brings the splash image's address and dates, and the image
		grid(mainScreen());
		String ipurl = OperationUtil.getIPUrl(context);
		// The splash image is saved in the files dir under the last path segment of its URL.
		File image = new File(context.getFilesDir(), ipurl.substring(ipurl.lastIndexOf("/") + 1));
		idleUntil(image::exists);

		Activity splash = launchSplash();
		assertNotNull(((ImageView) splash.findViewById(R.id.image)).getDrawable());
		assertNull(shadowOf(splash).getNextStartedActivity());
		// The splash stays for 3 s of looper time before starting the main screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(FragmentActivity_Main.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

		// With an end date of yesterday the image falls outside its window, so the splash shows
		// only its built-in background.
		OperationUtil.setIPEnd(context, today(-1));
		ImageView builtIn = (ImageView) launchSplash().findViewById(R.id.image);
		assertNull(builtIn.getDrawable());
		assertNotNull(builtIn.getBackground());
	}

	/**
	 * Tabs b, c and d map to fragments 1 to 3, and fragment 0 belongs to tab a. The home tab shows
	 * the search field instead of the title.
	 */
	@Test
	public void tabsSwitchWithTheTitleAndBackTwiceExits() throws Exception {
		ActivityController<FragmentActivity_Main> controller = mainController();
		FragmentActivity_Main main = controller.get();
		TextView title = (TextView) main.findViewById(R.id.titletext);
		int[] tabs = {R.id.tab_rb_b, R.id.tab_rb_c, R.id.tab_rb_d};
		String[] titles = {"购物车", "语音", "我的即客"};
		for (int i = 0; i < tabs.length; i++) {
			click(main, tabs[i]);
			assertEquals(titles[i], title.getText().toString());
			assertTrue(main.fragments.get(i + 1).isVisible());
			assertFalse(main.fragments.get(0).isVisible());
		}
		click(main, R.id.tab_rb_a);
		assertTrue(main.findViewById(R.id.searchet).isShown());
		assertFalse(title.isShown());

		Bundle extras = new Bundle();
		extras.putInt("i", 1);
		// A new intent with extra "i" = 1 selects the cart tab.
		controller.newIntent(new Intent().putExtras(extras));
		assertTrue(FragmentActivity_Main.tab_rb_b.isChecked());
		assertEquals("购物车", title.getText().toString());

		int hints = ShadowToast.shownToastCount();
		// The first back press only warns with a toast; a second press within the window stops a
		// service.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
		// the exit is armed for 2 s only, every time
		for (int round = 0; round < 2; round++) {
			// This is a real sleep of 2300 ms, past the 2 s window, so each press counts as a
			// first press again. The exit press showed no toast, which puts the count at hints + 2
			// in round 0 and hints + 3 in round 1.
			Thread.sleep(2300);
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals(hints + 2 + round, ShadowToast.shownToastCount());
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
		}
	}

	@Test
	public void homeTabShowsTheServersDataAndStoresIt() throws Exception {
		// Threads alive before the test, so that only the threads it started are checked at the
		// end.
		Set<Thread> earlier = Thread.getAllStackTraces().keySet();
		// An area version that differs from the stored one makes the app download the delivery
		// areas.
		ShopServer.setSetting("area_ver", "4");
		FragmentActivity_Main main = mainScreen();
		GridView grid = grid(main);
		TextView first = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.text);
		assertEquals("饮料乳品", first.getText().toString());
		assertEquals(10f, OperationUtil.getLowPrice(context), 0);
		assertEquals("39", OperationUtil.getDeliveryrange(context));
		assertEquals(3, categoryRows().size());
		assertEquals("2", categoryRows().get(0).getCategory_ver());
		ImageView ad = (ImageView) main.findViewById(R.id.ad_two);
		idleUntil(() -> ad.getDrawable() != null);
		assertTrue(ad.isShown());
		// With the default style the two-ad layout shows and the five-ad one stays hidden.
		assertFalse(main.findViewById(R.id.ad_five).isShown());
		// the image is kept in the size-limited disk cache, under its MD5 name
		String url = OperationUtil.getADTwoPath(context);
		assertTrue(ImageLoader.getInstance().getDiskCache().get(url).getName().startsWith(new Md5FileNameGenerator().generate(url)));
		// the banner turns its pages
		ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.slideshowView)).getChildAt(0);
		int page = banner.getCurrentItem();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The banner turns one page in 3 s of looper time.
		assertEquals(page + 1, banner.getCurrentItem());
		// the area version differed, so the delivery areas came down
		idleUntil(() -> OperationUtil.getAreaVersion(context).equals("4"));
		List<deliveryarea> areas = new DataBaseUtil(context).getHelper().getDeliveryAreaDao().queryForAll();
		assertEquals(9, areas.size());
		// the threads that handled the replies and loaded the categories have ended
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Each new thread of an app class gets up to 5 s to end.
			if (!earlier.contains(thread) && thread.getClass().getName().startsWith("com.norteren.")) {
				thread.join(5000);
				assertFalse(thread.getClass().getName() + " is still alive", thread.isAlive());
			}
		}
	}

	@Test
	public void aClosedScreenLeavesTheAppsListOfScreens() throws Exception {
		// activityList is a private static field, read through reflection.
		Field field = JKApplication.class.getDeclaredField("activityList");
		field.setAccessible(true);
		List<?> screens = (List<?>) field.get(null);
		ActivityController<Activity_Login> login = Robolectric.buildActivity(Activity_Login.class).setup();
		assertTrue(screens.contains(login.get()));
		click(login.get(), R.id.backBtn);
		// Taking the login screen through destroy must remove it from the list.
		login.pause().stop().destroy();
		assertFalse(screens.contains(login.get()));
	}

	@Test
	public void homeTabShowsTheStoredCategoriesAtOnceAndStyleTwoAds() throws Exception {
		// The first load fills the database. With the server stopped, the second main screen still
		// shows all three categories from there.
		grid(mainScreen());
		ShopServer.stop();
		GridView grid = grid(mainScreen());
		assertEquals(3, grid.getAdapter().getCount());

		ShopServer.start();
		// Style "2" switches the home tab to the five-ad layout.
		ShopServer.setSetting("style", "2");
		FragmentActivity_Main main = mainScreen();
		grid(main);
		ImageView ad = (ImageView) main.findViewById(R.id.ad_five);
		idleUntil(() -> ad.getDrawable() != null);
		assertTrue(ad.isShown());
		assertFalse(main.findViewById(R.id.ad_two).isShown());
	}

	@Test
	public void categoriesAreReplacedOnlyWhenTheirVersionChanges() throws Exception {
		grid(mainScreen());
		goodscategory row = categoryRows().get(0);
		// A local edit survives a reload while the category version is unchanged. Version "3" then
		// makes the app replace every row with the server's.
		row.setCategory_name("本地");
		new DataBaseUtil(context).getHelper().getGoodsCategoryDao().update(row);
		grid(mainScreen());
		assertEquals("本地", categoryRows().get(0).getCategory_name());

		ShopServer.setSetting("category_ver", "3");
		grid(mainScreen());
		idleUntil(() -> OperationUtil.getCategoryVersion(context).equals("3"));
		assertEquals(3, categoryRows().size());
		assertEquals("饮料乳品", categoryRows().get(0).getCategory_name());
		assertEquals("3", categoryRows().get(0).getCategory_ver());
	}

	@Test
	public void areasKeepTheirVersionWhenADownloadFails() throws Exception {
		JSONObject areas = new JSONObject("{success:true,version:'7',data:[{id:'1',pid:'-1',name:'广东省',"
				+ "description:'',latitude:'23.1',longitude:'113.2'}]}");
		assertTrue(OperationAccount.downloadArea(context, areas));
		areas.put("version", "8").getJSONArray("data").getJSONObject(0).put("id", "x");
		// The second download has a row whose id is "x" and fails. The version stays "7" and the
		// one stored row is kept.
		assertFalse(OperationAccount.downloadArea(context, areas));
		assertEquals("7", OperationUtil.getAreaVersion(context));
		List<deliveryarea> rows = new DataBaseUtil(context).getHelper().getDeliveryAreaDao().queryForAll();
		assertEquals(1, rows.size());
		assertEquals("7", rows.get(0).getArea_ver());
	}

	@Test
	public void splashDateWindowIncludesBothEndDays() {
		// A window includes both its end days. A start date of tomorrow, or an empty start, fails
		// the check.
		String[][] windows = {{today(-3), today(3)}, {today(0), today(3)}, {today(-3), today(0)}};
		for (String[] w : windows) {
			OperationUtil.setIPStart(context, w[0]);
			OperationUtil.setIPEnd(context, w[1]);
			assertTrue(w[0] + ".." + w[1], OperationUtil.checkData(context));
		}
		OperationUtil.setIPStart(context, today(1));
		OperationUtil.setIPEnd(context, today(3));
		assertFalse(OperationUtil.checkData(context));
		OperationUtil.setIPStart(context, "");
		assertFalse(OperationUtil.checkData(context));
	}

	@Test
	public void deviceInfoIsUploadedOnceOnly() throws Exception {
		grid(mainScreen());
		// The upload flag is set once the server has one device record, and a later home load
		// sends none.
		idleUntil(() -> OperationUtil.getUploadDevice(context));
		assertEquals(1, ShopServer.devices().length());
		grid(mainScreen());
		assertEquals(1, ShopServer.devices().length());
	}

	@Test
	public void dailyUpdateCheckSetsTheNewVersionFlag() throws Exception {
		// The daily check clears the new-version flag and records today. A second check on the
		// same day is skipped, so a flag set again stays true.
		OperationUtil.setISNewVersion(context, true);
		grid(mainScreen());
		assertFalse(OperationUtil.getISNewVersion(context));
		assertEquals(today(0), OperationUtil.getupdateTime(context));
		// once a day only
		OperationUtil.setISNewVersion(context, true);
		grid(mainScreen());
		assertTrue(OperationUtil.getISNewVersion(context));
	}

	@Test
	public void offlineTheHomeTabOffersAReloadThatWorksOnceOnline() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is kept to restore later; clearing it and broadcasting the change
		// makes the app report no connection.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertFalse(JKApplication.isConnect());
		FragmentActivity_Main main = mainScreen();
		idleUntil(() -> ShadowToast.showedToast("请检查网络是否正常"));
		View reload = main.findViewById(R.id.loadlayout);
		assertTrue(reload.isShown());
		assertEquals("轻触此处重新加载", text(main, R.id.tiptext));

		shadowOf(cm).setActiveNetworkInfo(network);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		// Once back online, a tap on the reload layout loads the grid and hides the layout.
		click(main, R.id.loadlayout);
		grid(main);
		assertFalse(reload.isShown());
	}
}
