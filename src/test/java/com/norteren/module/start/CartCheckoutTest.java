/*
 * Tests the cart tab, the checks made before checkout and order submission through the UI against
 * a local ShopServer. add() opens a category's goods list and taps the cart icon of each named
 * row, so repeating a name raises its count. main() waits until the home tab has loaded before
 * anything is stored, and cartTab() switches to the cart tab. Calling cartTab() again gives a main
 * screen that reads the cart table afresh, which tests use to check that changes were kept.
 * Dialogs are read with dialogText and answered with press on the latest dialog.
 */
package com.norteren.module.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.norteren.AppTestBase;
import com.norteren.database.shoppingcart;
import com.norteren.database.util.DataBaseUtil;
import com.norteren.module.basic.FragmentActivity_OrderList;
import com.norteren.module.order.Activity_AddAddress;
import com.norteren.module.order.Activity_AddressList;
import com.norteren.module.order.Activity_OrderComplete;
import com.norteren.module.order.Activity_SubmitOrder;
import com.norteren.module.product.Activity_GoodsList;
import com.norteren.operation.OperationUtil;
import com.renrodex.client.R;

import java.time.LocalTime;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

public class CartCheckoutTest extends AppTestBase {

	/**
	 * add() compares these names with the goods list's row text by equals, so they must match it
	 * exactly.
	 */
	static final String WATER = "清源 饮用天然水 550ml", COLA = "晴朗 可乐 330ml", TEL = "13800000001";

	// ---------------------------------------------------------------- job 1: the cart list

	@Test
	public void cartTabListsTheGoodsAddedFromTheCatalogue() throws Exception {
		// Two taps on water and one on cola: 2 × 2.00 + 1 × 3.00 gives the 7.00 and 3 items
		// checked below.
		add(11, WATER, WATER);
		add(12, COLA);
		FragmentActivity_Main main = cartTab();
		assertEquals(2, cart(main).getCount());
		View row = row(main, 0);
		assertEquals(WATER, text(row, R.id.name));
		assertEquals("¥ 2.00", text(row, R.id.price));
		assertEquals("2", text(row, R.id.edit_num));
		assertTrue(((CheckBox) row.findViewById(R.id.checkbox)).isChecked());
		ImageView image = (ImageView) row.findViewById(R.id.image); // the shop's 160 px thumbnail, not the placeholder
		// The row's image is checked only after the thumbnail has loaded, judged by its 160-pixel
		// intrinsic width.
		idleUntil(() -> image.getDrawable().getIntrinsicWidth() == 160);
		// Quantity and total are read from static views held by Tab_ShopCar.
		assertEquals("共3件商品", Tab_ShopCar.quantity.getText().toString());
		assertEquals("7.00", Tab_ShopCar.allprice.getText().toString());
		assertEquals("3", text(main, R.id.shopcarnum));
	}

	@Test
	public void guestRowsMergeIntoTheUsersAtLogin() throws Exception {
		login(TEL, "secret1");
		// The user's row holds three waters; after logging out, one water and one cola are added
		// as a guest.
		add(11, WATER, WATER, WATER);
		FragmentActivity_Main my = main();
		click(my, R.id.tab_rb_d);
		click(my, R.id.useBtn); // 注销
		idleUntil(() -> !OperationUtil.getLogin(my));
		add(11, WATER);
		add(12, COLA);
		assertEquals(2, cart(cartTab()).getCount());
		login(TEL, "secret1");
		FragmentActivity_Main main = cartTab();
		assertEquals(2, cart(main).getCount());
		// the user's own row wins over the guest row of the same goods; the other guest row is the user's now
		assertEquals("3", text(row(main, 0), R.id.edit_num));
		assertEquals(COLA, text(row(main, 1), R.id.name));
		assertEquals("4", text(main, R.id.shopcarnum));
		DataBaseUtil db = new DataBaseUtil(main); // the table holds no guest rows any more
		Dao<shoppingcart, Integer> table = db.getHelper().getShoppingCartDao();
		// Guest rows are stored with user_id "none"; none remain, and both rows now belong to the
		// user.
		assertEquals(0, table.queryForEq("user_id", "none").size());
		assertEquals(2, table.queryForEq("user_id", TEL).size());
		db.releaseHelper();
	}

	// ---------------------------------------------------------------- job 2: changing the cart

	@Test
	public void plusMinusAndTheBoxChangeTheCartAndAreKept() throws Exception {
		add(11, WATER);
		add(12, COLA);
		FragmentActivity_Main main = cartTab();
		View water = row(main, 0);
		// Plus, plus, minus from a count of 1 leaves 2.
		water.findViewById(R.id.jia_btn).performClick();
		water.findViewById(R.id.jia_btn).performClick();
		water.findViewById(R.id.jian_btn).performClick();
		assertEquals("2", text(water, R.id.edit_num));
		// With the cola unselected, totals count only water, 2 × 2.00 = 4.00, while the badge
		// still counts all 3 items.
		row(main, 1).findViewById(R.id.checkbox).performClick(); // unselect the cola
		assertEquals("共2件商品", Tab_ShopCar.quantity.getText().toString());
		assertEquals("4.00", Tab_ShopCar.allprice.getText().toString());
		assertEquals("3", text(main, R.id.shopcarnum));

		main = cartTab(); // a restart reads the table again
		assertEquals("2", text(row(main, 0), R.id.edit_num));
		assertFalse(((CheckBox) row(main, 1).findViewById(R.id.checkbox)).isChecked());
		assertEquals("4.00", Tab_ShopCar.allprice.getText().toString());

		View cola = row(main, 1);
		cola.findViewById(R.id.jian_btn).performClick(); // at count 1 minus asks to delete
		assertEquals("是否删除商品？", dialogText());
		// Confirming removes the row both on screen and in the table read after a restart.
		press(R.id.positiveButton);
		assertEquals(1, cart(main).getCount());
		assertEquals(1, cart(cartTab()).getCount());
	}

	@Test
	public void titleDeleteRemovesTheSelectedRowsAndAnEmptyCartOffersShopping() throws Exception {
		add(11, WATER);
		add(12, COLA);
		FragmentActivity_Main main = cartTab();
		// With both rows unselected, delete only shows a toast; reselecting the cola then deletes
		// just that row.
		row(main, 0).findViewById(R.id.checkbox).performClick();
		row(main, 1).findViewById(R.id.checkbox).performClick();
		click(main, R.id.useBtn);
		assertTrue(ShadowToast.showedToast("没有选中任何商品"));
		row(main, 1).findViewById(R.id.checkbox).performClick();
		click(main, R.id.useBtn);
		assertEquals("确定删除选中商品吗？", dialogText());
		press(R.id.positiveButton);
		assertEquals(1, cart(main).getCount());
		assertEquals(WATER, text(row(main, 0), R.id.name));

		main = cartTab();
		assertEquals(1, cart(main).getCount());
		row(main, 0).findViewById(R.id.checkbox).performClick();
		click(main, R.id.useBtn);
		press(R.id.positiveButton);
		// Deleting the last row shows the empty layout, whose home button opens the category
		// screen.
		assertEquals(View.VISIBLE, tab(main).findViewById(R.id.emptylayout).getVisibility());
		click(main, R.id.homebtn);
		assertEquals(Activity_AllCategory.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main = cartTab();
		assertEquals(0, cart(main).getCount());
		// An empty cart hides the badge on the main screen.
		assertEquals(View.GONE, main.findViewById(R.id.shopcarnum).getVisibility());
	}

	// ---------------------------------------------------------------- job 3: the checkout gate

	@Test
	public void lowestPriceSelectionAndLoginGateTheCheckout() throws Exception {
		add(11, WATER);
		FragmentActivity_Main main = cartTab();
		click(main, R.id.settlement);
		// One water at 2.00 is below the 10.0 lowest price; with that gate at 0, an unselected row
		// asks for a selection, and a selected one by a guest goes to login.
		assertEquals("亲，快递员很辛苦，起送价格不低于10.0元，再买一点吧 ^_^", dialogText());
		OperationUtil.setLowPrice(main, 0); // a shop without a lowest order price
		row(main, 0).findViewById(R.id.checkbox).performClick();
		click(main, R.id.settlement);
		assertEquals("请选中您需要的商品", dialogText());
		row(main, 0).findViewById(R.id.checkbox).performClick();
		click(main, R.id.settlement);
		assertEquals(Activity_Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void outsideTheServiceHoursTheOrderIsOfferedForTheNextDay() throws Exception {
		add(11, WATER, WATER, WATER, WATER, WATER);
		FragmentActivity_Main main = cartTab();
		// The window always excludes now: before noon it is 20:00 to 22:00, after noon 08:00 to
		// 10:00. Five waters make 10.00, which meets the lowest price.
		boolean morning = LocalTime.now().getHour() < 12;
		OperationUtil.setStartTime(main, morning ? "20-00-00" : "08-00-00");
		OperationUtil.setEndTime(main, morning ? "22-00-00" : "10-00-00");
		click(main, R.id.settlement);
		assertEquals("服务时间：" + (morning ? "20:00 至 22:00" : "08:00 至 10:00")
				+ " \n您的订单将会明日送到，是否继续下单？", dialogText());
		// Declining starts nothing; accepting carries on to login, as the user is a guest.
		press(R.id.negativeButton);
		assertNull(shadowOf(main).getNextStartedActivity());
		click(main, R.id.settlement);
		press(R.id.positiveButton);
		assertEquals(Activity_Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anOutOfStockSelectedItemStopsTheCheckoutAndIsShownSo() throws Exception {
		login(TEL, "secret1");
		add(11, WATER, WATER, WATER, WATER, WATER);
		add(12, COLA);
		// A second argument of 0 puts goods 103, the cola in row 1, out of stock.
		ShopServer.setProduct(103, 0, null);
		FragmentActivity_Main main = cartTab();
		click(main, R.id.settlement);
		awaitDialog("您选购的部分商品缺货，请重新结算！");
		assertEquals("暂时缺货", text(row(main, 1), R.id.price));
		// The out-of-stock cola drops out of the totals: five waters, 5 × 2.00 = 10.00.
		assertEquals("共5件商品", Tab_ShopCar.quantity.getText().toString());
		assertEquals("10.00", Tab_ShopCar.allprice.getText().toString());
		assertEquals("暂时缺货", text(row(cartTab(), 1), R.id.price)); // kept in the table
		// unselected, the out-of-stock item no longer stops the checkout
		row(main, 1).findViewById(R.id.checkbox).performClick();
		click(main, R.id.settlement);
		// This user has no address yet, so a passing checkout opens the add-address screen.
		Activity next = follow(main);
		assertEquals(Activity_AddAddress.class, next.getClass());
	}

	@Test
	public void aChangedPriceStopsTheCheckoutAndRefreshesTheCart() throws Exception {
		login(TEL, "secret1");
		addAddress("张三", "13900000000", "科技园南路1号");
		add(11, WATER, WATER, WATER, WATER, WATER);
		// The server now prices water at 2.50; the refreshed cart shows 5 × 2.50 = 12.50, and the
		// second settlement passes.
		ShopServer.setProduct(101, 100, "2.50");
		FragmentActivity_Main main = cartTab();
		click(main, R.id.settlement);
		awaitDialog("您选购的商品价格有变化，请重新确认并结算");
		assertEquals("¥ 2.50", text(row(main, 0), R.id.price));
		assertEquals("12.50", Tab_ShopCar.allprice.getText().toString());
		click(main, R.id.settlement);
		assertEquals(Activity_SubmitOrder.class, follow(main).getClass());
	}

	@Test
	public void withoutAnAddressCheckoutAddsOneAndGoesOnToTheOrder() throws Exception {
		login(TEL, "secret1");
		add(11, WATER, WATER, WATER, WATER, WATER);
		FragmentActivity_Main main = cartTab();
		// Waits until the area version stored by the main screen is no longer "0.0" before the
		// address form is used.
		idleUntil(() -> !OperationUtil.getAreaVersion(main).equals("0.0"));
		click(main, R.id.settlement);
		Activity_AddAddress add = follow(main);
		// Opened from checkout, the form carries tag 5.
		assertEquals(5, add.getIntent().getExtras().getInt("tag"));
		type(add, R.id.name, "李四");
		type(add, R.id.tel, "13900000002");
		type(add, R.id.address, "科技园南路1号");
		click(add, R.id.regional);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView cities = (ListView) popup.getContentView().findViewById(R.id.list_right);
		// Picks the first city of the region popup's right-hand list, which completes the address
		// before saving.
		cities.performItemClick(null, 0, 0);
		click(add, R.id.savebtn);
		Activity_SubmitOrder order = follow(add);
		assertEquals("李四", text(order, R.id.name));
		assertEquals(1, ShopServer.user(TEL).getJSONArray("addresses").length());
	}

	@Test
	public void withoutADefaultAddressCheckoutPicksOneFromTheList() throws Exception {
		login(TEL, "secret1");
		int first = addAddress("张三", "13900000000", "科技园南路1号");
		addAddress("王五", "13900000000", "科技园南路1号");
		// After the first address is deleted, the checkout opens the address list with tag 1
		// instead of the order screen.
		api("deleteDeliveryAddress", "id", String.valueOf(first));
		add(11, WATER, WATER, WATER, WATER, WATER);
		FragmentActivity_Main main = cartTab();
		click(main, R.id.settlement);
		Activity_AddressList list = follow(main);
		assertEquals(1, list.getIntent().getExtras().getInt("tag"));
		ListView lv = (ListView) list.findViewById(R.id.list);
		idleUntil(() -> lv.getAdapter().getCount() == 1);
		lv.performItemClick(null, 0, 0);
		// Picking an entry finishes the list and opens the order screen with that address.
		assertTrue(list.isFinishing());
		assertEquals("王五", text(follow(list), R.id.name));
	}

	// ---------------------------------------------------------------- job 4: the order

	@Test
	public void theOrderBelowTheFreeDeliveryThresholdIsSubmittedAndLeavesTheCart() throws Exception {
		login(TEL, "secret1");
		int address = addAddress("张三", "13900000000", "科技园南路1号");
		add(11, WATER, WATER);
		add(12, COLA, COLA, COLA);
		Activity_SubmitOrder order = checkout();
		assertEquals("13900000000", text(order, R.id.tel));
		assertEquals("广东省深圳市科技园南路1号", text(order, R.id.address));
		// 2 × 2.00 + 3 × 3.00 = 13.00 is below the 39 threshold, so 5.00 delivery makes 18.00.
		assertEquals("共5件商品，", text(order, R.id.goodsnum));
		// summary skips the goods list, whose rows reuse the price id.
		assertEquals("13.00", summary(order, R.id.price));
		assertEquals("快递费：5.00元", text(order, R.id.youfei));
		assertEquals("18.00", text(order, R.id.allprice));
		ListView lines = (ListView) order.findViewById(R.id.list);
		assertEquals(2, lines.getAdapter().getCount());
		View first = lines.getAdapter().getView(0, null, lines);
		// Line order is not fixed, so the count expected depends on which goods come first.
		assertEquals(WATER.equals(text(first, R.id.name)) ? "数量：2" : "数量：3", text(first, R.id.num));

		click(order, R.id.submitbtn);
		// Below the threshold, submitting first shows this reminder: the positive button goes home
		// with i = 0, the negative one submits.
		assertEquals("亲，订单总额满39元免快递费哦！", dialogText());
		press(R.id.positiveButton); // 再凑凑: back to the home tab
		Intent home = shadowOf(order).getNextStartedActivity();
		assertEquals(FragmentActivity_Main.class.getName(), home.getComponent().getClassName());
		assertEquals(0, home.getIntExtra("i", -1));
		click(order, R.id.submitbtn);
		press(R.id.negativeButton); // 坚决下单
		Activity_OrderComplete done = follow(order);

		JSONArray orders = ShopServer.orders();
		assertEquals(1, orders.length());
		JSONObject o = orders.getJSONObject(0);
		// The server stores the goods total and delivery separately; after submission the cart is
		// empty.
		assertEquals("13.00", o.getString("total_price"));
		assertEquals("5", o.getString("deliveryprice"));
		assertEquals(address, o.getInt("address_id"));
		assertEquals(2, o.getJSONArray("items").length());
		assertEquals(0, cart(cartTab()).getCount());

		click(done, R.id.tomain);
		assertEquals(0, shadowOf(done).getNextStartedActivity().getIntExtra("i", -1));
		click(done, R.id.toorder);
		assertEquals(FragmentActivity_OrderList.class.getName(),
				shadowOf(done).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anotherAddressIsPickedAndAnOrderAtTheThresholdShipsFree() throws Exception {
		login(TEL, "secret1");
		addAddress("张三", "13900000000", "科技园南路1号");
		int other = addAddress("王五", "13900000000", "科技园南路1号");
		// Thirteen colas at 3.00 reach exactly 39.00, so delivery is 0.
		add(12, Collections.nCopies(13, COLA).toArray(new String[0]));
		Activity_SubmitOrder order = checkout();
		assertEquals("快递费：0元", text(order, R.id.youfei));
		assertEquals("39.00", text(order, R.id.allprice));
		click(order, R.id.addaddress);
		Activity_AddressList list = follow(order);
		assertEquals(2, list.getIntent().getExtras().getInt("tag"));
		ListView lv = (ListView) list.findViewById(R.id.list);
		idleUntil(() -> lv.getAdapter().getCount() == 2);
		// Position 1 is the second address, the one with id other.
		lv.performItemClick(null, 1, 1);
		assertTrue(list.isFinishing());
		// Pausing and resuming stand in for returning from the list, so the order screen shows the
		// picked address.
		getInstrumentation().callActivityOnPause(order);
		getInstrumentation().callActivityOnResume(order); // back from the list
		assertEquals("王五", text(order, R.id.name));
		click(order, R.id.submitbtn); // no dialog at the threshold
		follow(order);
		assertEquals(other, ShopServer.orders().getJSONObject(0).getInt("address_id"));
	}

	@Test
	public void theServerRefusesAnOrderWhosePriceChangedAfterTheCheck() throws Exception {
		login(TEL, "secret1");
		addAddress("张三", "13900000000", "科技园南路1号");
		add(11, WATER, WATER, WATER, WATER, WATER);
		Activity_SubmitOrder order = checkout();
		// The price changes after the order screen has opened, so the server refuses the order and
		// the cart keeps its row.
		ShopServer.setProduct(101, 100, "2.20");
		click(order, R.id.submitbtn);
		press(R.id.negativeButton);
		awaitToast("价格有变化");
		assertEquals(0, ShopServer.orders().length());
		assertEquals(1, cart(cartTab()).getCount());
	}

	// ---------------------------------------------------------------- helpers

	/** Adds goods as a user does: from the main screen (which loads the cart) to the goods list of a category, the cart icon of the named rows. */
	private static void add(int category, String... names) throws Exception {
		// main() runs first so the cart is loaded before goods are added.
		main();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_GoodsList.class)
				.putExtra("category_id", category).putExtra("category_name", "");
		Activity_GoodsList list = Robolectric.buildActivity(Activity_GoodsList.class, intent).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.list);
		// Waits for more than one row, since the list fills from the server reply.
		idleUntil(() -> lv.getAdapter().getCount() > 1);
		ListAdapter a = lv.getAdapter();
		for (String name : names) {
			// Every row whose name matches is tapped once per listed name, so a name given three
			// times adds three.
			for (int i = 0; i < a.getCount(); i++) {
				View row = a.getView(i, null, lv);
				TextView n = (TextView) row.findViewById(R.id.name);
				if (n != null && name.equals(n.getText().toString())) {
					row.findViewById(R.id.imagego).performClick();
				}
			}
		}
	}

	/**
	 * The main screen once its home tab has handled the reply of initialize (flagload is true again
	 * after the categories are loaded), so the settings it stores are not written again later.
	 */
	private static FragmentActivity_Main main() throws Exception {
		FragmentActivity_Main main = mainScreen();
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		Tab_Home home = (Tab_Home) main.fragments.get(0);
		// Waits for three categories and flagload, so the settings stored from initialize are not
		// written again over a test's changes.
		idleUntil(() -> grid.getAdapter().getCount() == 3 && home.flagload);
		return main;
	}

	/** The main screen on its cart tab. */
	private static FragmentActivity_Main cartTab() throws Exception {
		FragmentActivity_Main main = main();
		click(main, R.id.tab_rb_b);
		return main;
	}

	/** The cart tab's "结算", through to the order screen. */
	private static Activity_SubmitOrder checkout() throws Exception {
		FragmentActivity_Main main = cartTab();
		click(main, R.id.settlement);
		return follow(main);
	}

	private static View tab(FragmentActivity_Main main) {
		// Fragment 1 is the cart tab; fragment 0 is the home tab used in main().
		return main.fragments.get(1).getView();
	}

	private static ListView cart(FragmentActivity_Main main) {
		return (ListView) tab(main).findViewById(android.R.id.list);
	}

	private static View row(FragmentActivity_Main main, int position) {
		ListView lv = cart(main);
		return lv.getAdapter().getView(position, null, lv);
	}

	/** The text of a view of the order screen outside its list of goods. */
	private static String summary(Activity order, int id) {
		// Example: summary(order, R.id.price) returns the order total 13.00 and never a row's
		// price.
		return text(order.findViewById(R.id.contentlayout), id, order.findViewById(R.id.list));
	}

	/**
	 * Depth-first search for the first view with the id, returning null when it is absent or lies
	 * only under skip.
	 */
	private static String text(View view, int id, View skip) {
		if (view == skip) {
			return null;
		}
		if (view.getId() == id) {
			return ((TextView) view).getText().toString();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String t = text(((ViewGroup) view).getChildAt(i), id, skip);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Null when no dialog exists, the latest is closed, or it has no message view, so
		// awaitDialog keeps waiting.
		TextView message = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.message);
		return message == null ? null : message.getText().toString();
	}

	private static void awaitDialog(String text) throws InterruptedException {
		idleUntil(() -> text.equals(dialogText()));
	}

	private static void press(int button) {
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		// Idling after the click lets work posted by the button run before the test checks its
		// result.
		idle();
	}
}
