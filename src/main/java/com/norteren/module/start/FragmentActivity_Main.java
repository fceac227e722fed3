/*
 * Hosts the app's four bottom tabs under a custom title bar. The title widgets and tab buttons sit
 * in static fields, so fragments and other classes can drive the title, the action button and the
 * cart badge through setTitle, checkshopNum and setANum. onCreate turns on push, uploads device
 * info when OperationUtil.getUploadDevice is false, builds views and tabs in init, then calls
 * OperationDB.loadShopingData. The title action button depends on the checked tab: it deletes
 * checked cart goods after a confirm dialog, or logs out locally or through a server call answered
 * in mHandler.
 */
package com.norteren.module.start;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.norteren.custom.CustomDialog;
import com.norteren.database.shoppingcart;
import com.norteren.database.util.DataBaseUtil;
import com.norteren.http.ORDER;
import com.norteren.module.product.Activity_Search;
import com.norteren.operation.OperationAccount;
import com.norteren.operation.OperationDB;
import com.norteren.operation.OperationFilter;
import com.norteren.operation.OperationUtil;
import com.norteren.packed.PackedUtil;
import com.norteren.zxing.CaptureActivity;
import com.renrodex.client.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class FragmentActivity_Main extends FragmentActivity {

	/**
	 * Fragments are handed to FragmentTabAdapter in this order, matching radio buttons a to d and
	 * the 0 to 3 indexes used by onNewIntent.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();
	private static RadioGroup rgs;
	public static FragmentTabAdapter tabAdapter;
	/**
	 * Holds this activity once onCreate runs; the static methods and listeners below use it for
	 * toasts, preferences and the database.
	 */
	private static Context context;
	public static TextView titleText, useText;
	public static RelativeLayout backBtn, useBtn;
	private static RelativeLayout searchet;
	public static RadioButton tab_rb_a;
	public static RadioButton tab_rb_b;
	public static RadioButton tab_rb_c;
	public static RadioButton tab_rb_d;
	public static ImageView logeView;
	/**
	 * Cart badge count, reloaded in onResume and reduced by the quantity of each deleted item.
	 */
	public static int num;
	public static TextView shopcarnum;
	private  Button barbtn;
	private  ImageView searchImg;
	private  TextView centertv;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires a custom title feature to be requested before setContentView;
		// setFeatureInt must come after it to inflate the title layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.fragment_activity_main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_jike);
		// Registers with the application's activity list so that exit() can finish this activity
		// too.
		JKApplication.getInstance().addActivity(this);
		context = this;
		
		PushAgent.getInstance(context).onAppStart();
		//开启推送
		PushAgent mPushAgent = PushAgent.getInstance(context);
		mPushAgent.enable();
		UmengRegistrar.getRegistrationId(context);
		//上传设备信息
		if(!OperationUtil.getUploadDevice(context)){
			PackedUtil.uploadDeviceInfo(FragmentActivity_Main.this);
		}
		
		// init must run before anything calls the static title or badge methods, since they read
		// fields that init assigns.
		init();
		OperationDB.loadShopingData(context);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// If the service intent exists, the service is stopped; otherwise, or on any exception,
		// the whole app is closed through exit().
		try {
			if(JKApplication.i != null){
				stopService(JKApplication.i);
			}else{
				JKApplication.getInstance().exit();
			}
		} catch (Exception e) {
			JKApplication.getInstance().exit();
		}
	}
	public void init(){
		
		logeView= (ImageView)findViewById(R.id.logoView);	
		titleText = (TextView)findViewById(R.id.titletext);
		useText = (TextView)findViewById(R.id.usetext);
		backBtn = (RelativeLayout)findViewById(R.id.backBtn);
		useBtn = (RelativeLayout)findViewById(R.id.useBtn);
		searchet = (RelativeLayout)findViewById(R.id.searchet);
		barbtn = (Button)findViewById(R.id.barbtn);
		searchImg = (ImageView)findViewById(R.id.searchImg);
		barbtn.setOnClickListener(onClickListener);
		searchImg.setOnClickListener(onClickListener);
		centertv = (TextView)findViewById(R.id.centertv);
		
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		RelativeLayout.LayoutParams angle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Places the centre text three eighths of the screen in plus 10 px, e.g. a 1080 px wide
		// screen gives a left margin of 405 + 10 = 415 px.
		angle.setMargins(3*width/8+10, 0, 0, 0);
		centertv.setLayoutParams(angle);
	
		useBtn.setOnClickListener(onClickListener);
		shopcarnum = (TextView)findViewById(R.id.shopcarnum);
		fragments.add(new Tab_Home());
		fragments.add(new Tab_ShopCar());
		fragments.add(new Tab_Sound());
		fragments.add(new Tab_My());
		
		rgs = (RadioGroup) findViewById(R.id.tabs_rg);
		tab_rb_a = (RadioButton)findViewById(R.id.tab_rb_a);
		tab_rb_b = (RadioButton)findViewById(R.id.tab_rb_b);
		tab_rb_c = (RadioButton)findViewById(R.id.tab_rb_c);
		tab_rb_d = (RadioButton)findViewById(R.id.tab_rb_d);
		// Built last, because it needs the filled fragment list and the radio group.
		tabAdapter = new FragmentTabAdapter(this, fragments, R.id.tab_content, rgs);
		

	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// The intent must carry extras. A missing "i" key reads as 0 and selects the home tab, and
		// values outside 0 to 3 leave the current tab checked.
		int i = intent.getExtras().getInt("i");
		if(i == 0){
			tab_rb_a.setChecked(true);
		}else if(i == 1){
			tab_rb_b.setChecked(true);
		}else if(i == 2){
			tab_rb_c.setChecked(true);
		}else if(i == 3){
			tab_rb_d.setChecked(true);
		}
	}
			
	
/**
 * Picks the action by comparing the clicked view's identity with the stored widgets.
 */
View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		
				if(v==searchImg){
					Intent intent = new Intent(context, Activity_Search.class);
					startActivity(intent);
				}else if(v==barbtn){
					Intent intent = new Intent(context, CaptureActivity.class);
					startActivity(intent);
				}else if(v==useBtn){
					//删除购物车 
					if(tab_rb_b.isChecked()){
						if(JKApplication.getBean_ShoppingCart().getListGoodsid().size() > 0){
							boolean f = false;
							
							// Copies the goods ids because the confirm handler removes them from
							// the shared list while it loops. The copy keeps the loop's indexes
							// stable.
							final ArrayList<Integer> list = new ArrayList<Integer>();
							for(int i=0;i<JKApplication.getBean_ShoppingCart().getListGoodsid().size();i++){
								int goodsid = JKApplication.getBean_ShoppingCart().getListGoodsid().get(i);
								list.add(goodsid);
								// Sets f when any goods id has a state value of 1. Only those
								// goods are deleted below, and with none the user gets a toast and
								// no dialog.
								if(JKApplication.getBean_ShoppingCart().getMapState().get(goodsid)==1){
									f = true;
								}
							}
							if(!f){
								OperationUtil.setToast(context, "没有选中任何商品");
								return;
							}
							
							CustomDialog.Builder builder = new CustomDialog.Builder(context);
							builder.setMessage("确定删除选中商品吗？");
							builder.setPositiveButton("确定",
									new android.content.DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											try {
												DataBaseUtil dbu = new DataBaseUtil(context);
												try {
													Dao<shoppingcart, Integer> shoppingcartDao = dbu.getHelper().getShoppingCartDao();

													for(int i=0;i<list.size();i++){
														if(JKApplication.getBean_ShoppingCart().getMapState().get(list.get(i))==1){
															// Deletes only the row matching the stored user
															// phone and this goods id.
															shoppingcartDao.executeRaw("delete from shoppingcart where user_id=? and goods_id=?", OperationUtil.getUserTel(context), String.valueOf(list.get(i)));
															// The badge drops only for items whose has-value is
															// 1, by their quantity; e.g. num 5 minus quantity 2
															// shows 3, and 0 or less hides it.
															if(JKApplication.getBean_ShoppingCart().getMapHas().get(list.get(i)) == 1){
																num = num - JKApplication.getBean_ShoppingCart().getMapNum().get(list.get(i));
																if(num > 0){
																	shopcarnum.setText(num+"");
																	shopcarnum.setVisibility(View.VISIBLE);
																}else{
																	shopcarnum.setVisibility(View.GONE);
																}
															}
															// list.get(i) is an Integer, so this calls
															// List.remove(Object) and removes by value, not by
															// index.
															JKApplication.getBean_ShoppingCart().getListGoodsid().remove(list.get(i));
															JKApplication.getBean_ShoppingCart().getMapImg().remove(list.get(i));
															JKApplication.getBean_ShoppingCart().getMapName().remove(list.get(i));
															JKApplication.getBean_ShoppingCart().getMapNum().remove(list.get(i));
															JKApplication.getBean_ShoppingCart().getMapPrice().remove(list.get(i));
															JKApplication.getBean_ShoppingCart().getMapState().remove(list.get(i));
															JKApplication.getBean_ShoppingCart().getMapHas().remove(list.get(i));
															System.out.println("删除成功   "+i);
														}
													}
												} finally {
													// Runs in finally so the helper is released even if
													// a delete throws.
													dbu.releaseHelper();
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
											// The refresh, success toast and adapter update run
											// even when the delete loop threw and the exception
											// was only printed.
											Tab_ShopCar.refush();
											OperationUtil.setToast(context, "删除成功");
											Tab_ShopCar.itemAdapter.notifyDataSetChanged();
											dialog.dismiss();
										}
									});
							builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							builder.create().show();
							
						}else{
							OperationUtil.setToast(context, "购物车里啥也没有");
						}
					}else if(tab_rb_d.isChecked()){
						//注销
						if(!OperationFilter.checkNull(OperationUtil.getToken(context))){
							useBtn.setVisibility(View.GONE);
							OperationUtil.setLogin(context, false);
							OperationUtil.setUserTel(context, "none");
							Tab_My.userInfo_layout.setVisibility(View.GONE);
							Tab_My.loginLinear.setVisibility(View.VISIBLE);
							JKApplication.getBean_ShoppingCart().clearData();
							OperationUtil.setToast(context, "注销成功");
							num = 0;
							shopcarnum.setVisibility(View.GONE);
						}else{
							PackedUtil.userLogout(context, mHandler);
						}
					}
				}
		}
	};
	
	/**
	 * Only ORDER.USER_LOGOUT is handled, with msg.obj expected to be a JSONObject holding
	 * "success" and "emsg". On success it performs the same reset as the local logout branch.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what == ORDER.USER_LOGOUT) {
				JSONObject response = (JSONObject) msg.obj;
				try {
					if (response.getBoolean("success")) {
						useBtn.setVisibility(View.GONE);
						OperationUtil.setLogin(context, false);
						OperationUtil.setUserTel(context, "none");
						Tab_My.userInfo_layout.setVisibility(View.GONE);
						Tab_My.loginLinear.setVisibility(View.VISIBLE);
						JKApplication.getBean_ShoppingCart().clearData();
						OperationUtil.setToast(context, response.getString("emsg"));

						// Like the local logout branch, this also resets the badge count.
						num = 0;
						shopcarnum.setVisibility(View.GONE);
						
					} else {
						OperationUtil.setToast(context, response.getString("emsg"));
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * isExit marks that one back press is pending. The timer task clears both flags after the two
	 * second window.
	 */
	private static Boolean isExit = false;
	private static Boolean hasTask = false;
	/**
	 * The first back press shows a toast and arms a 2000 ms reset. A second press before the reset
	 * stops the service, or exits the app if there is no intent. The method returns false for
	 * every key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Timer tExit = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				isExit = false;
				hasTask = false;
			}
		};
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isExit == false) {
				isExit = true;
				OperationUtil.setToast(context, "再按一次退出程序");
				if (!hasTask)
					tExit.schedule(task, 2000);
			}else{
				try {
					if(JKApplication.i != null){
						stopService(JKApplication.i);
					}else{
						JKApplication.getInstance().exit();
					}
				} catch (Exception e) {
					JKApplication.getInstance().exit();
				}
			}
		}
		return false;
	}
	
	/**
	 * Sets the title bar for whichever tab is checked. It needs init to have run, because every
	 * widget here is a static field assigned there.
	 */
	public static void setTitle(){
		if (tab_rb_a.isChecked()){
			logeView.setVisibility(View.VISIBLE);
			searchet.setVisibility(View.VISIBLE);
			titleText.setVisibility(View.GONE);
			useText.setVisibility(View.GONE);
			backBtn.setVisibility(View.GONE);
			useBtn.setVisibility(View.GONE);
		} else if (tab_rb_b.isChecked()){
			logeView.setVisibility(View.GONE);
			titleText.setVisibility(View.VISIBLE);
			useText.setText("删除");
			useText.setVisibility(View.VISIBLE);
			backBtn.setVisibility(View.GONE);
			useBtn.setVisibility(View.VISIBLE);
			titleText.setText("购物车");
			searchet.setVisibility(View.GONE);
		} else if(tab_rb_c.isChecked()) {
			logeView.setVisibility(View.GONE);
			titleText.setVisibility(View.VISIBLE);
			useText.setVisibility(View.GONE);
			backBtn.setVisibility(View.GONE);
			useBtn.setVisibility(View.GONE);
			titleText.setText("语音");
			searchet.setVisibility(View.GONE);
		} else if (tab_rb_d.isChecked()){
			// The logout button shows only when getLogin is true and checkNull returns true for
			// the token. The title text is set below in every case.
			if(OperationUtil.getLogin(context)){
				if(OperationFilter.checkNull(OperationUtil.getToken(context))){
					useText.setVisibility(View.VISIBLE);
					useBtn.setVisibility(View.VISIBLE);
					useText.setText("注销");
					titleText.setText("我的即客");
				}else{
					useText.setVisibility(View.GONE);
					useBtn.setVisibility(View.GONE);
				}
			}else{
				useText.setVisibility(View.GONE);
				useBtn.setVisibility(View.GONE);
			}
			titleText.setText("我的即客");
			backBtn.setVisibility(View.GONE);
			logeView.setVisibility(View.GONE);
			searchet.setVisibility(View.GONE);
			titleText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Acts only on the cart tab, where it hides the delete button once the cart id list is empty.
	 */
	public static void checkshopNum(){
		if(tab_rb_b.isChecked()){
			if(JKApplication.getBean_ShoppingCart().getListGoodsid().size() > 0){
				useText.setVisibility(View.VISIBLE);
				useBtn.setVisibility(View.VISIBLE);
			}else{
				useText.setVisibility(View.GONE);
				useBtn.setVisibility(View.GONE);
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reloads the count on every resume from OperationAccount.getShopCarNum, replacing any
		// value changed while the activity was paused.
		num = OperationAccount.getShopCarNum(context);
		if(num > 0){
			shopcarnum.setText(num+"");
			shopcarnum.setVisibility(View.VISIBLE);
		}else{
			shopcarnum.setVisibility(View.GONE);
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Updates only the badge view, not num. Later deletions and onResume work from num, not from
	 * k.
	 */
	public static void setANum(int k){
		if(k>0){
			shopcarnum.setText(k+"");
			shopcarnum.setVisibility(View.VISIBLE);
		}else{
			shopcarnum.setVisibility(View.GONE);
		}
	}
}
