/*
 * Drives the main screen's ad slots, banners, agreement links and bar code scanner under
 * Robolectric against a local ShopServer. home() builds a main screen and waits for its ad images.
 * Each click's next screen is then taken with follow and checked against what the server holds.
 * The main controller kept in a field lets assertCartTab hand a returning intent back to that same
 * main screen. frame() paints an EAN-13 code into an NV21 buffer so the scanner can decode it from
 * a simulated camera preview callback.
 */
package com.norteren.module.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.norteren.AppTestBase;
import com.norteren.module.basic.Activity_About;
import com.norteren.module.basic.Activity_Message;
import com.norteren.module.product.Activity_GoodsDetails;
import com.norteren.zxing.CaptureActivity;
import com.renrodex.client.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import shopserver.ShopServer;

/** Issue 4: the home ad slots, the web pages (banners, agreement) and the bar code scanner. */
public class AdMessageScanTest extends AppTestBase {

	/**
	 * Set by each home() call and read by assertCartTab, which delivers the returning intent to
	 * this controller's activity through newIntent.
	 */
	private ActivityController<FragmentActivity_Main> main;

	@Test
	public void adSlotListsItsGoodsOpensDetailsAndAddsToTheCart() throws Exception {
		Activity home = home();
		click(home, R.id.ad_three);
		Activity_AD ad = follow(home);
		ListView list = (ListView) ad.findViewById(R.id.list);
		// The ad page's list fills from the server reply after the activity starts, so the test
		// idles until its three goods are in.
		idleUntil(() -> list.getAdapter().getCount() == 3);
		assertTrue(ad.findViewById(R.id.contentlayout).isShown());
		// getView builds a fresh row for position 1 instead of reading a laid-out child, so the
		// row exists even without a layout pass.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("麦香 巧克力派 6枚", text(row, R.id.name));
		assertEquals("¥ 12.80", text(row, R.id.price));

		// Position 1 and id 1 match the row read above; the details screen then carries that row's
		// goods id, 108, in its extras.
		list.performItemClick(row, 1, 1);
		Activity_GoodsDetails details = follow(ad);
		assertEquals(108, details.getIntent().getExtras().getInt("goods_id"));
		idleUntil(() -> details.findViewById(R.id.adview).isShown()); // once its reply is in

		// The row built above still uses the ad list's adapter, so its cart icon adds goods 108
		// once, giving a cart count of 1.
		row.findViewById(R.id.imagego).performClick();
		assertEquals("加入购车成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, (int) JKApplication.getBean_ShoppingCart().getMapNum().get(108));
		click(ad, R.id.useBtn);
		assertCartTab(ad);
	}

	@Test
	public void adSlotShowsTheErrorPageAndReloadsOnATap() throws Exception {
		Activity home = home();
		// With the server stopped the first load fails and the error layout shows; restarting it
		// before tapping that layout lets the reload fill the list.
		ShopServer.stop();
		click(home, R.id.ad_two);
		Activity_AD ad = follow(home);
		awaitToast("加载失败");
		assertTrue(ad.findViewById(R.id.errorlayout).isShown());
		ShopServer.start();
		click(ad, R.id.errorlayout);
		ListView list = (ListView) ad.findViewById(R.id.list);
		idleUntil(() -> list.getAdapter().getCount() == 3);
		assertTrue(ad.findViewById(R.id.contentlayout).isShown());
	}

	@Test
	public void bannerOpensItsPageWithTheUserAndAPlainBannerNothing() throws Exception {
		login("13800000004", "abc123");
		Activity home = home();
		// The ViewPager is found among the slideshow's children by type; pages below is an
		// effectively final copy for the lambdas.
		ViewPager pager = null;
		ViewGroup slider = (ViewGroup) home.findViewById(R.id.slideshowView);
		for (int i = 0; i < slider.getChildCount(); i++) {
			if (slider.getChildAt(i) instanceof ViewPager) {
				pager = (ViewPager) slider.getChildAt(i);
			}
		}
		ViewPager pages = pager;
		idleUntil(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 3);
		// Moving to item 1 and idling lets the pager create the pages on both sides as children,
		// which banner() searches by description.
		pages.setCurrentItem(1);
		idle();

		banner(pages, "满39元免配送费").performClick();
		// A banner with no page to open starts no activity.
		assertNull(shadowOf(home).getNextStartedActivity());

		banner(pages, "新品上市").performClick();
		Activity_Message page = follow(home);
		// The expected address carries the user id and the token the server holds for that user.
		String url = "http://www.appvendor.example/promo/1.htm?userid=13800000004&token="
				+ ShopServer.user("13800000004").getString("token");
		WebView web = (WebView) page.findViewById(R.id.WebView01);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// fetch reads the served page itself, confirming the user passed in the query reaches it.
		assertTrue(fetch(url).contains("用户：13800000004"));

		ProgressBar pb = (ProgressBar) page.findViewById(R.id.pb);
		// Progress is driven by calling the page's chrome client directly: at 40 the bar shows
		// that value, at 100 it is hidden.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(40, pb.getProgress());
		assertTrue(pb.isShown());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertFalse(pb.isShown());
		click(page, R.id.backBtn);
		assertTrue(page.isFinishing());
	}

	@Test
	public void registrationAndAboutOpenTheAgreement() throws Exception {
		String agreement = "http://www.appvendor.example/protocol/index.htm";
		Activity home = home();
		((RadioButton) home.findViewById(R.id.tab_rb_d)).performClick();
		idle();
		click(home, R.id.about_layout);
		Activity_About about = follow(home);
		click(about, R.id.protocol_layout);
		Activity_Message fromAbout = follow(about);
		assertEquals(agreement, shadowOf((WebView) fromAbout.findViewById(R.id.WebView01)).getLastLoadedUrl());

		// The home activity is still live after About was opened, so it can start the login screen
		// too.
		click(home, R.id.loginbtn);
		Activity_Login login = follow(home);
		click(login, R.id.useBtn);
		Activity_GetCode getCode = follow(login);
		click(getCode, R.id.xieyi);
		Activity_Message fromGetCode = follow(getCode);
		assertEquals(agreement, shadowOf((WebView) fromGetCode.findViewById(R.id.WebView01)).getLastLoadedUrl());
		assertTrue(fetch(agreement).contains("用户协议"));
	}

	@Test
	public void scannerLooksUpAFramesBarCodeAddsItAndTogglesTheTorch() throws Exception {
		Activity home = home();
		click(home, R.id.barbtn);
		CaptureActivity scan = follow(home);
		// the host creates the preview surface
		SurfaceView surface = (SurfaceView) scan.findViewById(R.id.preview_view);
		// Robolectric's fake holder does not report the surface on its own, so each registered
		// callback gets surfaceCreated by hand; only then is the camera expected to be previewing.
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(surface)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceCreated(holder);
		}
		// The scanner's camera is a private field, read by reflection.
		Camera camera = ReflectionHelpers.getField(scan, "camera");
		assertTrue(shadowOf(camera).isPreviewing());

		// A code the server does not know ends in a toast; the next, known code fills the goods
		// panel with goods 105.
		shadowOf(camera).invokePreviewCallback(frame(camera, "6920000009992"));
		awaitToast("没有找到该商品");
		shadowOf(camera).invokePreviewCallback(frame(camera, "6920000001354"));
		idleUntil(() -> scan.findViewById(R.id.goodsRel).isShown());
		assertEquals("晨光牧场 纯牛奶 250ml*12", text(scan, R.id.name));
		assertEquals("¥ 45.00", text(scan, R.id.price));

		click(scan, R.id.shopbtn);
		assertEquals(1, (int) JKApplication.getBean_ShoppingCart().getMapNum().get(105));
		// The dialog shown after adding; its negative button closes it and leaves the scanner
		// open.
		Dialog added = ShadowDialog.getLatestDialog();
		added.findViewById(R.id.negativeButton).performClick();
		assertFalse(added.isShowing());
		assertFalse(scan.isFinishing());

		// Each tap of the light button switches the flash mode: torch, then off.
		click(scan, R.id.lightbtn);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		click(scan, R.id.lightbtn);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

		click(scan, R.id.goshopcart);
		assertCartTab(scan);
		click(scan, R.id.backbtn);
		assertTrue(scan.isFinishing());
	}

	/** The main screen once the home data is in (ad images shown). */
	private Activity home() throws Exception {
		// Each call builds a new main screen and replaces the field, so assertCartTab works on the
		// latest one.
		main = mainController();
		Activity home = main.get();
		idleUntil(() -> home.findViewById(R.id.ad_three).isShown());
		return home;
	}

	/** The intent that from started brings the main screen back on its cart tab. */
	private void assertCartTab(Activity from) {
		// getNextStartedActivity takes the intent off the queue, so each started screen can be
		// checked only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(FragmentActivity_Main.class.getName(), intent.getComponent().getClassName());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// Delivering the intent to the running main screen must leave its cart tab checked.
		main.newIntent(intent);
		idle();
		assertTrue(((RadioButton) main.get().findViewById(R.id.tab_rb_b)).isChecked());
	}

	private static View banner(ViewPager pages, String description) {
		// Only the pager's current children are searched; an AssertionError names the description
		// if none matches.
		for (int i = 0; i < pages.getChildCount(); i++) {
			View page = pages.getChildAt(i);
			if (text(page, R.id.description).equals(description)) {
				return page;
			}
		}
		throw new AssertionError("no banner " + description);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String fetch(String url) throws Exception {
		// The whole body is read as UTF-8 and the stream is closed by try-with-resources.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A preview frame (NV21, the camera's preview size) showing the EAN-13 bar code. */
	private static byte[] frame(Camera camera, String code) throws Exception {
		// Example: a 480×320 preview gives a 153,600-byte Y plane and a 230,400-byte buffer; the
		// bars are asked for at 320 by 106 and centred.
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix bars = new EAN13Writer().encode(code, BarcodeFormat.EAN_13, size.width * 2 / 3, size.height / 3);
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		// The Y plane is set to white and the interleaved chroma half to the neutral 128, so only
		// the dark modules below stand out.
		Arrays.fill(nv21, 0, size.width * size.height, (byte) 255);
		Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
		int left = (size.width - bars.getWidth()) / 2, top = (size.height - bars.getHeight()) / 2;
		for (int y = 0; y < bars.getHeight(); y++) {
			for (int x = 0; x < bars.getWidth(); x++) {
				if (bars.get(x, y)) {
					// Each dark module sets one luminance byte to 0 at its row and column offset
					// inside the centred box.
					nv21[(top + y) * size.width + left + x] = 0;
				}
			}
		}
		return nv21;
	}
}
