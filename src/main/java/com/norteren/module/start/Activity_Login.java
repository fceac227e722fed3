/*
 * Login screen: checks the phone number and password format, hashes the phone number followed by
 * the password, and sends them through PackedUtil.login with mHandler as the reply target. On an
 * ORD_USER_LOGIN success the server's nickname, the phone number and the login flag are stored,
 * shopping data is loaded on a background thread, and the screen finishes. The title bar's right
 * button opens registration in Activity_GetCode, and the underlined forgot-password text opens
 * Activity_ForgetPassword.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norteren.custom.ElasticTouchListener;
import com.norteren.http.ORDER;
import com.norteren.module.basic.Activity_ForgetPassword;
import com.norteren.operation.OperationDB;
import com.norteren.operation.OperationEncryption;
import com.norteren.operation.OperationFilter;
import com.norteren.operation.OperationUtil;
import com.norteren.packed.PackedUtil;
import com.renrodex.client.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.json.JSONObject;

public class Activity_Login extends Activity {
	private TextView titleText,useText,fp;
	private ImageView logeView;
	private RelativeLayout backBtn,useBtn;
	private EditText telEdit,passEdit;
	private Button loginbtn;
	private Context context = null;
	@Override 
	  public void onResume() { 
	    super.onResume(); 
	    MobclickAgent.onPageStart("Activity_Login"); 
	    MobclickAgent.onResume(this); 
	  } 
	  @Override
	  public void onPause() {
	    super.onPause(); 
	    MobclickAgent.onPageEnd("Activity_Login");
	    MobclickAgent.onPause(this);
	  }

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// Inflated by hand so the root gets an ElasticTouchListener before it becomes the content
		// view.
		View view=this.getLayoutInflater().inflate(R.layout.activity_login, null);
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
		useBtn.setVisibility(View.VISIBLE);
		backBtn.setVisibility(View.VISIBLE);
		logeView.setVisibility(View.GONE);
		titleText.setText("登录");
		// The title bar's right button is labelled for registration and opens Activity_GetCode.
		useText.setText("注册");
		useText.setVisibility(View.VISIBLE);
		useBtn.setOnClickListener(onClickListener);
		backBtn.setOnClickListener(onClickListener);
		telEdit=(EditText) findViewById(R.id.teledit);
		fp=(TextView) findViewById(R.id.forgetpassword);
		passEdit=(EditText) findViewById(R.id.passedit);
		loginbtn=(Button) findViewById(R.id.loginbtn);
		loginbtn.setOnClickListener(onClickListener);
		fp.setOnClickListener(onClickListener);
		fp.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		}
	  View.OnClickListener onClickListener = new View.OnClickListener() {
		  public void onClick(View arg0) {
				if(arg0 == useBtn){				
					Intent intent=new Intent(context,Activity_GetCode.class);
					startActivity(intent);
				}else if(arg0 == loginbtn){
					// The phone number is checked before the password, so when both are bad only
					// the phone-number toast appears.
					if(OperationFilter.checkmobile(telEdit.getText().toString())){
					if(OperationFilter.checkpassword(passEdit.getText().toString())){	
					String tel = telEdit.getText().toString();
					String pass = passEdit.getText().toString();
					// Same phone-plus-password concatenation as registration; for example, 555 and
					// ab12 give 555ab12, so both screens hash identical input for the same
					// account.
					String mipass = tel+pass;
					PackedUtil.login(context, mHandler,tel, OperationEncryption.generatePassword(mipass));	
					}else{
						OperationUtil.setToast(context, "请输入正确的密码格式");
					}
					}else{
						OperationUtil.setToast(context, "请输入正确的手机号码");
					}
				}else if(arg0 == fp){
					Intent intent=new Intent(context,Activity_ForgetPassword.class);
					startActivity(intent);
				}else if(arg0 == backBtn){
					finish();
				}
			}
		};	

	  /**
	   * Created on the main thread, so handleMessage can update views; only ORD_USER_LOGIN is
	   * handled.
	   */
	  Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case ORDER.ORD_USER_LOGIN:
					JSONObject r = (JSONObject)msg.obj;
					try {
					if(r.getBoolean("success")){
						// nickname is read before anything is stored, so a reply without it throws
						// JSONException, which the catch prints, and the login state stays
						// unchanged.
						String nickname = r.getString("nickname");
						OperationUtil.setNickName(context, nickname);
						// The phone number comes from the text field when the reply arrives, not
						// from the value sent with the request.
						OperationUtil.setUserTel(context,telEdit.getText().toString());
						OperationUtil.setLogin(context,true);
						// Loads shopping data off the main thread and finishes only after it
						// returns. Its looper is quit before Looper.loop, so the thread ends once
						// what is queued has run.
						new Thread(){	
							public void run() {
								Looper.prepare();
								OperationDB.loadShopingData(context);
								finish();
								Looper.myLooper().quitSafely();
								Looper.loop();
							}	
						}.start();
					}else{
						// A failed login only shows the server's emsg; the screen stays open for
						// another try.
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
