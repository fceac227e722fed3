/*
 * Drives the voice tab's text and voice ordering from end to end under Robolectric against the
 * shop server replacement in shopserver, then checks what the server stored through ShopServer.
 * Each test logs in and adds addresses through the server API, then opens the main screen's voice
 * tab. It follows the chain of started screens by hand, either taking an intent from the starting
 * screen and launching it or following to the next screen. Confirmation and loading dialogs are
 * found as the latest ShadowDialog. Anything timed, such as recording length, playback end or a
 * hint's timeout, is driven by advancing the main looper's clock.
 */
package com.norteren.module.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norteren.AppTestBase;
import com.norteren.module.order.Activity_AddAddress;
import com.norteren.module.order.Activity_OrderComplete;
import com.norteren.operation.OperationUtil;
import com.norteren.start.AppStart;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UploadManager;
import com.renrodex.client.R;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import shopserver.ShopServer;

public class QuickOrderTest extends AppTestBase {

	/**
	 * One account number for every test; the tests that log in use it with the same password, and
	 * ShopServer.user(TEL) looks its record up.
	 */
	private static final String TEL = "13800000009";

	/**
	 * With a default address the text screen shows it at once, and the address reads as province,
	 * city and street joined. The stored order carries that address id and ordertype "2", which
	 * the server gives a quick order sent with no voice key.
	 */
	@Test
	public void textOrderWithDefaultAddress() throws Exception {
		login(TEL, "secret9");
		int id = addAddress("张三", "13911112222", "南山区科技园1号");
		FragmentActivity_Main main = voiceTab();
		assertEquals("语音", text(main, R.id.titletext));
		type(main, R.id.textedit, "两瓶矿泉水");
		click(main, R.id.send_text_btn);
		Activity_SendText send = follow(main);
		assertEquals("两瓶矿泉水", text(send, R.id.textorder));
		assertEquals("张三", text(send, R.id.name));
		assertEquals("广东省深圳市南山区科技园1号", text(send, R.id.address));
		click(send, R.id.submitbtn);
		assertEquals(Activity_OrderComplete.class.getName(), startedFrom(send).getComponent().getClassName());
		JSONObject order = ShopServer.orders().getJSONObject(0);
		assertEquals("两瓶矿泉水", order.getString("content"));
		assertEquals(id, order.getInt("address_id"));
		assertEquals("2", order.getString("ordertype"));
	}

	/**
	 * With no address, sending text opens the add-address screen with tag 6 first. After saving,
	 * the text screen opens with the typed text and the new address, and the order must carry the
	 * id of the user's only address.
	 */
	@Test
	public void textOrderWithoutAddressAddsOneFirst() throws Exception {
		login(TEL, "secret9");
		FragmentActivity_Main main = voiceTab();
		type(main, R.id.textedit, "一袋大米");
		click(main, R.id.send_text_btn);
		Activity_AddAddress add = follow(main);
		assertEquals(6, add.getIntent().getExtras().getInt("tag"));
		fillAddress(add, "李四", "天河路2号");
		click(add, R.id.savebtn);
		Activity_SendText send = follow(add);
		assertEquals("一袋大米", text(send, R.id.textorder));
		assertEquals("李四", text(send, R.id.name));
		assertEquals("广东省深圳市天河路2号", text(send, R.id.address));
		click(send, R.id.submitbtn);
		startedFrom(send);
		assertEquals(ShopServer.user(TEL).getJSONArray("addresses").getJSONObject(0).getInt("id"),
				ShopServer.orders().getJSONObject(0).getInt("address_id"));
	}

	/**
	 * The first address added became the default, so deleting it leaves two addresses and no
	 * default. The server then answers the default-address query with type 1, and the app starts
	 * both the text order screen and the address list (tag 2) above it.
	 */
	@Test
	public void textOrderWithoutDefaultPicksTheAddressFirstAndAnotherOneLater() throws Exception {
		login(TEL, "secret9");
		int gone = addAddress("王五", "13933334444", "一号楼");
		addAddress("王五", "13933334444", "二号楼");
		int other = addAddress("赵六", "13944445555", "三号楼");
		api("deleteDeliveryAddress", "id", "" + gone);
		FragmentActivity_Main main = voiceTab();
		type(main, R.id.textedit, "一箱牛奶");
		click(main, R.id.send_text_btn);
		Intent list = startedFrom(main); // the last one started, on top
		// The intent still queued is the text order screen's; it is built through a controller so
		// that pickAddress can pause and resume it around the list.
		ActivityController<Activity_SendText> send = Robolectric.buildActivity(Activity_SendText.class,
				shadowOf(main).getNextStartedActivity()).setup();
		// The list keeps the server's order of adding, less the deleted row: row 0 is "二号楼", and
		// row 1 in the second pick is 赵六's address, whose id the order must end up with.
		pickAddress(list, send, 0);
		assertEquals("广东省深圳市二号楼", text(send.get(), R.id.address));
		click(send.get(), R.id.othertv);
		pickAddress(shadowOf(send.get()).getNextStartedActivity(), send, 1);
		assertEquals("赵六", text(send.get(), R.id.name));
		click(send.get(), R.id.submitbtn);
		startedFrom(send.get());
		assertEquals(other, ShopServer.orders().getJSONObject(0).getInt("address_id"));
	}

	/**
	 * The shown length is the held time in whole seconds: holding 2300 ms shows "2秒", and the
	 * order is sent with voicelength "2" and ordertype "1".
	 */
	@Test
	public void voiceOrderRecordsUploadsAndSubmits() throws Exception {
		login(TEL, "secret9");
		int id = addAddress("张三", "13911112222", "南山区科技园1号");
		FragmentActivity_Main main = voiceTab();
		holdTalkButton(main, 2300);
		Intent intent = startedFrom(main);
		// The sound screen's intent names an .amr file under the app's files dir; Robolectric
		// records no audio, so the test writes the bytes there before launching it.
		String path = intent.getExtras().getString("path");
		assertTrue(path, path.startsWith(main.getFilesDir().getPath()) && path.endsWith(".amr"));
		byte[] voice = "#!AMR\n recorded voice".getBytes(StandardCharsets.ISO_8859_1);
		Files.write(Paths.get(path), voice); // what the microphone recorded
		Activity_SendSound send = AppStart.launch(intent);
		assertEquals("2秒", text(send, R.id.timetext));
		assertEquals("广东省深圳市南山区科技园1号", text(send, R.id.address));
		// Every source plays for 2000 ms. Each click on play toggles between the pause and play
		// drawables, and idling 2100 ms runs past the end, which brings back the play drawable.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		click(send, R.id.play_btn);
		assertEquals(R.drawable.pause_btn, background(send, R.id.play_btn));
		click(send, R.id.play_btn);
		assertEquals(R.drawable.play_btn, background(send, R.id.play_btn));
		click(send, R.id.play_btn);
		assertEquals(R.drawable.pause_btn, background(send, R.id.play_btn));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals(R.drawable.play_btn, background(send, R.id.play_btn));
		click(send, R.id.submitbtn);
		assertEquals(Activity_OrderComplete.class.getName(), startedFrom(send).getComponent().getClassName());
		spinnerClosed("正在下单...");
		// The upload key is the address id, an underscore, digits and ".amr", e.g. "3_12345.amr"
		// for address 3. The order's qturl ends with that key, and reading it back gives the
		// uploaded bytes.
		String key = ShopServer.uploadKeys().iterator().next();
		assertTrue(key, key.matches(id + "_\\d+\\.amr"));
		assertArrayEquals(voice, ShopServer.upload(key));
		JSONObject order = ShopServer.orders().getJSONObject(0);
		assertEquals("1", order.getString("ordertype"));
		assertEquals("2", order.getString("voicelength"));
		assertTrue(order.getString("qturl").endsWith("/" + key));
		assertArrayEquals(voice, new URL(order.getString("qturl")).openStream().readAllBytes());
	}

	/**
	 * No one is logged in. An empty text gives a toast. A 600 ms hold is too short: a hint dialog
	 * shows, closes within a second and starts nothing. A 1500 ms hold or a non-empty text sends
	 * the user to the login screen instead.
	 */
	@Test
	public void emptyTextShortRecordingAndLoggedOutUserAreStopped() throws Exception {
		FragmentActivity_Main main = voiceTab();
		click(main, R.id.send_text_btn);
		awaitToast("请输入您要购买的商品");
		holdTalkButton(main, 600);
		Dialog hint = ShadowDialog.getLatestDialog();
		ArrayList<View> shown = new ArrayList<>();
		hint.getWindow().getDecorView().findViewsWithText(shown, "录音时间太短", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, shown.size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(hint.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
		holdTalkButton(main, 1500);
		assertEquals(Activity_Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		type(main, R.id.textedit, "两瓶矿泉水");
		click(main, R.id.send_text_btn);
		assertEquals(Activity_Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The voice path opens the add-address screen with tag 4. The recording's path rides through
	 * that screen unchanged, and 3100 ms shows as "3秒".
	 */
	@Test
	public void voiceOrderWithoutAddressAddsOneFirst() throws Exception {
		login(TEL, "secret9");
		FragmentActivity_Main main = voiceTab();
		holdTalkButton(main, 3100);
		Activity_AddAddress add = follow(main);
		assertEquals(4, add.getIntent().getExtras().getInt("tag"));
		String path = add.getIntent().getExtras().getString("path");
		fillAddress(add, "李四", "天河路2号");
		click(add, R.id.savebtn);
		Activity_SendSound send = follow(add);
		assertEquals(path, send.getIntent().getExtras().getString("path"));
		assertEquals("3秒", text(send, R.id.timetext));
		assertEquals("广东省深圳市天河路2号", text(send, R.id.address));
	}

	/**
	 * The back key, backBtn and cancel_btn all ask before leaving an order screen. The negative
	 * answer keeps the screen open, and only the positive one finishes it.
	 */
	@Test
	public void orderScreensAskBeforeLeaving() throws Exception {
		login(TEL, "secret9");
		addAddress("张三", "13911112222", "南山区科技园1号");
		FragmentActivity_Main main = voiceTab();
		type(main, R.id.textedit, "两瓶矿泉水");
		click(main, R.id.send_text_btn);
		Activity_SendText text = follow(main);
		text.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answer("是否取消文字订单？", R.id.negativeButton);
		assertFalse(text.isFinishing());
		click(text, R.id.backBtn);
		answer("是否取消文字订单？", R.id.positiveButton);
		assertTrue(text.isFinishing());
		holdTalkButton(main, 1500);
		Activity_SendSound sound = follow(main);
		click(sound, R.id.cancel_btn);
		answer("是否取消语音订单？", R.id.negativeButton);
		click(sound, R.id.backBtn);
		answer("是否取消语音订单？", R.id.negativeButton);
		// A back key press alone leaves the sound screen open until the dialog it raised is
		// answered.
		sound.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(sound.isFinishing());
		answer("是否取消语音订单？", R.id.positiveButton);
		assertTrue(sound.isFinishing());
	}

	/**
	 * The 10.0 minimum comes from the server settings. Case by case: a fee of 5 with a
	 * free-delivery bar of 39 names both; a zero fee or a zero bar gives "免配送费". Both the text
	 * screen and the sound screen must show the same line.
	 */
	@Test
	public void deliveryTermsFollowTheShopSettings() throws Exception {
		login(TEL, "secret9");
		addAddress("张三", "13911112222", "南山区科技园1号");
		FragmentActivity_Main main = voiceTab();
		// Waiting until the shop settings are stored keeps the values the loop sets from being
		// overwritten by the home tab's own store.
		settled(main);
		String[][] cases = { { "5", "39", "10.0元起送，满39元免费配送，低于39元收取5元配送费" },
				{ "0", "39", "10.0元起送，免配送费" }, { "5", "0", "10.0元起送，免配送费" } };
		for (String[] c : cases) {
			OperationUtil.setDeliveryprice(main, c[0]);
			OperationUtil.setDeliveryrange(main, c[1]);
			type(main, R.id.textedit, "两瓶矿泉水");
			click(main, R.id.send_text_btn);
			assertEquals(c[2], text(follow(main), R.id.dp));
			holdTalkButton(main, 1500);
			assertEquals(c[2], text(follow(main), R.id.dp));
		}
	}

	@Test
	public void outsideServiceHoursTheOrderAsksFirst() throws Exception {
		login(TEL, "secret9");
		addAddress("张三", "13911112222", "南山区科技园1号");
		FragmentActivity_Main main = voiceTab();
		settled(main);
		// The window is set two hours ahead, so it never contains the current time. At 14:05 the
		// hour is "16" and the window is 16:00 to 16:30; at 23:10 the mod 24 gives "01".
		String hour = String.format("%02d", (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 2) % 24);
		OperationUtil.setStartTime(main, hour + "-00-00");
		OperationUtil.setEndTime(main, hour + "-30-00");
		String ask = "服务时间：" + hour + ":00 至 " + hour + ":30 \n您的订单将会明日送到，是否继续下单？";
		type(main, R.id.textedit, "两瓶矿泉水");
		click(main, R.id.send_text_btn);
		Activity_SendText send = follow(main);
		click(send, R.id.submitbtn);
		answer(ask, R.id.negativeButton);
		// Answering no leaves the server with no order; the second submit, answered yes, places
		// one.
		assertEquals(0, ShopServer.orders().length());
		click(send, R.id.submitbtn);
		answer(ask, R.id.positiveButton);
		startedFrom(send);
		assertEquals(1, ShopServer.orders().length());
		holdTalkButton(main, 1500);
		Intent recorded = startedFrom(main);
		// One byte is enough for the voice upload to find a file, so the sound order can be
		// placed.
		Files.write(Paths.get(recorded.getExtras().getString("path")), new byte[] { 1 });
		Activity_SendSound sound = AppStart.launch(recorded);
		click(sound, R.id.submitbtn);
		answer(ask, R.id.negativeButton);
		click(sound, R.id.submitbtn);
		answer(ask, R.id.positiveButton);
		startedFrom(sound);
		assertEquals(2, ShopServer.orders().length());
	}

	/**
	 * An upload token that the server never issued gets status 401 and stores nothing, while the
	 * one from getUploadToken is accepted. A sound order whose recording left no file then fails:
	 * a "下单失败" toast shows, the spinner closes and no order is stored.
	 */
	@Test
	public void uploadsNeedTheServersTokenAndAFailedUploadOrdersNothing() throws Exception {
		login(TEL, "secret9");
		addAddress("张三", "13911112222", "南山区科技园1号");
		byte[] voice = "#!AMR\n".getBytes(StandardCharsets.ISO_8859_1);
		assertEquals(401, qiniuUpload(voice, "1_1.amr", "shopstub:forged:e30=").statusCode);
		assertTrue(ShopServer.uploadKeys().isEmpty());
		assertTrue(qiniuUpload(voice, "1_2.amr", api("getUploadToken").getString("uptoken")).isOK());
		assertEquals(Set.of("1_2.amr"), ShopServer.uploadKeys());
		// a recording that left no file: the upload fails
		FragmentActivity_Main main = voiceTab();
		holdTalkButton(main, 1500);
		Activity_SendSound send = follow(main);
		click(send, R.id.submitbtn);
		awaitToast("下单失败");
		spinnerClosed("正在下单...");
		assertEquals(0, ShopServer.orders().length());
	}

	// ---------------------------------------------------------------- helpers

	/** Uploads data under key with the qiniu SDK, as the app does. */
	private static ResponseInfo qiniuUpload(byte[] data, String key, String token) throws Exception {
		// The one-element array lets the callback lambda hand its ResponseInfo out, and idleUntil
		// keeps idling until the callback has run.
		ResponseInfo[] reply = new ResponseInfo[1];
		new UploadManager().put(data, key, token, (k, info, body) -> reply[0] = info, null);
		idleUntil(() -> reply[0] != null);
		return reply[0];
	}

	/** The last dialog is the loading one with msg, and it closes. */
	private static void spinnerClosed(String msg) throws InterruptedException {
		// The spinner must be the latest dialog; the test only waits for it to close, because
		// closing follows the order's outcome, whether it succeeded or failed.
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertEquals(msg, ((TextView) spinner.findViewById(R.id.tipTextView)).getText().toString());
		idleUntil(() -> !spinner.isShowing());
	}

	/** Waits until the home tab has stored the shop's settings (initialize). */
	private static void settled(Activity main) throws InterruptedException {
		// "39" is the free-delivery bar in the server settings, as
		// homeTabShowsTheServersDataAndStoresIt asserts, so seeing it means initialize has been
		// stored.
		idleUntil(() -> OperationUtil.getDeliveryrange(main).equals("39"));
	}

	/** Answers the confirmation dialog that shows question. */
	private static void answer(String question, int button) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(question, ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		// The click's handling may be posted, so the code idles before checking that the dialog
		// has closed.
		dialog.findViewById(button).performClick();
		idle();
		assertFalse(dialog.isShowing());
	}

	/** Fills the add-address screen, picking the first city of the region list. */
	private static void fillAddress(Activity add, String name, String address) {
		type(add, R.id.name, name);
		type(add, R.id.tel, "13922223333");
		type(add, R.id.address, address);
		click(add, R.id.regional);
		// The region chooser is a PopupWindow that the application shadow tracks. Clicking row 0
		// of its right-hand list takes the first city.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) popup.getContentView().findViewById(R.id.list_right)).performItemClick(null, 0, 0);
	}

	/** Holds the talk button for millis of clock time, then lets go. */
	private static void holdTalkButton(Activity main, long millis) {
		View button = main.findViewById(R.id.send_sound_btn);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The looper clock is advanced by millis while the button is down, so the recording length
		// and any timers the press started see that time pass.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		idle();
	}

	/**
	 * Returns the resource id the view's background drawable was created from, for comparing with
	 * R.drawable ids.
	 */
	private static int background(Activity a, int id) {
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** Opens the address list (tag 2) on top of the order screen, picks row and returns. */
	private static void pickAddress(Intent intent, ActivityController<?> order, int row) throws Exception {
		// The order screen is paused while the list runs and resumed after the pick, so that it
		// goes through the resume it would get when the list finishes on a device.
		assertEquals(2, intent.getExtras().getInt("tag"));
		order.pause();
		Activity list = AppStart.launch(intent);
		ListView rows = (ListView) list.findViewById(R.id.list);
		// Two is the number of addresses left in the one test that uses this helper.
		idleUntil(() -> rows.getAdapter().getCount() == 2);
		rows.performItemClick(null, row, 0);
		assertTrue(list.isFinishing());
		order.resume();
	}

	/**
	 * Opens the main screen, waits until the delivery areas' version is no longer "0.0", then
	 * switches to the third tab, whose title is "语音".
	 */
	private static FragmentActivity_Main voiceTab() throws Exception {
		FragmentActivity_Main main = mainScreen();
		// the home tab stores the delivery areas that the address screen offers
		idleUntil(() -> !OperationUtil.getAreaVersion(main).equals("0.0"));
		click(main, R.id.tab_rb_c);
		return main;
	}

	/** Waits for the next activity started and takes its intent. */
	private static Intent startedFrom(Activity a) throws InterruptedException {
		// Peeking lets the wait see the intent without taking it; getNextStartedActivity then
		// takes the most recently started one.
		idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}
}
