/*
 * Registers a new account for a mobile number and verification code that the starting Intent
 * supplies, once the user enters a nickname and a password. On a click of the register button it
 * checks the input and sends a registration request through PackedUtil, with the mobile number
 * prefixed to the password before hashing. The reply comes back to mHandler. On success the
 * handler closes the code and login screens, stores the nickname, phone number and logged-in flag,
 * and loads shopping data on a worker thread before this screen finishes.
 */
package com.norteren.module.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norteren.custom.ElasticTouchListener;
import com.norteren.http.ORDER;
import com.norteren.operation.OperationDB;
import com.norteren.operation.OperationEncryption;
import com.norteren.operation.OperationFilter;
import com.norteren.operation.OperationUtil;
import com.norteren.packed.PackedUtil;
import com.renrodex.client.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.json.JSONObject;

public class Activity_Register extends Activity{
	
	private Context context=null;

	private ImageView logeView;
	
	private RelativeLayout backBtn;
	private RelativeLayout useBtn;
	private TextView titleText;
	private TextView useText;
	private EditText nickEdit;
	private EditText passEdit;
	private Button registerbtn;
	
	/**
	 * Read from the Intent extras in init; both go with the registration request, and mobileNum
	 * also prefixes the password before hashing.
	 */
	private String mobileNum;
	private String code;
	
	/**
	 * Captured at click time and read again by mHandler on success, so the stored nickname is the
	 * one from the latest register click.
	 */
	private String nickname;
	private String password;
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			if(arg0 == registerbtn){
				nickname = nickEdit.getText().toString();
				password = passEdit.getText().toString();
				// The nickname is only checked for being non-empty; the password format is left to
				// OperationFilter.checkpassword.
				if(nickname.length()>=1){
					if(OperationFilter.checkpassword(password)){
						// For example, number "123" and password "abc" give "123abc", so one
						// password hashes differently for different numbers.
						String mipass = mobileNum + password;
						PackedUtil.register(context, mHandler,mobileNum, nickname, OperationEncryption.generatePassword(mipass), code);
					}else{
						OperationUtil.setToast(context,"请输入正确的密码格式");
					}
				}else{
					OperationUtil.setToast(context,"昵称不能为空");
				}
			}else if(arg0 == backBtn){
				Activity_Register.this.finish();
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Activity_Register");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Activity_Register");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView, and the custom title layout
		// is set with setFeatureInt after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		View view = getLayoutInflater().inflate(R.layout.activity_register,null);
		view.setOnTouchListener(new ElasticTouchListener()); 
		setContentView(view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_jike);
		// Registered with JKApplication, whose toFinish is used in mHandler to close other screens
		// by fully qualified class name.
		JKApplication.getInstance().addActivity(this);
		context=this;
		PushAgent mPushAgent = PushAgent.getInstance(context);
		mPushAgent.onAppStart();
		init();
	}
	
	public void init(){
		Intent intent = getIntent();
		// Expects the extras "mobileNum" and "code"; if the Intent has no extras, bl is null and
		// the getString calls throw.
		Bundle bl = intent.getExtras();
		mobileNum = bl.getString("mobileNum");
		code = bl.getString("code");
		logeView = (ImageView)findViewById(R.id.logoView);
		titleText = (TextView)findViewById(R.id.titletext);
		useText = (TextView)findViewById(R.id.usetext);
		backBtn = (RelativeLayout)findViewById(R.id.backBtn);
		useBtn = (RelativeLayout)findViewById(R.id.useBtn);
		logeView.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		backBtn.setVisibility(View.VISIBLE);
		// This GONE overrides the VISIBLE set just above, so the logo ends up hidden.
		logeView.setVisibility(View.GONE);
		titleText.setText("注册");
		nickEdit = (EditText)findViewById(R.id.nickedit);
		passEdit = (EditText)findViewById(R.id.passedit);
		registerbtn = (Button)findViewById(R.id.registerbtn);
		
		registerbtn.setOnClickListener(onClickListener);
		backBtn.setOnClickListener(onClickListener);
	}
	
	/**
	 * Receives the ORD_USER_REGISTRATION reply as a JSONObject in msg.obj; created with the
	 * activity, so it runs on the main thread.
	 */
	Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
        	// register response
        	if(msg.what == ORDER.ORD_USER_REGISTRATION){
        		JSONObject response = (JSONObject)msg.obj;
        		try {
        			// A missing or non-boolean "success" throws; the catch below only prints it,
        			// so the user sees nothing.
        			if(response.getBoolean("success")){
        				JKApplication.getInstance().toFinish("com.norteren.module.start.Activity_GetCode");
        				JKApplication.getInstance().toFinish("com.norteren.module.start.Activity_Login");
        				OperationUtil.setNickName(context, nickname);
        				OperationUtil.setUserTel(context, mobileNum);
        				OperationUtil.setLogin(context, true);
        		    	OperationUtil.setToast(context,response.getString("emsg"));
        		    	// The worker thread prepares a Looper for calls that need one. Because
        		    	// quitSafely comes before loop(), loop() returns at once and the thread
        		    	// ends after the load and finish.
        		    	new Thread()
        				{
        					public void run() {
        						Looper.prepare();
        						OperationDB.loadShopingData(context);
        						Activity_Register.this.finish();
        						Looper.myLooper().quitSafely();
        						Looper.loop();
        					}
        				}.start();
        			}else{
	    				OperationUtil.setToast(context,response.getString("emsg"));
        			}
				} catch (Exception e) {
					e.printStackTrace();
				} 
        	}
        	super.handleMessage(msg);
        }
    };
}
