/*
 * Drives the order list, the order details screen and the cancel and delete flows against
 * ShopServer. Each test logs in through shopper, which also adds an address and copies it into the
 * app's default address. It then creates orders through the app's PackedUtil senders, or through
 * the voice confirm screen. send waits on the replies map, which handler fills on the main looper.
 * Tests change an order's state or creation time on the server and open the list from the main
 * screen's last tab. Server orders are indexed oldest first and the list shows them newest first;
 * orders moved 40 days back show in the second tab, and a footer row stays while another page may
 * follow.
 */
package com.norteren.module.basic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norteren.AppTestBase;
import com.norteren.cache.bean.Bean_DefaultAddress;
import com.norteren.cache.bean.Bean_Order;
import com.norteren.cache.bean.Bean_ShopingCart;
import com.norteren.module.start.Activity_SendSound;
import com.norteren.module.start.FragmentActivity_Main;
import com.norteren.module.start.JKApplication;
import com.norteren.packed.PackedUtil;
import com.renrodex.client.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import shopserver.ShopServer;

public class OrdersTest extends AppTestBase {

	private static final String TEL = "13800138000";
	/**
	 * One day in milliseconds; 40 * DAY is 3,456,000,000, which fits only because DAY is a long.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	private FragmentActivity_Main main;
	/**
	 * The latest reply object for each message code.
	 */
	private final Map<Integer, JSONObject> replies = new HashMap<>();
	/**
	 * Bound to the main looper, so replies land whenever a test idles it.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			replies.put(msg.what, (JSONObject) msg.obj);
		}
	};

	@Test
	public void orderListPagesEachTabsOrders() throws Exception {
		shopper();
		cartOrder();
		// The cart order is order 0 and these are orders 1 to 11; after order 0 is moved back and
		// order 12 is added, tab one holds orders 1 to 12 and tab two holds order 0.
		for (int i = 0; i < 11; i++) {
			textOrder("第" + i + "单");
		}
		String old = order(0).getString("orderid");
		ShopServer.setOrderCreated(old, System.currentTimeMillis() - 40 * DAY);
		textOrder("今天的");
		FragmentActivity_OrderList list = orderList();
		assertEquals("我的订单", text(list, R.id.titletext));
		ListView one = loaded(list, 0);
		// The first page holds orders 12 down to 3, and because the page was full the footer row
		// is still there.
		assertEquals(10, rows(one));
		assertEquals(1, one.getFooterViewsCount());
		assertRow(one.getChildAt(0), order(12), "文字订单", "暂无", "取消订单");
		scrollToEnd(one);
		idleUntil(() -> rows(one) == 12);
		// The second page held only orders 2 and 1, fewer than ten, so paging ends and the footer
		// goes.
		assertEquals(0, one.getFooterViewsCount());
		assertRow(row(one, 11), order(1), "文字订单", "暂无", "取消订单");

		click(list, R.id.tab_rb_b2);
		ListView two = loaded(list, 1);
		assertEquals(1, rows(two));
		assertEquals(0, two.getFooterViewsCount());
		// The cart order's price is 11.90 plus 5 delivery, giving 16.90.
		assertRow(two.getChildAt(0), order(0), "普通订单", "RMB 16.90", "取消订单");
		// Switching tabs hides the first tab's view but does not remove it.
		assertEquals(View.GONE, list.fragments.get(0).getView().getVisibility());
	}

	@Test
	public void rowsShowEachStateWithItsIconAndText() throws Exception {
		shopper();
		// Orders 0 to 3 stay in tab one and orders 4 to 7 move to tab two; i % 4 gives states 0 to
		// 3 within each tab, each with a price of 20.00.
		for (int i = 0; i < 8; i++) {
			textOrder("单" + i);
			ShopServer.setOrder(order(i).getString("orderid"), i % 4, "20.00");
			if (i >= 4) {
				ShopServer.setOrderCreated(order(i).getString("orderid"), System.currentTimeMillis() - 40 * DAY);
			}
		}
		FragmentActivity_OrderList list = orderList();
		String[] states = {"取消订单", "正在配送", "已经完成", "订单关闭"};
		for (int t = 0; t < 2; t++) {
			if (t == 1) {
				click(list, R.id.tab_rb_b2);
			}
			ListView lv = loaded(list, t);
			// the older orders' tab has its own icon for a done order
			int[] icons = {R.drawable.btn_buy_icon_cancel_order_hd, R.drawable.btn_buy_icon_delivery_order_hd,
					t == 0 ? R.drawable.btn_buy_icon_finish_order_hd : R.drawable.btn_buy_icon_done_order_hd,
					R.drawable.btn_buy_icon_finish_order_hd};
			for (int s = 0; s < 4; s++) {
				// Rows run newest first, so state s sits at row 3 - s; only state 2 shows a price,
				// 20.00 plus 5 giving RMB 25.00.
				View row = row(lv, 3 - s);
				assertRow(row, order(4 * t + s), "文字订单", s == 2 ? "RMB 25.00" : "暂无", states[s]);
				// getCreatedFromResId gives the drawable resource that the background was loaded
				// from.
				assertEquals(icons[s], shadowOf(row.findViewById(R.id.image).getBackground()).getCreatedFromResId());
			}
		}
	}

	@Test
	public void emptyListAndFailedLoadShowTheirPages() throws Exception {
		shopper();
		FragmentActivity_OrderList list = orderList();
		View tab = list.fragments.get(0).getView();
		// With no orders, the empty page shows and the content page does not.
		idleUntil(() -> tab.findViewById(R.id.notlayout).isShown());
		assertFalse(tab.findViewById(R.id.contentlayout).isShown());

		// With the server stopped, loading the second tab fails, and the error page and failure
		// toast show instead of the empty page.
		ShopServer.stop();
		click(list, R.id.tab_rb_b2);
		View two = list.fragments.get(1).getView();
		idleUntil(() -> two.findViewById(R.id.errorlayout).isShown());
		awaitToast("加载失败");
		assertFalse(two.findViewById(R.id.notlayout).isShown());
	}

	@Test
	public void aFullLastPageEndsPagingOnTheEmptyNextPage() throws Exception {
		shopper();
		// Exactly ten orders fill page one, so only the empty reply for page two removes the
		// footer, and the content page stays shown.
		for (int i = 0; i < 10; i++) {
			textOrder("第" + i + "单");
		}
		FragmentActivity_OrderList list = orderList();
		ListView one = loaded(list, 0);
		assertEquals(1, one.getFooterViewsCount());
		scrollToEnd(one);
		idleUntil(() -> one.getFooterViewsCount() == 0);
		assertEquals(10, rows(one));
		assertTrue(list.fragments.get(0).getView().findViewById(R.id.contentlayout).isShown());
	}

	@Test
	public void detailsListGoodsOrShowTheText() throws Exception {
		shopper();
		cartOrder();
		textOrder("两箱牛奶");
		FragmentActivity_OrderList list = orderList();
		ListView one = loaded(list, 0);

		// Position 1 is the older cart order, since rows run newest first; its goods list holds
		// the two cart items.
		Activity_OrderDetails cart = details(list, one, 1);
		assertEquals("订单详情", text(cart, R.id.titletext));
		ListView goods = (ListView) cart.findViewById(R.id.list);
		idleUntil(() -> goods.getAdapter().getCount() == 2);
		assertEquals("¥ 16.90  (含快递费5元)", text(cart, R.id.price));
		assertEquals("等待接单", text(cart, R.id.state));
		// Lets the list lay out its rows once its adapter is filled.
		idle();
		assertEquals(2, goods.getChildCount());
		View first = goods.getChildAt(0);
		assertEquals(ShopServer.orders().getJSONObject(0).getJSONArray("items").getJSONObject(0).getString("goodsname"),
				((TextView) first.findViewById(R.id.name)).getText().toString());
		assertEquals("¥ 8.90", ((TextView) first.findViewById(R.id.price)).getText().toString());
		assertEquals("数量：1", ((TextView) first.findViewById(R.id.num)).getText().toString());

		// Position 0 is the text order: it shows its text block instead of the goods list, no
		// price, and the address set up by shopper.
		Activity_OrderDetails textOrder = details(list, one, 0);
		idleUntil(() -> text(textOrder, R.id.ordercontent).equals("两箱牛奶"));
		assertTrue(textOrder.findViewById(R.id.layout_text).isShown());
		assertFalse(textOrder.findViewById(R.id.list).isShown());
		assertEquals("暂无", text(textOrder, R.id.price));
		assertEquals("张三", text(textOrder, R.id.name));
		assertEquals("广东省南山区科技园1号", text(textOrder, R.id.address));
	}

	@Test
	public void voiceOrderDetailsPlayTheRecording() throws Exception {
		shopper();
		// These bytes go into the file the confirm screen uploads, and the server must return the
		// same bytes at qturl.
		byte[] recording = "#!AMR\n recorded voice".getBytes("UTF-8");
		voiceOrder(recording, 3);
		String url = order(0).getString("qturl");
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(recording, in.readAllBytes());
		}
		// Registers a 3000 ms duration for the URL so the shadow player can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// The latch is kept in an array so the listener sees each new one; a count of 0 lets
		// player creation pass at once, and a count of 1 blocks it until released.
		CountDownLatch[] loading = {new CountDownLatch(0)};
		// The listener runs as each player is created, so blocking it keeps the recording loading.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			players.add(shadow);
			try {
				loading[0].await();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		});

		FragmentActivity_OrderList list = orderList();
		ListView one = loaded(list, 0);
		assertEquals("语音订单", rowText(row(one, 0), R.id.ordertype));
		Activity_OrderDetails voice = details(list, one, 0);
		idleUntil(() -> text(voice, R.id.timetext).equals("3秒"));
		click(voice, R.id.play_btn);
		awaitToast("正在加载语音消息...");
		idleUntil(() -> players.size() == 1 && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
		assertEquals(R.drawable.pause_btn, playIcon(voice));
		// A second tap while playing stops the player and switches the icon back to play.
		click(voice, R.id.play_btn);
		assertEquals(ShadowMediaPlayer.State.STOPPED, players.get(0).getState());
		assertEquals(R.drawable.play_btn, playIcon(voice));

		// played to its end, the button shows play again
		click(voice, R.id.play_btn);
		idleUntil(() -> players.size() == 2 && players.get(1).getState() == ShadowMediaPlayer.State.STARTED);
		// Advancing the looper 3 seconds plays the 3000 ms recording through to its end.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(R.drawable.play_btn, playIcon(voice));

		// further taps while the recording loads start no second player
		loading[0] = new CountDownLatch(1);
		click(voice, R.id.play_btn);
		click(voice, R.id.play_btn);
		click(voice, R.id.play_btn);
		loading[0].countDown();
		idleUntil(() -> players.size() >= 3 && players.get(2).getState() == ShadowMediaPlayer.State.STARTED);
		// One player for each of the two earlier plays and one for the three taps, three in all.
		assertEquals(3, players.size());
	}

	@Test
	public void cancelClosesANewOrder() throws Exception {
		shopper();
		cartOrder();
		ListView one = loaded(orderList(), 0);
		// Tapping the state icon of a new order asks whether to cancel it.
		one.getChildAt(0).findViewById(R.id.image).performClick();
		confirm("是否取消订单？");
		idleUntil(() -> rowText(one.getChildAt(0), R.id.orderstate).equals("订单关闭"));
		// Status 3 is the closed state that the row now shows.
		assertEquals(3, order(0).getInt("bill_status"));
		assertEquals(R.drawable.btn_buy_icon_finish_order_hd,
				shadowOf(one.getChildAt(0).findViewById(R.id.image).getBackground()).getCreatedFromResId());
	}

	@Test
	public void onlyNewOrdersCanBeCancelled() throws Exception {
		shopper();
		textOrder("送货中");
		textOrder("刚下单");
		// Order 0, the first sent, is now in state 1 and shows in row 1; tapping its icon only
		// brings the refusal toast.
		ShopServer.setOrder(order(0).getString("orderid"), 1, null);
		ListView one = loaded(orderList(), 0);
		one.getChildAt(1).findViewById(R.id.image).performClick();
		awaitToast("该状态下订单不可操作");

		// the shop takes the order on while the list still shows it new
		ShopServer.setOrder(order(1).getString("orderid"), 1, null);
		one.getChildAt(0).findViewById(R.id.image).performClick();
		confirm("是否取消订单？");
		// The server refuses the cancel, so the row keeps its text and the server status stays 1.
		awaitToast("该订单已不能取消");
		assertEquals("取消订单", rowText(one.getChildAt(0), R.id.orderstate));
		assertEquals(1, order(1).getInt("bill_status"));
	}

	@Test
	public void longPressDeletesAnOrder() throws Exception {
		shopper();
		textOrder("留着");
		textOrder("删掉");
		ListView one = loaded(orderList(), 0);
		longPress(one, 0);
		// A long press must not open the details screen.
		assertNull(shadowOf((Activity) one.getContext()).getNextStartedActivity());
		Dialog asked = ShadowDialog.getLatestDialog();
		// The negative button closes the dialog and both rows remain.
		asked.findViewById(R.id.negativeButton).performClick();
		assertFalse(asked.isShowing());
		assertEquals(2, rows(one));

		longPress(one, 0);
		confirm("是否删除订单？");
		idleUntil(() -> rows(one) == 1);
		// Row 0 was order 1, the newer one; it is marked deleted on the server, and a freshly
		// opened list also shows only one row.
		assertTrue(order(1).getBoolean("deleted"));
		assertEquals(order(0).getString("orderid"), rowText(one.getChildAt(0), R.id.orderid));
		assertEquals(1, rows(loaded(orderList(), 0)));
	}

	@Test
	public void eachTabLoadsAPageOnceAndPagesOnPastADelete() throws Exception {
		shopper();
		// Orders 0 to 21 are moved back for tab two and orders 22 to 43 stay in tab one, 22 per
		// tab.
		for (int i = 0; i < 44; i++) {
			textOrder("第" + i + "单");
			if (i < 22) {
				ShopServer.setOrderCreated(order(i).getString("orderid"), System.currentTimeMillis() - 40 * DAY);
			}
		}
		FragmentActivity_OrderList list = orderList();
		for (int t = 0; t < 2; t++) {
			if (t == 1) {
				click(list, R.id.tab_rb_b2);
			}
			ListView lv = loaded(list, t);
			longPress(lv, 0);
			assertNull(shadowOf(list).getNextStartedActivity());
			confirm("是否删除订单？");
			// Deleting the newest order leaves 9 of the first page's 10 rows.
			idleUntil(() -> rows(lv) == 9);
			// the end reached twice, and the spinner row tapped, while the next page loads
			pullPastEnd(lv, 0);
			pullPastEnd(lv, 150);
			tap(lv, lv.getChildAt(lv.getChildCount() - 1));
			awaitReplies();
			// Exactly one page was added, 9 + 10 = 19, despite the two pulls and the tap, and the
			// tap opened no details screen.
			assertEquals(19, rows(lv));
			assertNull(shadowOf(list).getNextStartedActivity());
			// that page was full, so the end loads the one after it: the tab's oldest order
			scrollToEnd(lv);
			idleUntil(() -> lv.getFooterViewsCount() == 0);
			// With t = 0 the last row is order 22, tab one's oldest; with t = 1 it is order 0.
			assertEquals(order(22 - 22 * t).getString("orderid"), rowText(row(lv, rows(lv) - 1), R.id.orderid));
		}
	}

	// ---------------------------------------------------------------- helpers

	/** The main screen, logged in, with one address that is the default. */
	private void shopper() throws Exception {
		// Waiting for the category grid lets the main screen's first replies arrive before the
		// login.
		main = mainScreen();
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		idleUntil(() -> grid.getAdapter().getCount() > 0);
		login(TEL, "secret1");
		// The address added here is copied into the app's default address, which textOrder and
		// cartOrder read.
		send(12, () -> PackedUtil.getAddAddressData(main, handler, "科技园1号", TEL, "张三", "-", "-", "南山区", "广东省"));
		Bean_DefaultAddress a = JKApplication.bean_DefaultAddress;
		// The id is the one the server gave the user's first address.
		a.setId(ShopServer.user(TEL).getJSONArray("addresses").getJSONObject(0).getInt("id"));
		a.setName("张三");
		a.setTel(TEL);
		a.setProvinces("广东省");
		a.setCounties("南山区");
		a.setRegional("-");
		a.setCommunity("-");
		a.setAddress("科技园1号");
	}

	private void textOrder(String content) throws Exception {
		Bean_DefaultAddress a = JKApplication.bean_DefaultAddress;
		// Waits for reply code 37; the order goes to the default address set up by shopper.
		send(37, () -> PackedUtil.submitQTOrder(main, handler, a.getId(), "广东省南山区科技园1号", content, "5"));
	}

	/** A biscuit (8.90) and a cola (3.00) from the cart, as its checkout sends them: 11.90 plus 5 delivery. */
	private void cartOrder() throws Exception {
		Bean_ShopingCart cart = JKApplication.getBean_ShoppingCart();
		// The cart maps are filled by goods id, price and quantity, as the checkout would leave
		// them.
		cart.getMapPrice().put(107, "8.90");
		cart.getMapPrice().put(103, "3.00");
		cart.getMapNum().put(107, 1);
		cart.getMapNum().put(103, 1);
		Bean_Order o = new Bean_Order();
		o.setAddress_id(JKApplication.bean_DefaultAddress.getId());
		o.setPay_id(1);
		o.setGoods_num(2);
		// 11.9 is 8.90 + 3.00; with delivery, the list later shows 16.90.
		o.setGoods_price(11.9f);
		send(22, () -> PackedUtil.submitOrder(main, handler, new ArrayList<>(List.of(107, 103)), o));
	}

	/** The voice order's confirm screen, as the third tab opens it after a recording. */
	private void voiceOrder(byte[] recording, int seconds) throws Exception {
		// The recording is written to the app's files directory, and its path and length are
		// passed to the confirm screen.
		File file = new File(main.getFilesDir(), "voice.amr");
		Files.write(file.toPath(), recording);
		Intent intent = new Intent(main, Activity_SendSound.class).putExtra("time", seconds).putExtra("path",
				file.getPath());
		Activity_SendSound send = Robolectric.buildActivity(Activity_SendSound.class, intent).setup().get();
		click(send, R.id.submitbtn);
		idleUntil(() -> ShopServer.orders().length() == 1);
	}

	/** Sends through the app's sender and waits for its successful reply. */
	private void send(int code, Runnable sender) throws Exception {
		// Removed first, so an earlier reply with the same code cannot end the wait.
		replies.remove(code);
		sender.run();
		idleUntil(() -> replies.containsKey(code));
		JSONObject r = replies.get(code);
		// A failed reply fails the test with its whole JSON as the message.
		assertTrue(r.toString(), r.getBoolean("success"));
	}

	/** The server's order i, oldest first. */
	private static JSONObject order(int i) throws Exception {
		return ShopServer.orders().getJSONObject(i);
	}

	/** "My" tab -> "我的订单". */
	private FragmentActivity_OrderList orderList() throws Exception {
		click(main, R.id.tab_rb_d);
		click(main, R.id.order_layout);
		return follow(main);
	}

	/** The list of tab i once its first page is shown. */
	private static ListView loaded(FragmentActivity_OrderList list, int i) throws Exception {
		Fragment tab = list.fragments.get(i);
		// Waits for the fragment's view and its content page, which shows once the first page has
		// loaded.
		idleUntil(() -> tab.getView() != null && tab.getView().findViewById(R.id.contentlayout).isShown());
		ListView lv = (ListView) tab.getView().findViewById(R.id.list);
		// One more idle lets the list lay out its rows.
		idle();
		return lv;
	}

	private static int rows(ListView lv) {
		// The adapter also counts the footer row, so it is subtracted.
		return lv.getAdapter().getCount() - lv.getFooterViewsCount();
	}

	private static String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void assertRow(View row, JSONObject order, String type, String price, String state)
			throws Exception {
		assertEquals(order.getString("orderid"), rowText(row, R.id.orderid));
		assertEquals(type, rowText(row, R.id.ordertype));
		assertEquals(price, rowText(row, R.id.orderprice));
		assertEquals(order.getString("createtime"), rowText(row, R.id.ordertime));
		assertEquals(order.getString("checkcode"), rowText(row, R.id.code));
		assertEquals(state, rowText(row, R.id.orderstate));
	}

	/** Scrolls the list to its last item and lets it come to rest. */
	private static void scrollToEnd(ListView lv) {
		lv.smoothScrollToPosition(lv.getAdapter().getCount() - 1);
		// Two seconds of looper time let the smooth scroll finish and any page request go out.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
	}

	private static Activity_OrderDetails details(FragmentActivity_OrderList list, ListView lv, int position)
			throws Exception {
		// Here the id argument is the same as the position.
		lv.performItemClick(row(lv, position), position, position);
		return follow(list);
	}

	/** Presses the row, holds it past the long-press time and lifts the finger. */
	private static void longPress(ListView lv, int position) {
		View row = row(lv, position);
		long t = SystemClock.uptimeMillis();
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Waiting twice the long-press timeout makes the press count as long, whatever the timeout
		// is.
		ShadowLooper.idleMainLooper(2 * ViewConfiguration.getLongPressTimeout(), TimeUnit.MILLISECONDS);
		lv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** A quick tap on the list's child, no reply let in between down and up, then the press ends. */
	private static void tap(ListView lv, View child) {
		long t = SystemClock.uptimeMillis();
		float x = child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		// Down and up share one timestamp with no idle between them, and then only the
		// pressed-state time passes.
		ShadowLooper.idleMainLooper(ViewConfiguration.getPressedStateDuration(), TimeUnit.MILLISECONDS);
	}

	/** One finger drags the list down by `back` px, then up past its end, and lets go: nothing idles. */
	private static void pullPastEnd(ListView lv, int back) {
		long t = SystemClock.uptimeMillis();
		float x = lv.getWidth() / 2f, y = lv.getHeight() / 2f;
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Makes back / 30 moves of 30 px down; 150 gives 5 moves and 0 gives none.
		for (int i = 0; i < back / 30; i++) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y += 30, 0));
		}
		// Then moves up 30 px at a time until the list is translated 50 px or more upwards, with
		// at most 200 moves.
		for (int i = 0; i < 200 && lv.getTranslationY() > -50; i++) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y -= 30, 0));
		}
		// Nothing idles here, so replies stay queued across the gestures that follow.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The row view of position, scrolled into view. */
	private static View row(ListView lv, int position) {
		lv.setSelection(position);
		idle();
		// The child index counts from the first visible row.
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	/** Answers the latest dialog, which asks the given question, with its positive button. */
	private static void confirm(String question) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Checks that the dialog asks the expected question before pressing the positive button.
		assertEquals(question, ((TextView) d.findViewById(R.id.message)).getText().toString());
		d.findViewById(R.id.positiveButton).performClick();
		idle();
	}

	private static int playIcon(Activity_OrderDetails voice) {
		return shadowOf(voice.findViewById(R.id.play_btn).getBackground()).getCreatedFromResId();
	}
}
