/*
 * Moves a logged-in user's account to a new phone number in two round trips. First a verification
 * code is requested for the new number; then the code, the new number and two password hashes are
 * sent together. OperationFilter checks the input before either request, and a new number equal to
 * the stored one is rejected. Server replies come back on mHandler and are told apart by msg.what.
 * A successful change stores the new number locally, resets the code button and closes the screen.
 */
package com.norteren.module.basic;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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

/***
 *
 * 修改手机号码
 *
 */

public class Activity_ChangeMobile extends Activity{
	private Context context;                   //上下文
	private RelativeLayout backBtn;   			//点击返回
	private RelativeLayout useBtn;   			//使用说明

	private ImageView logeView;          	//返回后导航栏上的Logo
	private TextView titleText;   			//标题栏
	private TextView useText;    			//使用说明文字
	private Button savebtn;		     //保存按钮
	private Button getcode;		     //获取验证码
	private EditText teledit;		     //当前电话号码
	private EditText passEdit;		     //输入密码
	private EditText codeEdit;		     //输入验证码
	private EditText newtelEdit;		     //输入新电话号码
	/**
	 * Stays null until a code request succeeds, and each later success replaces it with a new
	 * countdown.
	 */
	private TimeCount tc;		     //验证码倒计时
	private String newMobile;		     //提交的新电话号码

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Activity_ChangeMobile");
		MobclickAgent.onResume(this);
	}
	@Override
    public void onPause() {
    	super.onPause();
        MobclickAgent.onPageEnd("Activity_ChangeMobile");
   	   	MobclickAgent.onPause(this);
    }
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        View container=getLayoutInflater().inflate(R.layout.activity_changemobile, null);  
        ElasticTouchListener etl = new ElasticTouchListener();
        container.setOnTouchListener(etl);  
        setContentView(container);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_jike);
        JKApplication.getInstance().addActivity(this);
        context = this;
        PushAgent.getInstance(this).onAppStart();
        
        newtelEdit = (EditText)findViewById(R.id.newtelEdit);
        codeEdit = (EditText)findViewById(R.id.codeEdit);
        passEdit = (EditText)findViewById(R.id.passEdit);
        teledit = (EditText)findViewById(R.id.teledit);
        // The current number is shown only when logged in; otherwise the field keeps its layout
        // default.
        if(OperationUtil.getLogin(context)){
    		teledit.setText(OperationUtil.getUserTel(context));
    	}
        savebtn = (Button)findViewById(R.id.savebtn);
        getcode = (Button)findViewById(R.id.getcode);
        
        savebtn.setOnClickListener(onClickListener);
        getcode.setOnClickListener(onClickListener);
		titleInit();
	}
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == savebtn) {
				String code = codeEdit.getText().toString();
				String mobile = newtelEdit.getText().toString();
				String pass = passEdit.getText().toString();
				// Checks run in the order number, code, password, then sameness, and only the
				// first failure is toasted. So a bad number hides a bad code.
				if(OperationFilter.checkmobile(mobile)){
					if(OperationFilter.checkcode(code)){
						if(OperationFilter.checkpassword(pass)){
							if(!mobile.equals(OperationUtil.getUserTel(context))){
								// Both hashes use the same typed password with a different number
								// prefix. For example, stored number 111, new number 222 and
								// password abc give 111abc and 222abc, and each goes through
								// generatePassword.
								String mipass = OperationUtil.getUserTel(context)+pass;
								String minewpass = mobile+pass;
								newMobile = mobile;
								PackedUtil.updatePhoneNumber(context, mHandler, mobile,
										code, OperationEncryption.generatePassword(mipass),
										OperationEncryption.generatePassword(minewpass));
							}else
								OperationUtil.setToast(context,"请不要输入相同的手机号码");
						}else
							OperationUtil.setToast(context,"请输入正确的密码格式");
					}else
						OperationUtil.setToast(context,"请输入正确的验证码");
				}else
					OperationUtil.setToast(context,"请输入正确的手机号码");
			}else if(v == getcode){
				String mobile = newtelEdit.getText().toString();
				if(OperationFilter.checkmobile(mobile)){
					if(!mobile.equals(OperationUtil.getUserTel(context))){
						// Only the number checks apply here, since the code and the password are
						// not needed until save.
						PackedUtil.getCodeData(context, mHandler, mobile, 1);
					}else
						OperationUtil.setToast(context,"请不要输入相同的手机号码");
				}else
					OperationUtil.setToast(context,"请输入正确的手机号码");
			}
			else if (v == backBtn) {
				finish();
			}
		}
	};
	
	/**
	 * Created on the main thread during construction, so it runs there and may touch views. A
	 * failed cast or a missing JSON key is caught and printed, which leaves the screen unchanged.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==ORDER.UPDATE_PHONE_NUMBER){
				try {
					JSONObject response = (JSONObject) msg.obj;
					boolean sucess = response.getBoolean("success");
					if(sucess){
						// tc is null when the code was asked for on an earlier visit.
						if(tc != null){
							tc.cancel();
						}
						// Re-enables the code button at once so a fresh code can be requested even
						// if the countdown was still running.
						getcode.setClickable(true);
						getcode.setText("获取验证码");
						// The stored number is the one the request sent, whatever the field holds
						// now. Later password hashes in the other screens use it as their prefix.
						OperationUtil.setUserTel(context, newMobile);
						// finish only schedules the teardown, so the toast below still runs with
						// this activity as its context.
						finish();
						OperationUtil.setToast(context, response.getString("emsg"));
					}else{
						OperationUtil.setToast(context, response.getString("emsg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(msg.what == ORDER.GET_VERIFICATION_CODE){
				try {
					JSONObject response = (JSONObject) msg.obj;
					boolean sucess = response.getBoolean("success");
					if(sucess){
						// Disabled here, and in this class re-enabled only after a successful
						// number change. TimeCount is given the button so the countdown can act on
						// it.
						getcode.setClickable(false);
						tc = new TimeCount(60000, 1000,getcode);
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

	/**
	 * Must run after setContentView and setFeatureInt so the title views resolve. It assigns
	 * backBtn, which the shared listener compares by reference.
	 */
	public void titleInit(){  //title栏初始化
		logeView = (ImageView)findViewById(R.id.logoView);
		titleText = (TextView)findViewById(R.id.titletext);
		useText = (TextView)findViewById(R.id.usetext);
		backBtn = (RelativeLayout)findViewById(R.id.backBtn);
		useBtn = (RelativeLayout)findViewById(R.id.useBtn);
		
		backBtn.setOnClickListener(onClickListener);
		titleText.setVisibility(View.VISIBLE);
		backBtn.setVisibility(View.VISIBLE);
		
		titleText.setText("修改电话");
	}
}
