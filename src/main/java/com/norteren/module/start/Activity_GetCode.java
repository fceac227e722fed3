/*
 * Registration screen: the user enters a phone number, asks for an SMS code, types the code and a
 * password, ticks the agreement and submits. Each request goes through PackedUtil with mHandler as
 * the reply target, and handleMessage tells the replies apart by msg.what. A sent code starts a
 * 60-second TimeCount on the getcode button, and a checked code cancels it and opens
 * Activity_Register. A successful registration closes this screen and the login screen, stores the
 * login state, then loads shopping data on a background thread before finishing.
 */
package com.norteren.module.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norteren.custom.ElasticTouchListener;
import com.norteren.custom.TimeCount;
import com.norteren.http.ORDER;
import com.norteren.module.basic.Activity_Message;
import com.norteren.operation.OperationDB;
import com.norteren.operation.OperationEncryption;
import com.norteren.operation.OperationFilter;
import com.norteren.operation.OperationUtil;
import com.norteren.packed.PackedUtil;
import com.renrodex.client.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.json.JSONObject;

public class Activity_GetCode extends Activity {
	private TextView titleText;
	private TextView xieyi;
	private ImageView logeView;
	private RelativeLayout backBtn,useBtn;
	private TextView useText;
	private EditText telEdit,codeEdit,passEdit;
	private Button submitbtn,getcode;
	/**
	 * Countdown bound to the getcode button; created only when a code request succeeds and
	 * cancelled when a code check succeeds.
	 */
	private TimeCount tc;
	private Context context = null;
	private CheckBox checkbox;
	@Override 
	  public void onResume() { 
	    super.onResume(); 
	    MobclickAgent.onPageStart("Activity_GetCode"); 
	    MobclickAgent.onResume(this); 
	  } 
	  @Override
	  public void onPause() {
	    super.onPause(); 
	    MobclickAgent.onPageEnd("Activity_GetCode");
	    MobclickAgent.onPause(this);
	  }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// The layout is inflated by hand so an ElasticTouchListener can be set on its root before
		// it becomes the content view; requestWindowFeature above has to precede setContentView.
		View view=this.getLayoutInflater().inflate(R.layout.activity_getcode, null);
		view.setOnTouchListener(new ElasticTouchListener());
		this.setContentView(view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_jike);
		 JKApplication.getInstance().addActivity(this);
		context=this;
		PushAgent mPushAgent = PushAgent.getInstance(context);
		mPushAgent.onAppStart();
		init();
	}

	public void init() {
		logeView=(ImageView) findViewById(R.id.logoView);
		titleText=(TextView) findViewById(R.id.titletext);
		useText=(TextView) findViewById(R.id.usetext);
		backBtn=(RelativeLayout) findViewById(R.id.backBtn);
		useBtn=(RelativeLayout) findViewById(R.id.useBtn);

		logeView.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		backBtn.setVisibility(View.VISIBLE);
		logeView.setVisibility(View.GONE);
		titleText.setText("注册");

		telEdit=(EditText) findViewById(R.id.teledit);
		codeEdit=(EditText) findViewById(R.id.codedit);
		passEdit=(EditText) findViewById(R.id.password);
		submitbtn=(Button) findViewById(R.id.submitbtn);
		getcode=(Button) findViewById(R.id.getcode);
		submitbtn.setOnClickListener(onClickListener);
		getcode.setOnClickListener(onClickListener);
		backBtn.setOnClickListener(onClickListener);
		checkbox=(CheckBox) findViewById(R.id.checkbox);
		xieyi=(TextView) findViewById(R.id.xieyi);
		xieyi.setOnClickListener(onClickListener);
		xieyi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		}
	  /**
	   * One listener for four views, matched by identity.
	   */
	  View.OnClickListener onClickListener = new View.OnClickListener() {
		  public void onClick(View arg0) {
				if(arg0 == submitbtn){				
					String password=passEdit.getText().toString();
					// The agreement is checked first, so nothing else is validated or sent until
					// the box is ticked.
					if(!checkbox.isChecked()){
						OperationUtil.setToast(context, "请阅读并同意《用户协议》");
						return;
					}
					// Besides the agreement, only the password is checked here. The phone number is
					// sent as typed.
					if(OperationFilter.checkpassword(password)){
					// The hash input is the phone number followed by the password, as in
					// Activity_Login. For example, phone 555 with password ab12 gives 555ab12, so
					// the same pair yields the same generatePassword result on both screens.
					String mipass = telEdit.getText().toString()+password;
					PackedUtil.register(context, mHandler, telEdit.getText().toString(),telEdit.getText().toString(), OperationEncryption.generatePassword(mipass),codeEdit.getText().toString());
					}else{
						OperationUtil.setToast(context, "请输入正确的密码格式");
					}
				}else if(arg0 == xieyi){
					Intent intent=new Intent(context,Activity_Message.class);
					startActivity(intent);
				}else if(arg0 == getcode){
					// A code is requested only for a number that passes checkmobile.
					if(OperationFilter.checkmobile(telEdit.getText().toString())){
					PackedUtil.getCodeData(context, mHandler, telEdit.getText().toString(), 0);
					}else{
						OperationUtil.setToast(context, "请输入正确的手机号码");
					}
				}else if(arg0 == backBtn){
					finish();
				}
			}
		};	

	  /**
	   * Runs on the main thread and handles the replies to the three requests this screen can
	   * make.
	   */
	  Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {

				case ORDER.GET_VERIFICATION_CODE:
					JSONObject response = (JSONObject)msg.obj;
					try {
					if(response.getBoolean("success")){
						// The button is made unclickable and a TimeCount of 60000 ms in 1000 ms
						// steps is attached to it; the server's emsg is toasted on success as well
						// as on failure.
						getcode.setClickable(false);
						 tc = new TimeCount(60000, 1000, getcode);
				         tc.start();
						OperationUtil.setToast(context, response.getString("emsg"));
					}else{
						OperationUtil.setToast(context, response.getString("emsg"));
					}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
					
				case ORDER.CHECK_VERIFICATION_CODE:
					JSONObject res = (JSONObject)msg.obj;
					try {
					if(res.getBoolean("success")){	
						// The countdown is stopped and the button gets back its idle label before
						// leaving, so it is usable if the user comes back.
						tc.cancel();
						 getcode.setClickable(true);
						 getcode.setText("获取验证码");
						Intent intent=new Intent();
						intent.setClass(context,Activity_Register.class);
			    		Bundle bl=new Bundle();
			    		// Activity_Register receives the number and code under the keys mobileNum
			    		// and code, read from the fields when the reply arrives.
			    		bl.putString("mobileNum", telEdit.getText().toString());
			    		bl.putString("code", codeEdit.getText().toString());
			    		intent.putExtras(bl);
						startActivity(intent);
					}else{
						OperationUtil.setToast(context, res.getString("emsg"));
					}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
					
				case ORDER.ORD_USER_REGISTRATION:
					JSONObject r = (JSONObject)msg.obj;
					try {
					if(r.getBoolean("success")){
						// Screens are named by literal class-name strings, so renaming or moving
						// either class does not update these calls.
						JKApplication.getInstance().toFinish("com.norteren.module.start.Activity_GetCode");
						JKApplication.getInstance().toFinish("com.norteren.module.start.Activity_Login");
						// After registering, the stored nickname is the phone number itself,
						// whereas Activity_Login stores the nickname the server returns.
						OperationUtil.setNickName(context, telEdit.getText().toString());
						OperationUtil.setLogin(context,true);
						OperationUtil.setUserTel(context,telEdit.getText().toString());
						OperationUtil.setToast(context, r.getString("emsg"));
						// Shopping data loads off the main thread, and finish runs only after it
						// returns. Looper.prepare gives this thread a message queue. Its looper is
						// quit before Looper.loop, so the thread ends once what is queued has run.
						new Thread(){	
							public void run() {
								Looper.prepare();
								OperationDB.loadShopingData(context);
								finish();
								// Looper.quitSafely exists only from API 18.
								Looper.myLooper().quitSafely();
								Looper.loop();
							}	
						}.start();
					}else{
						OperationUtil.setToast(context, r.getString("emsg"));
					}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				super.handleMessage(msg);
			}
		};

}
