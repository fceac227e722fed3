/*
 * Changes the account password without sending it as typed. The old and new passwords are each
 * prefixed with the stored phone number and hashed by OperationEncryption.generatePassword before
 * PackedUtil sends them. Both are first checked with OperationFilter.checkpassword, old before
 * new, and only the first failure is reported. The reply comes back on mHandler under
 * ORD_USER_CHANGE_PSW: success closes the screen with the server's message, and a failure just
 * shows it.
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
 * 修改密码
 *
 */

public class Activity_ChangePassword extends Activity{
	private Context context;                   //上下文
	private RelativeLayout backBtn;   			//点击返回
	private RelativeLayout useBtn;   			//使用说明

	private ImageView logeView;          	//返回后导航栏上的Logo
	private TextView titleText;   			//标题栏
	private TextView useText;    			//使用说明文字
	private Button savebtn;		     //保存按钮
	private EditText oldPassEdit;		     //旧密码
	private EditText newPassEdit;		     //新密码



	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Activity_ChangePassword");
		MobclickAgent.onResume(this);
	}
	@Override
    public void onPause() {
    	super.onPause();
        MobclickAgent.onPageEnd("Activity_ChangePassword");
   	   	MobclickAgent.onPause(this);
    }
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        View container=getLayoutInflater().inflate(R.layout.activity_changepassword, null);   
        ElasticTouchListener etl = new ElasticTouchListener();
        container.setOnTouchListener(etl);
        setContentView(container);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_jike);
        JKApplication.getInstance().addActivity(this);
        context = this;
        PushAgent.getInstance(this).onAppStart();
        
        oldPassEdit = (EditText)findViewById(R.id.olePassEdit);
        newPassEdit = (EditText)findViewById(R.id.newPassEdit);
        savebtn = (Button)findViewById(R.id.savebtn);

        savebtn.setOnClickListener(onClickListener);
		titleInit();
	}
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == savebtn) {
				String oldpass = oldPassEdit.getText().toString();
				String newpass = newPassEdit.getText().toString();
				if(OperationFilter.checkpassword(oldpass)){
					if(OperationFilter.checkpassword(newpass)){
						// For example, stored number T with old password a and new password b
						// gives hashes of Ta and Tb. The prefix is the locally stored number,
						// which Activity_ChangeMobile updates after a successful change, so these
						// hashes follow the current number.
						String mioldpass = OperationUtil.getUserTel(context)+oldpass;
						String minewpass = OperationUtil.getUserTel(context)+newpass;
						PackedUtil.ordUserChangePsw(context, mHandler, OperationEncryption.generatePassword(mioldpass),
								OperationEncryption.generatePassword(minewpass));
					}else
						OperationUtil.setToast(context,"新密码格式不正确");
				}else
					OperationUtil.setToast(context,"原密码格式不正确");
			}
			else if (v == backBtn) {
				finish();
			}
		}
	};
	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// On success nothing is stored locally; the screen closes and the server's message is
			// toasted.
			if(msg.what==ORDER.ORD_USER_CHANGE_PSW){
				try {
					JSONObject response = (JSONObject) msg.obj;
					boolean sucess = response.getBoolean("success");
					if(sucess){
						// finish only schedules the teardown, so the toast after it still runs
						// with this activity as context.
						finish();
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
	 * backBtn, which the click listener compares against.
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
		
		titleText.setText("修改密码");
	}
}
