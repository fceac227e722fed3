/*
 * Robolectric tests that drive the delivery-address screens against an in-process ShopServer:
 * listing, adding with the area picker or from a geocoded position, editing, deleting after a
 * confirm dialog, and choosing an address during checkout or a text or voice order. Each test
 * opens the main screen and logs in, seeds addresses through api calls, then taps views and
 * follows the intents each activity records, building the next activity from that intent. Results
 * are checked in toasts, list rows and fields, the user JSON ShopServer keeps,
 * JKApplication.bean_DefaultAddress, and the stored area version and deliveryarea rows.
 * PlaceGeocoder stands in for the device geocoder so the location test gets one known address.
 */
package com.norteren.module.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.norteren.AppTestBase;
import com.norteren.database.deliveryarea;
import com.norteren.database.util.DataBaseUtil;
import com.norteren.module.start.Activity_SendSound;
import com.norteren.module.start.Activity_SendText;
import com.norteren.module.start.FragmentActivity_Main;
import com.norteren.module.start.JKApplication;
import com.norteren.operation.OperationUtil;
import com.renrodex.client.R;

import java.sql.SQLException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/**
 * Registers the Geocoder shadow for every test in the class, so any Geocoder the app builds, on
 * any thread, answers from PlaceGeocoder.place.
 */
@Config(shadows = AddressTest.PlaceGeocoder.class)
public class AddressTest extends AppTestBase {

	private static final String TEL = "13800000001", PASS = "abc123";

	@Test
	public void addressListShowsTheDefaultFirstAndDeletesAfterAsking() throws Exception {
		// Tapping the address entry before login only shows the please-log-in toast; no list is
		// opened then.
		FragmentActivity_Main main = mainScreen();
		click(main, R.id.tab_rb_d);
		click(main, R.id.address_layout);
		assertTrue(ShadowToast.showedToast("请先登录！"));

		login(TEL, PASS);
		int first = addAddress("王五", "13700000001", "一号路1号");
		addAddress("赵六", "13700000002", "二号路2号");
		// Deleting the first address removes the default, which leaves the list with a default
		// again only once another address is added.
		api("deleteDeliveryAddress", "id", "" + first);
		addAddress("孙七", "13700000003", "三号路3号"); // the next added after the default went
		Activity_AddressList list = addressList(main).get();
		ListView rows = (ListView) list.findViewById(R.id.list);
		// Rows load asynchronously, so the test waits for the adapter to hold exactly the two
		// remaining addresses before reading them.
		idleUntil(() -> rows.getAdapter().getCount() == 2);
		// The default is shown first even though it was added last; rows join name, phone and
		// province, city and street with no spaces.
		assertEquals("孙七 13700000003 广东省深圳市三号路3号", row(rows, 0));
		assertEquals("赵六 13700000002 广东省深圳市二号路2号", row(rows, 1));

		rowView(rows, 1).findViewById(R.id.deleteimage).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("您要删除地址？", ((TextView) ask.findViewById(R.id.message)).getText().toString());
		// The delete goes through only after the dialog's positive button; the server copy is
		// checked too, down to one address.
		ask.findViewById(R.id.positiveButton).performClick();
		awaitToast("地址已删除");
		idle();
		assertEquals(1, rows.getChildCount());
		assertEquals("孙七 13700000003 广东省深圳市三号路3号", row(rows, 0));
		assertEquals(1, ShopServer.user(TEL).getJSONArray("addresses").length());
	}

	@Test
	public void userWithoutAddressesAddsOneWithTheAreaPicker() throws Exception {
		FragmentActivity_Main main = mainScreen();
		login(TEL, PASS);
		// the home tab has stored the server's areas
		idleUntil(() -> OperationUtil.getAreaVersion(main).equals("3"));
		click(main, R.id.tab_rb_d);
		ActivityController<Activity_AddressList> list = addressList(main);
		Activity_AddAddress add = follow(list.get());
		type(add, R.id.name, "李四");
		type(add, R.id.tel, "13900000002");
		type(add, R.id.address, "文三路100号");

		click(add, R.id.regional);
		PopupWindow popup = latestPopup();
		ListView provinces = (ListView) popup.getContentView().findViewById(R.id.list_left);
		ListView cities = (ListView) popup.getContentView().findViewById(R.id.list_right);
		// The right list starts with the cities of the first province, here Guangdong's two.
		assertEquals(Arrays.asList("广东省", "浙江省"), items(provinces));
		assertEquals(Arrays.asList("深圳市", "广州市"), items(cities));
		// Picking index 1 (Zhejiang) swaps the right list to its one city; picking that city
		// closes the popup and writes province and city with a space between.
		provinces.performItemClick(null, 1, 1);
		assertEquals(Arrays.asList("杭州市"), items(cities));
		cities.performItemClick(null, 0, 0);
		assertEquals("浙江省 杭州市", text(add, R.id.regional));
		assertTrue(!popup.isShowing());

		click(add, R.id.savebtn);
		awaitToast("地址添加成功");
		assertTrue(add.isFinishing());
		JSONObject saved = ShopServer.user(TEL).getJSONArray("addresses").getJSONObject(0);
		// is_default comes back as 1 because this is the user's only address.
		assertEquals("李四 13900000002 浙江省 杭州市 文三路100号 1", saved.getString("contacts") + " "
				+ saved.getString("contact_number") + " " + saved.getString("provinceName") + " "
				+ saved.getString("countryName") + " " + saved.getString("address") + " " + saved.getInt("is_default"));
		// Pausing and resuming the list makes it show the new row; there, province, city and
		// street are joined without spaces.
		list.pause().resume();
		assertEquals("李四 13900000002 浙江省杭州市文三路100号",
				row((ListView) list.get().findViewById(R.id.list), 0));
	}

	@Test
	public void checkoutPicksAnAddressAndTheOrderScreenPicksAnother() throws Exception {
		FragmentActivity_Main main = mainScreen();
		login(TEL, PASS);
		int first = addAddress("王五", "13700000001", "一号路1号");
		addAddress("赵六", "13700000002", "二号路2号");
		addAddress("孙七", "13700000003", "三号路3号");
		api("deleteDeliveryAddress", "id", "" + first); // addresses, but none is the default
		// With addresses on file but no default, checkout opens the address list for picking
		// instead of the order screen.
		putInCartAndCheckOut(main);
		Activity_AddressList pick = follow(main);
		ListView rows = (ListView) pick.findViewById(R.id.list);
		idleUntil(() -> rows.getAdapter().getCount() == 2);
		// Choosing a row here finishes the list, makes that address the app-wide default and
		// starts the order screen, which open() then builds.
		rows.performItemClick(rowView(rows, 0), 0, 0);
		assertTrue(pick.isFinishing());
		assertEquals("赵六", JKApplication.bean_DefaultAddress.getName());
		ActivityController<Activity_SubmitOrder> submit = open(pick);
		assertEquals("赵六 13700000002 广东省深圳市二号路2号", text(submit.get(), R.id.name) + " "
				+ text(submit.get(), R.id.tel) + " " + text(submit.get(), R.id.address));

		click(submit.get(), R.id.addaddress);
		Activity_AddressList other = follow(submit.get());
		ListView others = (ListView) other.findViewById(R.id.list);
		idleUntil(() -> others.getAdapter().getCount() == 2);
		// In this pick mode the rows hide their delete icon.
		assertEquals(View.GONE, rowView(others, 0).findViewById(R.id.deleteimage).getVisibility());
		others.performItemClick(rowView(others, 1), 1, 1);
		assertTrue(other.isFinishing());
		// Picking from the list the order screen opened only finishes it; nothing new is started,
		// and the order screen shows the choice after resuming.
		assertEquals(null, shadowOf(other).getNextStartedActivity());
		submit.pause().resume();
		assertEquals("孙七 13700000003", text(submit.get(), R.id.name) + " " + text(submit.get(), R.id.tel));
	}

	@Test
	public void addressAddedForAnOrderBecomesTheDefaultAndTheOrderGoesOn() throws Exception {
		FragmentActivity_Main main = mainScreen();
		login(TEL, PASS);
		idleUntil(() -> OperationUtil.getAreaVersion(main).equals("3"));
		click(main, R.id.tab_rb_c);
		type(main, R.id.textedit, "两瓶水");
		click(main, R.id.send_text_btn);
		// No address yet, so sending the text order first opens the add screen; after saving, the
		// text order screen starts with the typed text.
		Intent next = addForOrder(main, "李四");
		assertEquals(Activity_SendText.class.getName(), next.getComponent().getClassName());
		assertEquals("两瓶水", next.getStringExtra("textorder"));

		// Deleting the new default leaves the user with no default, so the next order again goes
		// through the add screen.
		api("deleteDeliveryAddress", "id", "" + JKApplication.bean_DefaultAddress.getId());
		View talk = main.findViewById(R.id.send_sound_btn);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Holding the talk button for two seconds of looper time gives the recording length 2 that
		// the voice order screen receives, plus an .amr file path.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		next = addForOrder(main, "赵六");
		assertEquals(Activity_SendSound.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("time", 0));
		assertTrue(next.getStringExtra("path").endsWith(".amr"));

		// Same again for cart checkout, which continues to the submit-order screen once an address
		// is added.
		api("deleteDeliveryAddress", "id", "" + JKApplication.bean_DefaultAddress.getId());
		putInCartAndCheckOut(main);
		next = addForOrder(main, "王五");
		assertEquals(Activity_SubmitOrder.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void editFillsTheFieldsAndSavesTheChange() throws Exception {
		FragmentActivity_Main main = mainScreen();
		login(TEL, PASS);
		addAddress("王五", "13700000001", "一号路1号");
		click(main, R.id.tab_rb_d);
		ActivityController<Activity_AddressList> list = addressList(main);
		ListView rows = (ListView) list.get().findViewById(R.id.list);
		idleUntil(() -> rows.getAdapter().getCount() == 1);
		rowView(rows, 0).findViewById(R.id.edit).performClick();
		Activity_AddAddress edit = follow(list.get());
		// The edit screen is filled from the row, with province and city in the area field
		// separated by a space.
		assertEquals("王五 13700000001 广东省 深圳市 一号路1号", text(edit, R.id.name) + " " + text(edit, R.id.tel)
				+ " " + text(edit, R.id.regional) + " " + text(edit, R.id.address));

		type(edit, R.id.address, "科技园南路8号");
		click(edit, R.id.savebtn);
		awaitToast("地址修改成功");
		assertTrue(edit.isFinishing());
		assertEquals("科技园南路8号",
				ShopServer.user(TEL).getJSONArray("addresses").getJSONObject(0).getString("address"));
		// Resuming the list reloads it, so the stored row reflects the changed street.
		list.pause().resume();
		assertEquals("王五 13700000001 广东省深圳市科技园南路8号", row(rows, 0));
	}

	@Test
	public void locateFillsAreaAndStreetFromThePosition() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The fine-location permission is granted first so the screen may read the last known
		// positions.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(30.274, 120.155, 1000));
		// The network fix (1000) is older than the GPS fix (2000), and only the GPS coordinates
		// match PlaceGeocoder.place, so the expected Shenzhen fields appear only if the screen
		// geocodes the GPS fix.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(22.543, 114.058, 2000));
		Address here = new Address(Locale.CHINA);
		here.setLatitude(22.543);
		here.setLongitude(114.058);
		here.setAdminArea("广东省");
		here.setLocality("深圳市");
		here.setThoroughfare("深南大道");
		here.setSubThoroughfare("1号");
		PlaceGeocoder.place = here;

		FragmentActivity_Main main = mainScreen();
		login(TEL, PASS);
		addAddress("王五", "13700000001", "一号路1号");
		click(main, R.id.tab_rb_d);
		Activity_AddressList list = addressList(main).get();
		click(list, R.id.useBtn);
		Activity_AddAddress add = follow(list);
		type(add, R.id.name, "李四");
		type(add, R.id.tel, "13900000002");
		click(add, R.id.locationbtn);
		assertTrue(ShadowToast.showedToast("开始定位..."));
		// Locating runs off the main thread, so the test waits until the area field changes; the
		// street comes from thoroughfare plus sub-thoroughfare.
		idleUntil(() -> text(add, R.id.regional).equals("广东省 深圳市"));
		assertEquals("深南大道1号", text(add, R.id.address));

		click(add, R.id.savebtn);
		awaitToast("地址添加成功");
		// Index 1 because the address seeded earlier is the user's first.
		JSONObject saved = ShopServer.user(TEL).getJSONArray("addresses").getJSONObject(1);
		assertEquals("广东省 深圳市 深南大道1号", saved.getString("provinceName") + " "
				+ saved.getString("countryName") + " " + saved.getString("address"));
	}

	@Test
	public void saveRefusesEmptyOrMalformedFields() throws Exception {
		FragmentActivity_Main main = mainScreen();
		login(TEL, PASS);
		addAddress("王五", "13700000001", "一号路1号");
		idleUntil(() -> OperationUtil.getAreaVersion(main).equals("3"));
		click(main, R.id.tab_rb_d);
		Activity_AddressList list = addressList(main).get();
		click(list, R.id.useBtn);
		Activity_AddAddress add = follow(list);
		// in the order the screen checks them; the area is picked before the street cases
		refuses(add, "", "13900000002", "文三路100号", "姓名不能为空");
		// Each case changes one field from a valid entry: a seven-character name, an 11-digit
		// phone starting with 12, a 10-digit phone.
		refuses(add, "欧阳长名字先生", "13900000002", "文三路100号", "请输入正确姓名");
		refuses(add, "李四", "12900000002", "文三路100号", "请输入正确手机号码");
		refuses(add, "李四", "1390000000", "文三路100号", "请输入正确手机号码");
		refuses(add, "李四", "13900000002", "文三路100号", "请选择区域");
		click(add, R.id.regional);
		((ListView) latestPopup().getContentView().findViewById(R.id.list_right)).performItemClick(null, 0, 0);
		refuses(add, "李四", "13900000002", "", "地址不能为空");
		// A street with no house number is refused.
		refuses(add, "李四", "13900000002", "文三路", "请输入正确地址");
	}

	private static void refuses(Activity add, String name, String tel, String street, String refusal) {
		// Clearing earlier toasts means the latest toast read below belongs to this save.
		ShadowToast.reset();
		type(add, R.id.name, name);
		type(add, R.id.tel, tel);
		type(add, R.id.address, street);
		click(add, R.id.savebtn);
		assertEquals(refusal, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serverMakesTheFirstAddressAndTheFirstAfterADeletedDefaultTheDefault() throws Exception {
		mainScreen();
		login(TEL, PASS);
		// type is 0 before any address exists and 1 once the default is deleted while another
		// address remains; with a default, 2 comes back with it under data.
		assertEquals(0, api("queryDefaultAddress").getInt("type"));
		int a = addAddress("王五", "13700000001", "一号路1号");
		int b = addAddress("赵六", "13700000002", "二号路2号");
		// The first address added becomes the default, not the second.
		assertEquals(a, api("queryDefaultAddress").getJSONObject("data").getInt("id"));
		api("deleteDeliveryAddress", "id", "" + a);
		assertEquals(1, api("queryDefaultAddress").getInt("type"));
		int c = addAddress("孙七", "13700000003", "三号路3号");
		// c was added after the default went, so it is the default that remains once b is deleted
		// too.
		api("deleteDeliveryAddress", "id", "" + b);
		JSONObject reply = api("queryDefaultAddress");
		assertEquals(2, reply.getInt("type"));
		assertEquals(c, reply.getJSONObject("data").getInt("id"));
	}

	@Test
	public void addScreenDownloadsTheAreasWhileNoneAreStored() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// With nothing stored the version reads "0.0", which makes the add screen fetch the areas
		// itself.
		assertEquals("0.0", OperationUtil.getAreaVersion(app));
		Activity_AddAddress add = addScreen();
		// the picker fills once the reply is stored (tapping before that shows an empty picker)
		idleUntil(() -> provinces(add).size() == 2);
		assertEquals(Arrays.asList("广东省", "浙江省"), provinces(add));
		assertEquals("3", OperationUtil.getAreaVersion(app));
	}

	@Test
	public void storedAreaVersionIsReadAndTheHomeTabSwapsInTheServersVersion() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		DataBaseUtil db = new DataBaseUtil(app);
		Dao<deliveryarea, Integer> areas = db.getHelper().getDeliveryAreaDao();
		// Seeds two version-2 rows and one version-1 row; with version "2" stored, only the
		// version-2 top-level row (parent -1) shows as a province.
		areas.create(area(9, -1, "旧省", "2"));
		areas.create(area(91, 9, "旧市", "2"));
		areas.create(area(8, -1, "别的版本省", "1"));
		OperationUtil.setAreaVersion(app, "2");
		assertEquals(Arrays.asList("旧省"), provinces(addScreen()));

		mainScreen();
		idleUntil(() -> OperationUtil.getAreaVersion(app).equals("3"));
		assertEquals(Arrays.asList("广东省", "浙江省"), provinces(addScreen()));
		// The home tab stores the server's version before old rows are gone, so the test waits for
		// the table count to settle at 9 before releasing the helper.
		idleUntil(() -> count(areas) == 9); // the other versions' rows go last
		db.releaseHelper();
	}

	// ---------------------------------------------------------------- helpers

	/** Taps the "my" tab's address entry and opens the list it starts. */
	private static ActivityController<Activity_AddressList> addressList(FragmentActivity_Main main) throws Exception {
		// The tap records a start intent; open() builds and sets up the activity it names.
		click(main, R.id.address_layout);
		return open(main);
	}

	/** Puts the first ad slot's milk (45.00) in the cart and checks out from the cart tab. */
	private static void putInCartAndCheckOut(FragmentActivity_Main main) throws Exception {
		click(main, R.id.tab_rb_a);
		click(main, R.id.ad_two);
		Activity ad = follow(main);
		ListView goods = (ListView) ad.findViewById(R.id.list);
		// Goods load asynchronously; the adapter is null until they arrive, hence both checks
		// before reading row 2.
		idleUntil(() -> goods.getAdapter() != null && goods.getAdapter().getCount() == 3);
		rowView(goods, 2).findViewById(R.id.imagego).performClick();
		click(main, R.id.tab_rb_b);
		click(main, R.id.settlement);
		// Peeking leaves the started intent in place for the caller's follow() or open() to take.
		idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
	}

	/** On the add screen the order flow opened: fills it in, saves, and gives what it starts next. */
	private static Intent addForOrder(Activity from, String name) throws Exception {
		Activity_AddAddress add = follow(from);
		type(add, R.id.name, name);
		type(add, R.id.tel, "13900000002");
		type(add, R.id.address, "文三路100号");
		click(add, R.id.regional);
		((ListView) latestPopup().getContentView().findViewById(R.id.list_right)).performItemClick(null, 0, 0);
		click(add, R.id.savebtn);
		// Saving calls the server, so the test waits until the screen finishes before comparing
		// the app's cached default with the server's.
		idleUntil(add::isFinishing);
		JSONObject saved = api("queryDefaultAddress").getJSONObject("data");
		assertEquals(saved.getInt("id"), JKApplication.bean_DefaultAddress.getId());
		assertEquals(name + " 广东省 深圳市", JKApplication.bean_DefaultAddress.getName() + " "
				+ JKApplication.bean_DefaultAddress.getProvinces() + " " + JKApplication.bean_DefaultAddress.getCounties());
		// This consumes the intent the add screen started, naming the order screen it continues
		// to.
		return shadowOf(add).getNextStartedActivity();
	}

	/** Opens the activity that the given one started last, keeping its controller. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> ActivityController<T> open(Activity from) throws Exception {
		// Idling first lets pending work record its start; getNextStartedActivity then removes
		// that intent, so it can be opened only once.
		idle();
		Intent next = shadowOf(from).getNextStartedActivity();
		// The class comes from the intent's component name, and setup() runs the activity through
		// create, start and resume.
		Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup();
	}

	private static Activity_AddAddress addScreen() {
		// Opens the add screen directly with tag 0, without going through the list.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_AddAddress.class).putExtra("tag", 0);
		return Robolectric.buildActivity(Activity_AddAddress.class, intent).setup().get();
	}

	/** Opens the area picker and gives its provinces. */
	private static List<String> provinces(Activity add) {
		// Each call opens a fresh popup and reads the newest one, so calling it twice shows the
		// areas as stored at that moment.
		click(add, R.id.regional);
		View picker = latestPopup().getContentView();
		return items((ListView) picker.findViewById(R.id.list_left));
	}

	private static long count(Dao<deliveryarea, Integer> areas) {
		try {
			// countOf throws a checked SQLException; it is rethrown unchecked so callers such as
			// the wait condition need no try block.
			return areas.countOf();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	private static deliveryarea area(int id, int pid, String name, String version) {
		deliveryarea a = new deliveryarea();
		a.setArea_id(id);
		// Parent -1 marks a province; a city carries its province's area id.
		a.setParent_id(pid);
		a.setArea_name(name);
		a.setArea_ver(version);
		return a;
	}

	private static PopupWindow latestPopup() {
		// Reads the most recent popup the application has shown, which is the area picker after a
		// tap on the area field.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Row i as the list shows it. */
	private static View rowView(ListView list, int i) {
		// Idling first lets layout create the rows; getChildAt indexes visible children, so it
		// returns null for rows not laid out.
		idle();
		return list.getChildAt(i);
	}

	private static String row(ListView list, int i) {
		View v = rowView(list, i);
		return ((TextView) v.findViewById(R.id.name)).getText() + " " + ((TextView) v.findViewById(R.id.tel)).getText()
				+ " " + ((TextView) v.findViewById(R.id.address)).getText();
	}

	private static List<String> items(ListView list) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Reads the row views rather than the adapter items, so every item must be laid out on
			// screen.
			texts.add(((TextView) rowView(list, i).findViewById(R.id.text)).getText().toString());
		}
		return texts;
	}

	private static Location location(double lat, double lon, long time) {
		// The provider is GPS whatever slot it is filed under; the time decides which fix is
		// newer.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(time);
		return l;
	}

	/**
	 * The device's geocoder, knowing one place. Robolectric's ShadowGeocoder keeps its canned
	 * results per Geocoder object, and AddressLocation makes its own on a worker thread.
	 */
	@Implements(Geocoder.class)
	public static class PlaceGeocoder {
		static Address place;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Coordinates must match exactly as doubles; any other position, or no place set,
			// gives an empty list.
			return place != null && place.getLatitude() == latitude && place.getLongitude() == longitude
					? Arrays.asList(place) : new ArrayList<Address>();
		}
	}
}
