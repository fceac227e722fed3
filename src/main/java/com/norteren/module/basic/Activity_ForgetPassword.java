/*
 * Password reset by SMS code: the getcode button checks the phone number and asks
 * PackedUtil.getCodeData for a code, while the submit button checks phone, code and new password
 * in that order before calling PackedUtil.ordForgotPsw with a generated password value. Both
 * requests answer on mHandler, told apart by msg.what. A successful code request disables getcode
 * and starts the TimeCount kept in tc; a successful reset cancels that countdown, restores the
 * button and closes the screen. The user sees only the server's emsg text for either outcome.
 */
package com.norteren.module.basic;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norteren.custom.ElasticTouchListener;
import com.norteren.custom.TimeCount;
import com.norteren.http.ORDER;
import com.norteren.module.start.JKApplication;
import com.norteren.operation.OperationEncryption;
import com.norteren.operation.OperationFilter;
import com.norteren.operation.OperationUtil;
import com.norteren.packed.PackedUtil;
import com.renrodex.client.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.json.JSONObject;

/**
 * 描述：忘记密码页面
 */
public class Activity_ForgetPassword extends Activity {

	private RelativeLayout backBtn,useBtn;
	private TextView titleText, useText;
	private ImageView logeView;
	private EditText newPassEdit,telEdit,codeEdit;
	private Button getcode,submitbtn;
	private TimeCount tc;
	private Context context;

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Activity_ForgetPassword");
		MobclickAgent.onResume(this);
	};
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Activity_ForgetPassword");
		MobclickAgent.onPause(this);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, with the title layout applied after it, because Android
		// only honours a custom title in that order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.activity_forgetpassword, null);
		layout.setOnTouchListener(new ElasticTouchListener()); 
		setContentView(layout);
		getWindow()
		.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_jike);
		JKApplication.getInstance().addActivity(this);
		context = this;
		//友盟推送
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		
		newPassEdit = (EditText) findViewById(R.id.newPassEdit);
		telEdit = (EditText) findViewById(R.id.telEdit);
		codeEdit = (EditText) findViewById(R.id.codeEdit);
		
		getcode = (Button) findViewById(R.id.getcode);
		submitbtn = (Button) findViewById(R.id.submitbtn);
		getcode.setOnClickListener(onClickListener);
		submitbtn.setOnClickListener(onClickListener);
		
		titleInit();
	}
	
	public void titleInit() {
		logeView = (ImageView) findViewById(R.id.logoView);
		titleText = (TextView) findViewById(R.id.titletext);
		useText = (TextView) findViewById(R.id.usetext);
		backBtn = (RelativeLayout) findViewById(R.id.backBtn);
		useBtn = (RelativeLayout) findViewById(R.id.useBtn);
		backBtn.setOnClickListener(onClickListener);
		titleText.setVisibility(View.VISIBLE);
		backBtn.setVisibility(View.VISIBLE);
		titleText.setText("忘记密码");
	}
	
	OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == getcode) {
				//获取验证码
				String tel = telEdit.getText().toString();
				if (OperationFilter.checkmobile(tel)) {//手机号码正确
					// Only a number accepted by checkmobile triggers a request; the 2 is an
					// argument passed unchanged to getCodeData.
					PackedUtil.getCodeData(context, mHandler, tel, 2);
				}else{
					OperationUtil.setToast(context, "请输入正确的手机号码");
				}
				
			}else if (v == submitbtn) {
				//提交
				String code = codeEdit.getText().toString();
				String tel = telEdit.getText().toString();
				String pass = newPassEdit.getText().toString();
				
				// Checks run phone, then code, then password, and only the first failure is
				// toasted, so an invalid phone number hides any other errors.
				if (OperationFilter.checkmobile(tel)) {//手机号码正确
					if (OperationFilter.checkcode(code)) {//验证码正确
						if (OperationFilter.checkpassword(pass)) {//密码格式正确
							// The phone number is prefixed to the password before
							// generatePassword, so the same password under another number yields a
							// different input; for example tel "T" and pass "P" give "TP". Only
							// the generated value is passed to ordForgotPsw.
							String mipass = tel + pass ;
							PackedUtil.ordForgotPsw(context, mHandler, tel, code, OperationEncryption.generatePassword(mipass));
						}else{
							OperationUtil.setToast(context, "密码格式不正确");
						}
					}else{
						OperationUtil.setToast(context, "请输入正确验证码");
					}
				}else{
					OperationUtil.setToast(context, "请输入正确的手机号码");
				}
				
			}else if (v == backBtn) {
				//返回
				finish();
			}
		}
	};
	
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == ORDER.ORD_FORGOT_PSW) {//忘记密码
				try {
					JSONObject response = (JSONObject) msg.obj;
					Boolean isTrue = response.getBoolean("success");
					if (isTrue) {
						// tc stays null unless a code request succeeded on this screen, and submit
						// does not require one, so the null check is needed before cancelling.
						if (tc != null) {
							tc.cancel();
						}
						getcode.setClickable(true);
						getcode.setText("获取验证码");
						finish();
						OperationUtil.setToast(context, response.getString("emsg"));
					}else{
						OperationUtil.setToast(context, response.getString("emsg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}else if (msg.what == ORDER.GET_VERIFICATION_CODE) {//获取验证码
				try {
					JSONObject response = (JSONObject) msg.obj;
					Boolean isTrue = response.getBoolean("success");
					if (isTrue) {
						// The button is made unclickable before the countdown starts, so repeated
						// taps cannot send another code request; the TimeCount receives 60000,
						// 1000 and the button itself, and is kept in tc so a successful reset can
						// cancel it.
						getcode.setClickable(false);
						tc = new TimeCount(60000L, 1000L, getcode);
						tc.start();
						OperationUtil.setToast(context, response.getString("emsg"));
					}else{
						OperationUtil.setToast(context, response.getString("emsg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			super.handleMessage(msg);
		}
	};
	
}
