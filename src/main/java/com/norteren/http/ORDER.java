/*
 * Integer codes that name each server request. A code travels as the order argument of ConnectHttp
 * and returns as Message.what, so handlers can tell replies apart. Codes 0 to 33 are final
 * constants and can serve as switch case labels. The four codes from 34 to 37 and the two FLAG
 * values are not final, so Java allows them only in if comparisons.
 */
package com.norteren.http;

/**
 * Each request code from 0 to 37 is used once, in order, with no gaps.
 */
public class ORDER {
    
	/**
	 * FLAG_MORE and FLAG_NORMAL, 1001 and 1002, lie outside the 0 to 37 range of the request
	 * codes.
	 */
	public static int FLAG_MORE = 1001;
	
	/**
	 * Like FLAG_MORE, this field is not final, so any code can reassign it at runtime.
	 */
	public static int FLAG_NORMAL = 1002;
	
    //初始化
    public static final int INITIALIZE = 0;
    //提交设备信息
    public static final int SUBMIT_DEVICE_INFO = 1;
    //获取验证码
    public static final int GET_VERIFICATION_CODE = 2;
    //初始化数据
    public static final int ORD_INITIALIZATION_SOFT = 3;
    //用户注册
    public static final int ORD_USER_REGISTRATION = 4;
    //用户登录
    public static final int ORD_USER_LOGIN = 5;
    //用户退出登录
    public static final int USER_LOGOUT = 6;
    //修改密码
    public static final int ORD_USER_CHANGE_PSW = 7;
    //忘记密码
    public static final int ORD_FORGOT_PSW = 8;
    //更改手机号码
    public static final int UPDATE_PHONE_NUMBER = 9;
    //更换昵称
    public static final int UPDATE_NICK_NAME = 10;
    //获取该用户的配送地址列表
    public static final int DELIVERY_ADDRESS_LIST = 11;
    //新增配送地址
    public static final int ADD_DELIVERY_ADDRESS = 12;
    //修改配送地址
    public static final int UPDATE_DELIVERY_ADDRESS = 13;
    //删除配送地址
    public static final int DELETE_DELIVERY_ADDRESS = 14;
    //设置默认地址
    public static final int DEFAULT_DELIVERY_ADDRESS = 15;
    //下载品类
    public static final int DOWNLOAD_CATEGORIES = 16;
    //分页查询商品列表
    public static final int QUERY_PRODUCT_LIST = 17;
    //搜索商品
    public static final int SEARCH_PRODUCT = 18;
    //获取推荐商品列表
    public static final int RECOMMEND_LIST = 19;
    //根据条码查询商品信息
    public static final int SEARCH_PRODUCT_FOR_BARCODE = 20;
    //查询商品信息
    public static final int GET_PRODUCT_BY_ID = 21;
    //提交订单
    public static final int SUBMIT_ORDER = 22;
    //查询订单信息
    public static final int QUERY_ORDERBY_ID = 23;
    //取消订单
    public static final int CANCEL_ORDER = 24;
    //删除订单
    public static final int DELETE_ORDER = 25;
    //获取历史单据
    public static final int QUERY_HISTORY_ORDER_ONE = 26;
    //添加意见反馈信息
    public static final int ADD_ADVICE_INFO = 27;
    //查询小区分布图
    public static final int QUERY_AREA = 28;
    //根据小区分布图查门店
    public static final int QUERY_COMMUNITY = 29;
    //验证短信验证码是否正确
    public static final int CHECK_VERIFICATION_CODE = 30;
    //根据用户查询默认地址
    public static final int QUERY_DEFAULT_ADDRESS = 31;
    //广告位显示
    public static final int ADVERTISEMENT = 32;
    //查询历史单据,地址
    public static final int QUERY_HISTORY_ORDER_TWO = 33;
    //获取关键字列表
    public static int GET_KEY_LIST = 34;
    //购物车校验
    public static int CHECK_SHOPPINGCART = 35;
    //获取上传token
    public static int GET_UPLOADTOKEN = 36;
    //快速单提交
    public static int SUBMIT_QTORDER = 37;

}
