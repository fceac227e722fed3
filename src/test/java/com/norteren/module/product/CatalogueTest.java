package com.norteren.module.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norteren.AppTestBase;
import com.norteren.database.shoppingcart;
import com.norteren.database.util.DataBaseUtil;
import com.norteren.module.start.Activity_AllCategory;
import com.norteren.module.start.FragmentActivity_Main;
import com.norteren.operation.OperationUtil;
import com.renrodex.client.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import shopserver.ShopServer;

/**
 * The catalogue (issue 3): categories, goods lists, details, all categories and search, run from
 * the home tab, the cart tab and the title bar against the shop server. Sub-category 饮用水 (id 11)
 * holds 11 goods, 101 and 102 first (102 with a promotion price); "清源" finds exactly 10.
 */
public class CatalogueTest extends AppTestBase {

	private ActivityController<FragmentActivity_Main> main;

	// ---------------------------------------------------------------- job 1: home grid -> sub-categories

	@Test
	public void homeCategoryShowsItsSubCategories() throws Exception {
		Activity_CategoryList cats = category(0);
		assertEquals("饮料乳品", text(cats, R.id.titletext));
		AdapterView<?> grid = (AdapterView<?>) cats.findViewById(R.id.gridview);
		assertEquals(3, grid.getAdapter().getCount());
		View cell = grid.getChildAt(0);
		assertEquals("饮用水", text(cell, R.id.name));
		assertEquals("纯净水 矿泉水", text(cell, R.id.dec));
		// the server's 240 px picture replaces the placeholder
		ImageView image = (ImageView) cell.findViewById(R.id.image);
		idleUntil(() -> image.getDrawable().getIntrinsicWidth() == 240);
		assertEquals("碳酸饮料", text(grid.getChildAt(1), R.id.name));
	}

	@Test
	public void categoryListShowsErrorPageThatReloadsAndEmptyPage() throws Exception {
		AdapterView<?> home = home();
		ShopServer.stop();
		Activity_CategoryList cats = tap(main.get(), home, 1);
		awaitToast("加载失败");
		assertTrue(cats.findViewById(R.id.errorlayout).isShown());
		ShopServer.start();
		click(cats, R.id.errorlayout);
		AdapterView<?> grid = (AdapterView<?>) cats.findViewById(R.id.gridview);
		idleUntil(() -> grid.getAdapter().getCount() == 2);
		assertTrue(grid.isShown());
		assertFalse(cats.findViewById(R.id.errorlayout).isShown());

		// a category without sub-categories
		Intent intent = new Intent(cats, Activity_CategoryList.class).putExtra("category_id", 11)
				.putExtra("category_name", "饮用水");
		Activity_CategoryList empty = Robolectric.buildActivity(Activity_CategoryList.class, intent).setup().get();
		idleUntil(() -> empty.findViewById(R.id.notlayout).isShown());
		assertFalse(empty.findViewById(R.id.contentlayout).isShown());
	}

	// ---------------------------------------------------------------- job 2: goods list

	@Test
	public void goodsListPagesAndAddsToCart() throws Exception {
		Activity_GoodsList goods = goodsList();
		assertEquals("饮用水", text(goods, R.id.titletext));
		ListView lv = (ListView) goods.findViewById(R.id.list);
		assertEquals(1, lv.getFooterViewsCount());
		View row = lv.getChildAt(0);
		assertEquals("清源 饮用天然水 550ml", text(row, R.id.name));
		assertEquals("¥ 2.00", text(row, R.id.price));
		assertFalse(row.findViewById(R.id.oldprice).isShown());
		assertPromotion(lv.getChildAt(1), "¥ 1.80", "2.00元");
		// a row without old price, recycled for one with it, shows the old price again
		assertPromotion(lv.getAdapter().getView(1, lv.getAdapter().getView(0, null, lv), lv), "¥ 1.80", "2.00元");

		// the end of the list loads page 2, the last one: the footer goes
		scrollToEnd(lv);
		idleUntil(() -> lv.getFooterViewsCount() == 0);
		assertEquals(11, lv.getAdapter().getCount());
		assertEquals("山泉 苏打水 410ml", text(lv.getChildAt(lv.getChildCount() - 1), R.id.name));

		// the row's cart icon adds one, a second tap raises the count
		lv.setSelection(0);
		idle();
		lv.getChildAt(0).findViewById(R.id.imagego).performClick();
		awaitToast("加入购车成功");
		lv.getChildAt(0).findViewById(R.id.imagego).performClick();
		assertCart(101, 2, "2.00");

		click(goods, R.id.useBtn);
		assertCartTab(goods, "2");
	}

	@Test
	public void goodsListPagesAfterADragThatBouncesAtItsEnd() throws Exception {
		ListView lv = (ListView) goodsList().findViewById(R.id.list);
		// one finger drag up, far past the end of the first page, then released
		long t = SystemClock.uptimeMillis();
		float x = lv.getWidth() / 2f, y = lv.getHeight() - 1;
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 0; i < 100 && lv.getTranslationY() > -50; i++) {
			y -= 30;
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// the list scrolled to its end, then bounced
		assertTrue(lv.getFirstVisiblePosition() > 0 && lv.getTranslationY() < 0);
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		idleUntil(() -> lv.getFooterViewsCount() == 0);
		assertEquals(11, lv.getAdapter().getCount());
	}

	@Test
	public void goodsListRetriesAFailedPage() throws Exception {
		Activity_GoodsList goods = goodsList();
		ListView lv = (ListView) goods.findViewById(R.id.list);
		ShopServer.stop();
		scrollToEnd(lv);
		awaitToast("加载失败");
		// the list and the footer stay; its button asks for the same page again
		assertEquals(11, lv.getAdapter().getCount());
		ShopServer.start();
		click(goods, R.id.bt_load);
		idleUntil(() -> lv.getFooterViewsCount() == 0);
		Set<String> names = new HashSet<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			names.add(text(lv.getAdapter().getView(i, null, lv), R.id.name));
		}
		assertEquals(11, names.size());
	}

	@Test
	public void goodsListAsksForAPageOnceWhileItLoads() throws Exception {
		ListView lv = (ListView) goodsList().findViewById(R.id.list);
		lv.setSelection(10);
		idle();
		// it stops at the end, is dragged off it and back, and stops there again before page 2 is in
		AbsListView.OnScrollListener screen = (AbsListView.OnScrollListener) lv.getContext();
		screen.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		lv.scrollListBy(-1000);
		lv.scrollListBy(1000);
		screen.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		idleUntil(() -> lv.getFooterViewsCount() == 0);
		awaitReplies();
		assertEquals(11, lv.getAdapter().getCount());
	}

	// ---------------------------------------------------------------- job 3: goods details

	@Test
	public void goodsDetailsAddsTheChosenCountToCart() throws Exception {
		Activity_GoodsList goods = goodsList();
		ListView lv = (ListView) goods.findViewById(R.id.list);
		Activity_GoodsDetails details = details(goods, lv, 1);
		assertEquals("清源 纯净水 555ml", text(details, R.id.title));
		assertPromotion(details.getWindow().getDecorView(), "¥ 1.80", "2.00元");
		assertEquals("规格：555ml/瓶", text(details, R.id.goodsinfo));
		assertEquals("多重过滤纯净水。", text(details, R.id.goodsdec).trim());
		ImageView image = (ImageView) details.findViewById(R.id.image);
		idleUntil(() -> image.getDrawable().getIntrinsicWidth() == 240);

		// +/-: minus stops at 1
		View minus = details.findViewById(R.id.btn_jian);
		assertFalse(minus.isEnabled());
		click(details, R.id.btn_jia);
		click(details, R.id.btn_jia);
		assertEquals("3", text(details, R.id.edit_num));
		click(details, R.id.btn_jian);
		click(details, R.id.btn_jian);
		assertEquals("1", text(details, R.id.edit_num));
		assertFalse(minus.isEnabled());
		// a cleared field: adding refuses it, plus and minus start again from 1
		type(details, R.id.edit_num, "");
		click(details, R.id.addbtn);
		awaitToast("加入购物车失败");
		click(details, R.id.btn_jia);
		assertEquals("1", text(details, R.id.edit_num));
		type(details, R.id.edit_num, "");
		click(details, R.id.btn_jian);
		assertEquals("1", text(details, R.id.edit_num));

		click(details, R.id.btn_jia);
		click(details, R.id.addbtn);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("商品成功加入购物车", text(dialog.findViewById(R.id.message)));
		assertCart(102, 2, "1.80");
		dialog.findViewById(R.id.negativeButton).performClick(); // 继续逛逛
		assertTrue(details.isFinishing());

		// the same product again: its count adds to the cart's
		Activity_GoodsDetails again = details(goods, lv, 1);
		type(again, R.id.edit_num, "3");
		click(again, R.id.addbtn);
		assertCart(102, 5, "1.80");
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick(); // 去购物车
		assertCartTab(again, "5");
	}

	// ---------------------------------------------------------------- job 4: all categories

	@Test
	public void cartGoShoppingOpensAllCategories() throws Exception {
		home();
		click(main.get(), R.id.tab_rb_b);
		click(main.get(), R.id.homebtn);
		Activity_AllCategory all = follow(main.get());
		assertEquals("全部分类", text(all, R.id.titletext));
		ListView lv = (ListView) all.findViewById(R.id.list);
		idleUntil(() -> lv.getAdapter().getCount() == 3);
		View row = lv.getChildAt(1);
		assertEquals("休闲零食", text(row, R.id.onecate));
		AdapterView<?> children = (AdapterView<?>) row.findViewById(R.id.gridView);
		assertEquals(2, children.getAdapter().getCount());
		assertEquals("饼干糕点", text(children.getChildAt(0), R.id.text));
		assertEquals("膨化食品", text(children.getChildAt(1), R.id.text));
		assertEquals(3, ((AdapterView<?>) lv.getChildAt(0).findViewById(R.id.gridView)).getAdapter().getCount());

		Activity_GoodsList goods = tap(all, children, 1);
		assertEquals("膨化食品", text(goods, R.id.titletext));
		ListView list = (ListView) goods.findViewById(R.id.list);
		idleUntil(() -> list.getFooterViewsCount() == 0);
		assertEquals("脆乐 原味薯片 70g", text(list.getChildAt(0), R.id.name));
	}

	// ---------------------------------------------------------------- job 5: search

	@Test
	public void searchShowsHotKeywordsAndPagesResults() throws Exception {
		Activity_Search search = search();
		AdapterView<?> keys = (AdapterView<?>) search.findViewById(R.id.gridview);
		assertEquals("牛奶", text(keys.getChildAt(0), R.id.text));
		assertEquals("大米", text(keys.getChildAt(5), R.id.text));
		type(search, R.id.searchedit, "清源");
		click(search, R.id.searchbtn);
		assertTrue(search.isFinishing());
		Activity_SearchResult result = follow(search);
		assertEquals("搜索结果", text(result, R.id.titletext));
		ListView lv = (ListView) result.findViewById(R.id.list);
		idleUntil(() -> lv.getAdapter().getCount() == 11);
		assertPromotion(lv.getChildAt(1), "¥ 1.80", "2.00元");
		assertPromotion(lv.getAdapter().getView(1, lv.getAdapter().getView(0, null, lv), lv), "¥ 1.80", "2.00元");

		// a full last page keeps the footer until the next page comes back empty
		scrollToEnd(lv);
		idleUntil(() -> lv.getFooterViewsCount() == 0);
		assertEquals(10, lv.getAdapter().getCount());
		assertTrue(lv.isShown());

		lv.setSelection(0);
		idle();
		lv.getChildAt(0).findViewById(R.id.imagego).performClick();
		assertCart(101, 1, "2.00");
		Activity_GoodsDetails details = tap(result, lv, 1);
		idleUntil(() -> text(details, R.id.title).equals("清源 纯净水 555ml"));
	}

	@Test
	public void searchResultAsksForAPageOnceWhileItLoads() throws Exception {
		Activity_Search search = search();
		type(search, R.id.searchedit, "水");
		click(search, R.id.searchbtn);
		Activity_SearchResult result = follow(search);
		ListView lv = (ListView) result.findViewById(R.id.list);
		idleUntil(() -> lv.getAdapter().getCount() == 11);
		lv.setSelection(10);
		idle();
		// the load-more button hides until page 2 is in; the list stopping at its end again asks no more
		View more = result.findViewById(R.id.bt_load);
		more.performClick();
		assertFalse(more.isShown());
		((AbsListView.OnScrollListener) result).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		idleUntil(() -> lv.getFooterViewsCount() == 0);
		awaitReplies();
		assertEquals(12, lv.getAdapter().getCount());
	}

	@Test
	public void searchRefusesEmptyKeywordAndShowsNoResult() throws Exception {
		Activity_Search search = search();
		type(search, R.id.searchedit, "  ");
		click(search, R.id.searchbtn);
		awaitToast("请输入关键字");
		assertFalse(search.isFinishing());

		// a hot keyword searches at once
		AdapterView<?> keys = (AdapterView<?>) search.findViewById(R.id.gridview);
		Activity_SearchResult result = tap(search, keys, 0);
		ListView lv = (ListView) result.findViewById(R.id.list);
		idleUntil(() -> lv.isShown());
		assertEquals("晨光牧场 纯牛奶 250ml*12", text(lv.getChildAt(0), R.id.name));

		// the result screen's own search: nothing found
		type(result, R.id.searchedit, "榴莲");
		click(result, R.id.searchbtn);
		idleUntil(() -> result.findViewById(R.id.notlayout).isShown());
		assertFalse(lv.isShown());
	}

	// ---------------------------------------------------------------- rules

	@Test
	public void cartRowsOfTheLoggedInUserAddUp() throws Exception {
		login("13800000001", "abc123");
		Activity_GoodsList goods = goodsList();
		ListView lv = (ListView) goods.findViewById(R.id.list);
		lv.getChildAt(0).findViewById(R.id.imagego).performClick();
		assertCart(101, 1, "2.00");
		assertEquals("13800000001", cartRows(101).get(0).getUser_id());

		// details add their count, and the price of the latest add is kept
		ShopServer.setProduct(101, 5, "2.50");
		Activity_GoodsDetails details = details(goods, lv, 0);
		type(details, R.id.edit_num, "4");
		click(details, R.id.addbtn);
		assertCart(101, 5, "2.50");
		assertEquals(1, cartRows(101).get(0).getHas());
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertCartTab(details, "5");
	}

	@Test
	public void pricesShowTwoDecimals() throws Exception {
		assertEquals("12.30", OperationUtil.getPrice("12.3"));
		assertEquals("45.00", OperationUtil.getPrice("45"));
		assertEquals("0", OperationUtil.getPrice("0"));
		assertNull(OperationUtil.getPrice("abc"));

		// no promotion: one price with its label, no old price
		Activity_GoodsList goods = goodsList();
		Activity_GoodsDetails details = details(goods, (ListView) goods.findViewById(R.id.list), 0);
		assertEquals("即客价：¥ 2.00", text(details, R.id.price));
		assertFalse(details.findViewById(R.id.oldprice).isShown());
	}

	// ---------------------------------------------------------------- helpers

	/** The home tab's category grid, loaded. */
	private AdapterView<?> home() throws Exception {
		main = mainController();
		AdapterView<?> grid = (AdapterView<?>) main.get().findViewById(R.id.gridview);
		idleUntil(() -> grid.getAdapter().getCount() == 3);
		return grid;
	}

	/** The sub-categories of the home tab's category at pos, loaded. */
	private Activity_CategoryList category(int pos) throws Exception {
		AdapterView<?> home = home();
		Activity_CategoryList cats = tap(main.get(), home, pos);
		AdapterView<?> grid = (AdapterView<?>) cats.findViewById(R.id.gridview);
		idleUntil(() -> grid.getAdapter().getCount() > 0);
		return cats;
	}

	/** The goods of 饮用水, first page loaded. */
	private Activity_GoodsList goodsList() throws Exception {
		Activity_CategoryList cats = category(0);
		Activity_GoodsList goods = tap(cats, (AdapterView<?>) cats.findViewById(R.id.gridview), 0);
		ListView lv = (ListView) goods.findViewById(R.id.list);
		idleUntil(() -> lv.getAdapter().getCount() == 11);
		return goods;
	}

	private static Activity_GoodsDetails details(Activity from, ListView lv, int pos) throws Exception {
		Activity_GoodsDetails details = tap(from, lv, pos);
		idleUntil(() -> details.findViewById(R.id.contentlayout).isShown());
		return details;
	}

	private Activity_Search search() throws Exception {
		home();
		main.get().findViewById(R.id.searchImg).performClick();
		Activity_Search search = follow(main.get());
		AdapterView<?> keys = (AdapterView<?>) search.findViewById(R.id.gridview);
		idleUntil(() -> keys.getAdapter().getCount() == 6);
		return search;
	}

	/** Taps the cell or row at pos as the user does and opens the screen it starts. */
	private static <T extends Activity> T tap(Activity from, AdapterView<?> view, int pos) throws Exception {
		View cell = view.getChildAt(pos - view.getFirstVisiblePosition());
		view.performItemClick(cell, pos, view.getAdapter().getItemId(pos));
		return follow(from);
	}

	/** Scrolls to the last row and lets the list come to rest there, as the end of a fling does. */
	private static void scrollToEnd(ListView lv) {
		lv.setSelection(lv.getAdapter().getCount() - 1);
		idle();
		((AbsListView.OnScrollListener) lv.getContext()).onScrollStateChanged(lv,
				AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		idle();
	}

	/** The main screen, as CLEAR_TOP with SINGLE_TOP brings it back: the cart tab with its badge. */
	private void assertCartTab(Activity from, String badge) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(FragmentActivity_Main.class.getName(), intent.getComponent().getClassName());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		main.pause().newIntent(intent).resume();
		idle();
		assertTrue(((RadioButton) main.get().findViewById(R.id.tab_rb_b)).isChecked());
		assertEquals("购物车", text(main.get(), R.id.titletext));
		assertTrue(main.get().findViewById(R.id.shopcarnum).isShown());
		assertEquals(badge, text(main.get(), R.id.shopcarnum));
	}

	private static void assertPromotion(View row, String price, String oldprice) {
		assertEquals(price, text(row, R.id.price));
		TextView old = (TextView) row.findViewById(R.id.oldprice);
		assertEquals(View.VISIBLE, old.getVisibility());
		assertEquals(oldprice, old.getText().toString());
		assertTrue((old.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
	}

	/** The product's one row in the cart table, with its count and price. */
	private static void assertCart(int goodsId, int num, String price) throws Exception {
		List<shoppingcart> rows = cartRows(goodsId);
		assertEquals(1, rows.size());
		assertEquals(num, rows.get(0).getGoods_num());
		assertEquals(price, rows.get(0).getGoods_price());
	}

	private static List<shoppingcart> cartRows(int goodsId) throws Exception {
		DataBaseUtil db = new DataBaseUtil(RuntimeEnvironment.getApplication());
		try {
			return db.getHelper().getShoppingCartDao().queryForEq("goods_id", goodsId);
		} finally {
			db.releaseHelper();
		}
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
