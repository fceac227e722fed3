/*
 * Shows one product's details, lets the user choose a quantity and add it to the shopping cart,
 * and links to the cart screen. onCreate calls init, which first runs titleInit to read goods_id
 * and tag from the intent, then binds the views, shows the loading page and calls loadData;
 * goods_id has to be read before that request goes out. PackedUtil.getProductDetailsData replies
 * to mHandler, which fills bean_GoodsDetails and the views and switches to the content page, or to
 * the error page on failure. The add button passes the quantity text and the bean, in whatever
 * state the last reply left it, to ADDGoodsToShoppingCart.
 */
package com.norteren.module.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norteren.cache.bean.Bean_GoodsDetails;
import com.norteren.custom.ElasticScrollView;
import com.norteren.http.ORDER;
import com.norteren.module.start.FragmentActivity_Main;
import com.norteren.module.start.JKApplication;
import com.norteren.operation.ADDGoodsToShoppingCart;
import com.norteren.operation.OperationPage;
import com.norteren.operation.OperationScale;
import com.norteren.operation.OperationUtil;
import com.norteren.packed.PackedUtil;
import com.renrodex.client.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.json.JSONObject;

public class Activity_GoodsDetails extends Activity {
	
	private TextView titleText;
	private TextView useText;
	private RelativeLayout backBtn;
	private RelativeLayout useBtn;
	private ImageView image;
	private Button btn_jian;
	private Button btn_jia;
	private Button btn;
	private EditText edit_num;
	private TextView goodsinfo;
	private TextView goodsdec;
	private TextView title;
	private TextView price;
	private TextView oldprice;
	private Context context;

	private RelativeLayout loadPage;
	private RelativeLayout errorPage;
	private RelativeLayout contentPage;
	private ImageView loadimage;
	private LinearLayout adview;
	/**
	 * Stays 0 until titleInit reads the goods_id extra; Bundle.getInt also gives 0 when the key is
	 * absent.
	 */
	private int goods_id = 0;
	/**
	 * In this class only the value 2 has an effect: it shows the adview layout.
	 */
	private int tag;	//用于查找广告商品详情
	
	/**
	 * Filled field by field from each successful reply and passed whole to the cart call by the
	 * add button.
	 */
	private Bean_GoodsDetails bean_GoodsDetails = new Bean_GoodsDetails();
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = OperationUtil.getLargerPicture();

	/**
	 * Created on the main thread during construction, so replies arrive on the main thread and can
	 * update views; only ORDER.GET_PRODUCT_BY_ID messages are handled.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 21: 商品详情数据返回
			if (msg.what == ORDER.GET_PRODUCT_BY_ID) {
				try {
					JSONObject response = (JSONObject) msg.obj;
					if (response.getBoolean("success")) {
						// Only the first element of "data" is used. An empty array throws, and the
						// outer catch shows the error page.
						JSONObject json = response.getJSONArray("data").getJSONObject(0);
						// The id arrives as a string and is parsed; a non-numeric value throws
						// into the outer catch.
						int id = Integer.parseInt(json.getString("id"));
						bean_GoodsDetails.setId(id);
						bean_GoodsDetails.setProduct_description(json.getString("product_description"));
						bean_GoodsDetails.setProduct_img(json.getString("product_img"));
						bean_GoodsDetails.setProduct_name(json.getString("product_name"));
						bean_GoodsDetails.setProduct_price(json.getString("product_price"));
						bean_GoodsDetails.setProduct_info(json.getString("feature"));
						bean_GoodsDetails.setHas(json.getInt("ishas"));
						bean_GoodsDetails.setPromotionprice(json.getString("promotionprice"));

						String g_info = bean_GoodsDetails.getProduct_info();
						String g_description = bean_GoodsDetails.getProduct_description();
						String g_name = bean_GoodsDetails.getProduct_name();
						String g_img = bean_GoodsDetails.getProduct_img();
						String promotionprice = bean_GoodsDetails.getPromotionprice();
						// The feature and product_description values are HTML and are rendered
						// through Html.fromHtml.
						goodsinfo.setText(Html.fromHtml(g_info));
						title.setText(g_name);
						goodsdec.setText(Html.fromHtml(g_description));
						
						try {
							// A promotion price of exactly "0" means a single price: the main
							// label gets the prefix and the second label is hidden. Any other
							// value shows product_price as the main price and promotionprice as a
							// struck-through second label.
							if(promotionprice.equals("0") == true){
								oldprice.setVisibility(View.GONE);
								price.setText("即客价：¥ " + OperationUtil.getPrice(bean_GoodsDetails.getProduct_price()));								
							}else{
								price.setText("¥ " + OperationUtil.getPrice(bean_GoodsDetails.getProduct_price()));
								oldprice.setText(OperationUtil.getPrice(promotionprice) + "元");
								// setFlags replaces the paint's existing flags rather than adding to them.
								oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);	//中划线
							}
							
						} catch (Exception e) {
							e.printStackTrace();
							oldprice.setVisibility(View.GONE);
							price.setText("即客价：¥ " + OperationUtil.getPrice(bean_GoodsDetails.getProduct_price()));
						}

						// The image loads asynchronously with the large-picture options, so the
						// content page below is shown without waiting for it.
						imageLoader.displayImage(g_img, image, options);
						
						// 关闭加载动画页面
						OperationPage.setContent(loadimage, contentPage, loadPage, errorPage);
						
					} else {
						//失败开启加载失败界面
						OperationPage.setErrorPage(loadimage, contentPage, loadPage, errorPage, 1);
						OperationUtil.setToast(context, response.getString("emsg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					OperationPage.setErrorPage(loadimage, contentPage, loadPage, errorPage, 1);
				}
			}
			super.handleMessage(msg);
		}
	};

	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == btn) {
				// The quantity goes as the field's raw text, not through getEditNum.
				ADDGoodsToShoppingCart.addGoodsDetails(context, edit_num.getText().toString(), bean_GoodsDetails,"details");
			} else if (v == btn_jia) {
				// An empty or unreadable field counts as 0, so plus gives 1.
				String num = String.valueOf(getEditNum() + 1);
				// Minus is enabled once the new value is above 1; for example, 1 becomes 2 and
				// minus turns on.
				if (getEditNum() + 1 > 1) {
					btn_jian.setEnabled(true);
				}
				edit_num.setText(num);
			} else if (v == btn_jian) {
				int num = getEditNum() - 1;
				// Clamps at 1 and disables minus there: 2 gives 1, and 1, 0 or an empty field all
				// give 1 as well.
				if (num <= 1) {
					num = 1;
					btn_jian.setEnabled(false);
				}
				edit_num.setText(String.valueOf(num));
			} else if (v == backBtn) {
				finish();
			}else if (v == errorPage) {
				loadData();
			}else if (v == useBtn) {
				Intent intent = new Intent(Activity_GoodsDetails.this,
						FragmentActivity_Main.class);
				// Together, CLEAR_TOP and SINGLE_TOP finish the activities above an existing
				// FragmentActivity_Main and hand it this intent instead of recreating it; the
				// extra i=1 goes along with it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				Bundle bl = new Bundle();
				bl.putInt("i", 1);
				intent.putExtras(bl);
				startActivity(intent);
			}
		}
	};


	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Activity_GoodsDetails"); 
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Activity_GoodsDetails");  
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must precede setContentView, and setFeatureInt must follow it, for
		// the custom title to apply.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_goodsdetails);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_jike);
		
		JKApplication.getInstance().addActivity(this);
		
		context = Activity_GoodsDetails.this;

		// 启动友盟统计点击事件
		PushAgent.getInstance(context).onAppStart();

		// 初始化商品详情页面
		init();
	
	}

	public void init() {
		// 初始化标题
		titleInit();
		btn = (Button) findViewById(R.id.addbtn);
		image = (ImageView) findViewById(R.id.image);
		btn_jian = (Button) findViewById(R.id.btn_jian);
		btn_jia = (Button) findViewById(R.id.btn_jia);
		edit_num = (EditText) findViewById(R.id.edit_num);
		goodsinfo = (TextView) findViewById(R.id.goodsinfo);
		title = (TextView) findViewById(R.id.title);
		goodsdec = (TextView) findViewById(R.id.goodsdec);
		price = (TextView) findViewById(R.id.price);
		oldprice = (TextView) findViewById(R.id.oldprice);
		OperationScale.setGoodsDetailsImage((Activity)context, image);
		btn.setOnClickListener(onClickListener);
		btn_jia.setOnClickListener(onClickListener);
		btn_jian.setOnClickListener(onClickListener);
		// Minus starts disabled; only the plus handler enables it again.
		btn_jian.setEnabled(false);
		ElasticScrollView scrollView = (ElasticScrollView) findViewById(R.id.scrollview);
		// Build.VERSION.SDK is the API level as a string; setOverScrollMode exists only from level
		// 9.
		if (Integer.parseInt(Build.VERSION.SDK) >= 9){
			scrollView.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
		}
		loadPage = (RelativeLayout) findViewById(R.id.loadlayout);
		errorPage = (RelativeLayout) findViewById(R.id.errorlayout);
		contentPage = (RelativeLayout) findViewById(R.id.contentlayout);
		loadimage = (ImageView) findViewById(R.id.loadimage);

		// 点击加载失败页面，重新加载数据
		errorPage.setOnClickListener(onClickListener);
		// 开启加载动画页面
		OperationPage.setLoadPage(context, loadimage, contentPage, loadPage, errorPage, 1);
		
		// Runs after titleInit has set goods_id; any earlier call would request id 0.
		loadData();
	}

	/**
	 * Tapping the error page calls this again, which requests the same goods_id.
	 */
	public void loadData() {
		// 由加载失败页面点击触发时，加载动画也随之重新开启
		OperationPage.setLoadPage(context, loadimage, contentPage, loadPage, errorPage, 1);

		PackedUtil.getProductDetailsData(context, mHandler, goods_id);
	}

	// 数量输入框的数量，为空或不是数字时为0
	private int getEditNum() {
		try {
			return Integer.parseInt(edit_num.getText().toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}


	public void titleInit() {

		titleText = (TextView) findViewById(R.id.titletext);
		useText = (TextView) findViewById(R.id.usetext);
		backBtn = (RelativeLayout) findViewById(R.id.backBtn);
		useBtn = (RelativeLayout) findViewById(R.id.useBtn);
		backBtn.setOnClickListener(onClickListener);
		useBtn.setOnClickListener(onClickListener);
		titleText.setVisibility(View.VISIBLE);
		backBtn.setVisibility(View.VISIBLE);
		useText.setVisibility(View.VISIBLE);
		useBtn.setVisibility(View.VISIBLE);
		titleText.setText("商品详情");
		useText.setText("购物车");
		
		// getExtras returns null for an intent without extras, and then the next lines throw;
		// goods_id must be passed, while a missing tag simply reads as 0.
		Intent intent = getIntent();
		Bundle bl = intent.getExtras();
		goods_id = bl.getInt("goods_id");
		tag = bl.getInt("tag");
		if(tag == 2){
			//广告商品详情
			adview = (LinearLayout) findViewById(R.id.adview);
			adview.setVisibility(View.VISIBLE);
		}
	}

}
