/*
 * Static helpers that each turn screen inputs into one server request: they fill a loopj
 * RequestParams and pass it to ConnectHttp.checkTip or checkNoTip with an endpoint name, an ORDER
 * request code and a flag. The checkTip calls also pass a progress message. Each caller's Handler
 * is passed along with its request. Two helpers read shared state from JKApplication: submitOrder
 * reads the shopping cart and the default address, and submitQTOrder reads the default address.
 * That address must be set before either is called, because both dereference it directly.
 */
package com.norteren.packed;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.norteren.cache.bean.Bean_DefaultAddress;
import com.norteren.cache.bean.Bean_Order;
import com.norteren.cache.bean.Bean_ShopingCart;
import com.norteren.http.ConnectHttp;
import com.norteren.http.ORDER;
import com.norteren.module.start.JKApplication;
import com.norteren.operation.OperationUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PackedUtil {

	/**
	 * Reports screen, build and Wi-Fi details of the device in one request, and labels the device
	 * "pad" or "mobile" from its physical screen diagonal.
	 */
	public static void uploadDeviceInfo(Activity context){
		// When JKApplication reports no connection, the method returns without sending anything.
		if (JKApplication.isConnect()) {
			double extent=0.0f;
			String deviceType;
			DisplayMetrics dm = new DisplayMetrics();
			// Fills dm with the pixel size and the per-axis dpi of the default display.
			context.getWindowManager().getDefaultDisplay().getMetrics(dm);
			float screenWidth = dm.widthPixels;
			// Widths are kept as floats, so the resolution string is sent as, for example,
			// "1080.0_1920.0" rather than "1080_1920".
			float screenHeight = dm.heightPixels;
			
			// 屏幕尺寸
			double x = Math.pow(dm.widthPixels/dm.xdpi,2);
			// Dividing pixels by dpi gives each side in inches; the int pixel count divided by the
			// float dpi is float division, so fractions survive.
			double y = Math.pow(dm.heightPixels/dm.ydpi,2);
			// Diagonal by Pythagoras: 1080x1920 at 420 dpi gives about 2.571 and 4.571 inches,
			// squares 6.61 and 20.90, sqrt(27.51) ≈ 5.25, so the device is "mobile".
			extent = Math.sqrt(x+y);
			// A diagonal of exactly 6.0 inches or more counts as a pad.
			if (extent >= 6.0) {
				deviceType = "pad";
			} else {
				deviceType = "mobile";
			}
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        	// The Wi-Fi connection info is read only for the MAC address sent below.
        	WifiInfo info = wifi.getConnectionInfo();
        	TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// device_name joins Build.DEVICE, PRODUCT and MODEL with two fixed marker strings
			// between them; the vendor field is sent empty, and the detail field carries the SDK
			// level string.
			RequestParams params = new RequestParams();
			// 设备类型
			params.put("device_type", deviceType);
			// 屏幕分辨率
			params.put("device_resolution",
					new StringBuilder().append(screenWidth).append("_")
							.append(screenHeight).toString());
			// 屏幕尺寸
			params.put("device_screen", extent);
			// 设备
			params.put("device_name", new StringBuilder().append(Build.DEVICE).append("[*#_JK_1]")
					.append(Build.PRODUCT).append("[*#_JK_2]").append(Build.MODEL)
					.toString());
			// 操作系统及版本
			params.put("device_os_version", Build.VERSION.RELEASE);
			// 操作系统
			params.put("device_os", "Android");
			// 硬件厂商
			params.put("device_hardware_vendors", "");
			
			// 设备详细信息
			params.put("device_detail_info", Build.VERSION.SDK);
			params.put("device_mac", info.getMacAddress());
			
			// Unlike the other requests here, this one is given null in place of a Handler.
			ConnectHttp.checkNoTip(context, null, params, "submitDeviceInfo", ORDER.SUBMIT_DEVICE_INFO, ORDER.FLAG_NORMAL);
		}
	}
	
	//获取key列表
		public static void getKeyList (Context context,Handler mHandler){
			RequestParams params = new RequestParams();
			ConnectHttp.checkNoTip(context, mHandler, params, "getKeyList", ORDER.GET_KEY_LIST, ORDER.FLAG_NORMAL);
		}	
	//更新地址库
	public static void updateArea(Context context,Handler mHandler){
		RequestParams params = new RequestParams();
		// Same endpoint and ORDER.QUERY_AREA code as loadArea; this variant shows no message,
		// while loadArea shows one while loading.
		ConnectHttp.checkNoTip(context, mHandler, params, "queryArea", ORDER.QUERY_AREA, ORDER.FLAG_NORMAL);	
	}
	//加载地址库
		public static void loadArea(Context context,Handler mHandler){
			RequestParams params = new RequestParams();
			ConnectHttp.checkTip(context, mHandler, params, "queryArea", ORDER.QUERY_AREA,"正在加载地址数据", ORDER.FLAG_NORMAL);	
		}
	//获取验证码
	public static void getCodeData(Context context,Handler mHandler,String mobilenum,int type){
		RequestParams params = new RequestParams();
		params.put("mobilenumber", mobilenum);
		// type is forwarded unchanged; the server decides what each value means.
		params.put("type", type);
		ConnectHttp.checkTip(context, mHandler, params, "getVerificationCode", ORDER.GET_VERIFICATION_CODE,"正在获取验证码", ORDER.FLAG_NORMAL);
	}
	//检测验证码
	public static void getCheckCode(Context context,Handler mHandler,String mobilenum,String code){
		RequestParams params = new RequestParams();
		params.put("mobilenumber", mobilenum);
		params.put("code", code);
		ConnectHttp.checkTip(context, mHandler, params, "checkVerificationCode", ORDER.CHECK_VERIFICATION_CODE,"正在检测验证码", ORDER.FLAG_NORMAL);
	}
	//登陆
	public static void login(Context context,Handler mHandler,String mobilenumber, String password){
		RequestParams params = new RequestParams();
		params.put("mobilenumber", mobilenumber);
		params.put("password", password);
		ConnectHttp.checkTip(context, mHandler, params, "ordUserLogin", ORDER.ORD_USER_LOGIN,"正在登录", ORDER.FLAG_NORMAL);
	}
	//注册
	public static void register(Context context,Handler mHandler,String mobilenumber, String nickname, String password, String checkcode){
		RequestParams params = new RequestParams();
		params.put("mobilenumber", mobilenumber);
		params.put("nickname", nickname);
		params.put("password", password);
		params.put("checkcode", checkcode);
		ConnectHttp.checkTip(context, mHandler, params, "ordUserRegistration", ORDER.ORD_USER_REGISTRATION,"正在注册账号", ORDER.FLAG_NORMAL);
	}
	//用户注销
	public static void userLogout(Context context,Handler mHandler){
		RequestParams params = new RequestParams();
		ConnectHttp.checkTip(context, mHandler, params, "userLogout", ORDER.USER_LOGOUT, "正在注销", ORDER.FLAG_NORMAL);
	}
	//广告
	public static void AD(Context context,Handler mHandler,int tag){
		RequestParams params = new RequestParams();	
		// The int tag is sent under the key "isshow".
		params.put("isshow", tag);
		ConnectHttp.checkNoTip(context, mHandler, params, "advertisement", ORDER.ADVERTISEMENT, ORDER.FLAG_NORMAL);
	}
	//获取历史订单
	public static void getUserOrderOne(Context context, Handler mHandler, int time, int page, int pagesize){
		RequestParams params = new RequestParams();
		params.put("time", time);
		params.put("page", page);
		params.put("pagesize", pagesize);
		// Page 1 uses FLAG_NORMAL and any other page FLAG_MORE, which tells the response whether
		// it starts a list or extends one; e.g. page 3 gives FLAG_MORE.
		int flag;
		if(page == 1){
			flag = ORDER.FLAG_NORMAL;
		}else{
			flag = ORDER.FLAG_MORE;
		}
		ConnectHttp.checkNoTip(context, mHandler, params, "queryHistoryOrder", ORDER.QUERY_HISTORY_ORDER_ONE, flag);
	}
	
	//获取订单列表
	public static void getUserOrderTwo(Context context, Handler mHandler, int time, int page, int pagesize){
		RequestParams params = new RequestParams();
		params.put("time", time);
		params.put("page", page);
		params.put("pagesize", pagesize);
		int flag;
		if(page == 1){
			flag = ORDER.FLAG_NORMAL;
		}else{
			flag = ORDER.FLAG_MORE;
		}
		// Same endpoint as getUserOrderOne; only the ORDER code differs, so the two lists'
		// responses can be told apart.
		ConnectHttp.checkNoTip(context, mHandler, params, "queryHistoryOrder", ORDER.QUERY_HISTORY_ORDER_TWO, flag);
	}
	// 取消订单
	public static void getCancelOrder(Context context, Handler mHandler, String orderid, int time){
		RequestParams params = new RequestParams();
		params.put("order_id", orderid);
		params.put("time", time);
		ConnectHttp.checkTip(context, mHandler, params, "cancelOrder", ORDER.CANCEL_ORDER, "正在取消订单", ORDER.FLAG_NORMAL);
	}
	// 删除订单
	public static void getDeleteOrder(Context context, Handler mHandler, String orderid, int time){
		RequestParams params = new RequestParams();
		params.put("order_id", orderid);
		params.put("time", time);
		ConnectHttp.checkTip(context, mHandler, params, "deleteOrder", ORDER.DELETE_ORDER, "正在删除订单", ORDER.FLAG_NORMAL);
	}
	//获取订单详情
	public static void getOrderDetails(Context context, Handler mHandler, String orderid, String iftime,String ordertype){
		RequestParams params = new RequestParams();
		params.put("order_id", orderid);
		params.put("ordertype", ordertype);
		// iftime is sent as a string under "time", while cancel and delete send an int under the
		// same key.
		params.put("time", iftime);

		ConnectHttp.checkNoTip(context, mHandler, params, "queryOrderByID", ORDER.QUERY_ORDERBY_ID, ORDER.FLAG_NORMAL);
	}
	//添加建议
	public static void addAdviceInfo(Context context, Handler mHandler, String content,String contact){
		RequestParams params = new RequestParams();
		params.put("content", content);
		params.put("contact", contact);
		ConnectHttp.checkTip(context, mHandler, params, "addAdviceInfo", ORDER.ADD_ADVICE_INFO, "正在提交建议", ORDER.FLAG_NORMAL);
	}
	//修改昵称
	public static void updateNickName(Context context, Handler mHandler, String nickname){
		RequestParams params = new RequestParams();
		params.put("nickname", nickname);
		ConnectHttp.checkTip(context, mHandler, params, "updateNickName", ORDER.UPDATE_NICK_NAME, "正在保存", ORDER.FLAG_NORMAL);
	}
	//修改手机号
	public static void updatePhoneNumber(Context context, Handler mHandler, String mobile, String code, String pass,String newpassword){
		RequestParams params = new RequestParams();
		// Argument-to-key mapping: code to checkcode, pass to password, newpassword as is, and
		// mobile to newmobilenumber.
		params.put("checkcode", code);
		params.put("password", pass);
		params.put("newpassword", newpassword);
		params.put("newmobilenumber", mobile);
		ConnectHttp.checkTip(context, mHandler, params, "updatePhoneNumber", ORDER.UPDATE_PHONE_NUMBER, "正在保存", ORDER.FLAG_NORMAL);
	}
	//修改密码
	public static void ordUserChangePsw(Context context, Handler mHandler, String oldpass, String newpass){
		RequestParams params = new RequestParams();
		params.put("newpassword", newpass);
		params.put("oldpassword", oldpass);
		ConnectHttp.checkTip(context, mHandler, params, "ordUserChangePsw", ORDER.ORD_USER_CHANGE_PSW, "正在保存", ORDER.FLAG_NORMAL);
	}
	//忘记密码
	public static void ordForgotPsw(Context context, Handler mHandler, String mobile, String code, String pass){
		RequestParams params = new RequestParams();
		params.put("checkcode", code);
		// pass is sent as "newpassword"; no old password is needed on this path, only the
		// verification code.
		params.put("newpassword", pass);
		params.put("mobilenumber", mobile);
		ConnectHttp.checkTip(context, mHandler, params, "ordForgotPsw", ORDER.ORD_FORGOT_PSW, "正在保存", ORDER.FLAG_NORMAL);
	}
	//添加常用地址
	public static void getAddAddressData(Context context, Handler mHandler, String address, String tel, String name,String communityName,String regionalName,String countryName,String provinceName){
		RequestParams params = new RequestParams();
		params.put("address", address);
		// tel is sent as contact_number and name as contacts; the four area names are sent as
		// given.
		params.put("contact_number", tel);
		params.put("contacts", name);
		params.put("communityName", communityName);
		params.put("regionalName", regionalName);
		params.put("countryName", countryName);
		params.put("provinceName", provinceName);

		ConnectHttp.checkTip(context, mHandler, params, "addDAddress", ORDER.ADD_DELIVERY_ADDRESS, "正在添加地址", ORDER.FLAG_NORMAL);
	} 
	//获取小区列表
	public static void getCommunityData(Context context, Handler mHandler, int pid){
		RequestParams params = new RequestParams();			
		// pid is sent as area_id.
		params.put("area_id", pid);
		ConnectHttp.checkTip(context, mHandler, params, "queryCommunity", ORDER.QUERY_COMMUNITY, "正在加载小区列表", ORDER.FLAG_NORMAL);
	}
	
	//获取地址列表
	public static void getAddressListData(Context context, Handler mHandler){
		RequestParams params = new RequestParams();
		ConnectHttp.checkNoTip(context, mHandler, params, "getAddressList", ORDER.DELIVERY_ADDRESS_LIST, ORDER.FLAG_NORMAL);
	}
	
	//删除地址
	public static void getDeleteAddreaa(Context context, Handler mHandler, int id){	
		RequestParams params = new RequestParams();
		params.put("id", id);
		ConnectHttp.checkTip(context, mHandler, params, "deleteDeliveryAddress", ORDER.DELETE_DELIVERY_ADDRESS, "正在删除地址", ORDER.FLAG_NORMAL);
	}
		
	//更新地址
	public static void getUpdateAddreaa(Context context, Handler mHandler, String address, String tel, String name,String communityName,String regionalName,String countryName,String provinceName, int address_id){	
		RequestParams params = new RequestParams();			
			// Same fields and keys as getAddAddressData, plus "id" naming the address to change.
			params.put("id", address_id);
			params.put("address", address);
			params.put("contact_number", tel);
			params.put("contacts", name);
			params.put("communityName", communityName);
			params.put("regionalName", regionalName);
			params.put("countryName", countryName);
			params.put("provinceName", provinceName);
		ConnectHttp.checkTip(context, mHandler, params, "updateDAddress", ORDER.UPDATE_DELIVERY_ADDRESS, "正在更新地址", ORDER.FLAG_NORMAL);
	}
	
	//生成订单
	public static void generateOrders(Context context,Handler mHandler){
		RequestParams params = new RequestParams();
		// Same request as soundOrders; this one shows no progress message.
		ConnectHttp.checkNoTip(context, mHandler, params, "queryDefaultAddress",ORDER.QUERY_DEFAULT_ADDRESS,ORDER.FLAG_NORMAL);
	}
	
	//生成订单
	public static void soundOrders(Context context,Handler mHandler){
		RequestParams params = new RequestParams();
		ConnectHttp.checkTip(context, mHandler, params, "queryDefaultAddress", ORDER.QUERY_DEFAULT_ADDRESS, "正在生成订单...",
				ORDER.FLAG_NORMAL);
	}
	
	// 检查购物车商品
	public static void checkshoppingcart(Context context,Handler mHandler,String goodsids){
		RequestParams params = new RequestParams();
		// goodsids is a single string forwarded as given.
		params.put("goodsids", goodsids);
		ConnectHttp.checkNoTip(context, mHandler, params, "checkHOrder", ORDER.CHECK_SHOPPINGCART, ORDER.FLAG_NORMAL);
	}
	
	// 提交订单
	public static void submitOrder(Context context, Handler mHandler,
			ArrayList<Integer> list, Bean_Order bean_Order) {
		// Builds one JSON item per product id in list from the app-wide cart, adds the default
		// address and order totals, works out the delivery fee, and sends the order.
		Bean_ShopingCart bean_ShopingCart = JKApplication
				.getBean_ShoppingCart();
		JSONArray jsonArr = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			// Each id in list needs non-null number and price entries in the cart maps; a missing
			// count would fail on toString before the order is sent.
			String goods_id = list.get(i).toString();
			String goods_num = bean_ShopingCart.getMapNum().get(list.get(i))
					.toString();
			String goods_price = bean_ShopingCart.getMapPrice().get(
					list.get(i));
			// If building one item throws, the error is printed and only that item is left out;
			// the others are still sent.
			try {
				JSONObject json = new JSONObject();
				json.put("product_id", goods_id);
				json.put("product_number", goods_num);
				json.put("product_price", goods_price);
				jsonArr.put(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// bean_DefaultAddress must already be set, since its getters are called without a null
		// check.
		Bean_DefaultAddress bean_DefaultAddress = JKApplication.bean_DefaultAddress;
		String name = bean_DefaultAddress.getName();
		String tel = bean_DefaultAddress.getTel();
		
		//拼接联系地址
		StringBuilder sb = new StringBuilder();
		// Parts are joined with no separator in the order province, county, regional, community,
		// street address.
		sb.append(bean_DefaultAddress.getProvinces());
		sb.append(bean_DefaultAddress.getCounties());
		sb.append(bean_DefaultAddress.getRegional());
		sb.append(bean_DefaultAddress.getCommunity());
		sb.append(bean_DefaultAddress.getAddress());
		String address = sb.toString();
		
		RequestParams params = new RequestParams();
		params.put("address_id", bean_Order.getAddress_id());
		params.put("pay_id", bean_Order.getPay_id());
		params.put("goods_all", bean_Order.getGoods_num());
		params.put("price_all", Float.valueOf(bean_Order.getGoods_price()));
		//计算配送费
		if(bean_Order.getGoods_price()>=Float.parseFloat(OperationUtil.getDeliveryrange(context))){
			// A goods total at or above the threshold parsed from OperationUtil.getDeliveryrange
			// ships free, e.g. threshold "50": a total of 60 sends "0", and a total of 30 sends
			// the configured fee. A threshold that does not parse as a float throws before
			// anything is sent.
			params.put("deliveryprice", "0");
		}else{
			// Below the threshold the configured delivery price string is sent unchanged.
			params.put("deliveryprice", OperationUtil.getDeliveryprice(context));
		}
		
		params.put("name", name);
		params.put("tel", tel);
		params.put("address", address);
		// The JSON array of product items goes under the key "data".
		params.put("data", jsonArr);
		
		ConnectHttp.checkTip(context, mHandler, params, "submitOrder", ORDER.SUBMIT_ORDER, "正在提交订单", ORDER.FLAG_NORMAL);
	}
	
	// 获取商品数据
	public static void getProductListData(Context context,Handler mHandler,int category_id,int pagesize,int page){
		RequestParams params = new RequestParams();
		params.put("category_id", category_id);
		params.put("pagesize", pagesize);
		params.put("page", page);
		int flag;
		// Same paging rule as the order lists: page 1 starts the list, and later pages append to
		// it.
		if (page==1) {
			flag = ORDER.FLAG_NORMAL;
		}else{
			flag = ORDER.FLAG_MORE;
		}
		ConnectHttp.checkNoTip(context, mHandler, params, "queryProductList", ORDER.QUERY_PRODUCT_LIST,flag);
	}
	
	// 获取商品详情数据
	public static void getProductDetailsData(Context context, Handler mHandler,
			int productid) {
		RequestParams params = new RequestParams();
		params.put("productid", productid);
		ConnectHttp.checkNoTip(context, mHandler, params, "getProductByID",
				ORDER.GET_PRODUCT_BY_ID, ORDER.FLAG_NORMAL);
	}

	// 扫描条形码获取商品信息
		public static void entryBarCode(Context context, Handler mHandler,
				String barCode) {
			RequestParams params = new RequestParams();
			params.put("barcode", barCode);
			// Reuses ORDER.GET_PRODUCT_BY_ID, so a barcode result comes back under the same code
			// as getProductDetailsData.
			ConnectHttp.checkTip(context, mHandler, params, "scanBarCode",
					ORDER.GET_PRODUCT_BY_ID, "正在获取商品信息", ORDER.FLAG_NORMAL);
		}
	
	// 获取商品搜索数据
	public static void getProductListForKeyWord(Context context,
			Handler mHandler, String keyword,int pagesize,int page) {
		RequestParams params = new RequestParams();
		params.put("keyword", keyword);
		params.put("pagesize", pagesize);
		params.put("page", page);
		int flag;
		// Page 1 marks a new search result and later pages add to it.
		if (page==1) {
			flag = ORDER.FLAG_NORMAL;
		}else{
			flag = ORDER.FLAG_MORE;
		}
		ConnectHttp.checkNoTip(context, mHandler, params, "searchProduct",
				ORDER.SEARCH_PRODUCT, flag);
	}

	// 获取分类信息
	public static void getCategory(Context context, Handler mHandler,
			int categortid) {
		RequestParams params = new RequestParams();
		params.put("category_id", categortid);
		ConnectHttp.checkNoTip(context, mHandler, params, "downloadCategories",
				ORDER.DOWNLOAD_CATEGORIES, ORDER.FLAG_NORMAL);
	}

	// 初始化首页数据
	public static void getHomeData(Context context, Handler mHandler) {
		RequestParams params = new RequestParams();
		// Sends the app's version name along with the home data request.
		params.put("version", OperationUtil.getVersionName(context));
		ConnectHttp.checkNoTip(context, mHandler, params, "initialize",
				ORDER.INITIALIZE, ORDER.FLAG_NORMAL);
	}
	// 获取上传token
	public static void getUploadToken(Context context, Handler mHandler) {
		RequestParams params = new RequestParams();
		ConnectHttp.checkNoTip(context, mHandler, params, "getUploadToken", ORDER.GET_UPLOADTOKEN, ORDER.FLAG_NORMAL);
	}
	
	// 提交QT订单
	public static void submitQTOrder(Context context, Handler mHandler,int address_id,String address,String content,String deliveryprice) {

		// The caller supplies address_id and address, but name and tel come from
		// JKApplication.bean_DefaultAddress, which must be set. qturl is sent empty and
		// voicelength as "0".
		RequestParams params = new RequestParams();
		params.put("address_id", address_id);
		params.put("address", address);
		params.put("qturl", "");
		params.put("content", content);
		// In loopj RequestParams, add appends a value to a key that may hold several, while put
		// replaces it; each key here is set once, so both give one value.
		params.add("voicelength", "0");
		params.put("name", JKApplication.bean_DefaultAddress.getName());
		params.put("tel", JKApplication.bean_DefaultAddress.getTel());
		params.add("deliveryprice", deliveryprice);
		
		ConnectHttp.checkTip(context, mHandler, params, "submitQTOrder", ORDER.SUBMIT_QTORDER, "正在提交订单...", ORDER.FLAG_NORMAL);
	}

}
