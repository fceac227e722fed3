/*
 * Shows the account management page: a header image and three rows that open the nickname, mobile
 * number and password change screens. onCreate builds the content from an inflated layout, adds
 * the custom title bar with a back button and wires every tappable view to one click listener.
 * onResume and onPause report page views and session time to the analytics agent.
 */
package com.norteren.module.basic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norteren.custom.ElasticTouchListener;
import com.norteren.module.start.JKApplication;
import com.norteren.operation.OperationScale;
import com.renrodex.client.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class Activity_UserInfo extends Activity {

	private Context context;

	// 标题栏定义内容
	private ImageView logeView;
	private TextView titleText;
	private TextView useText;
	private RelativeLayout backBtn;
	private RelativeLayout useBtn;
	
	private RelativeLayout nickname_layout;
	private RelativeLayout password_layout;
	private RelativeLayout tel_layout;
	private ImageView image;

	@Override
	public void onResume() {
		super.onResume();
		// Each page start and resume is paired with a page end and pause in onPause, so the
		// analytics agent can time this page.
		MobclickAgent.onPageStart("Activity_UserInfo"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Activity_UserInfo");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 自定义标题栏
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and setFeatureInt only
		// works after it.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		LayoutInflater inflater = getLayoutInflater();
		// The layout is inflated by hand so the ElasticTouchListener can be attached to its root
		// before it becomes the content view.
		View view = inflater.inflate(R.layout.activity_userinfo, null);
		view.setOnTouchListener(new ElasticTouchListener());
		setContentView(view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_jike);
		JKApplication.getInstance().addActivity(this);

		context = this;
		// 推送
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		
		nickname_layout = (RelativeLayout) findViewById(R.id.nickname_layout);
		password_layout = (RelativeLayout) findViewById(R.id.password_layout);
		tel_layout = (RelativeLayout) findViewById(R.id.tel_layout);
		
		image = (ImageView) findViewById(R.id.image);
		OperationScale.setWidthImage(Activity_UserInfo.this, image, "720",  "440",2);
		
		nickname_layout.setOnClickListener(onClickListener);
		password_layout.setOnClickListener(onClickListener);
		tel_layout.setOnClickListener(onClickListener);

		titleInit();
	}
	
	public void titleInit() {
		// 初始化标题栏
		logeView = (ImageView) findViewById(R.id.logoView);
		titleText = (TextView) findViewById(R.id.titletext);
		useText = (TextView) findViewById(R.id.usetext);
		backBtn = (RelativeLayout) findViewById(R.id.backBtn);
		useBtn = (RelativeLayout) findViewById(R.id.useBtn);
		
		// 添加监听器
		backBtn.setOnClickListener(onClickListener);

		titleText.setVisibility(View.VISIBLE);
		backBtn.setVisibility(View.VISIBLE);
		titleText.setText("账号管理");
	}

	// OnClickListener
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// One listener serves all three rows and the back button, told apart by view identity;
			// each row starts its own change screen and leaves this page on the back stack.
			if (arg0 == nickname_layout) {
				Intent intent = new Intent(context, Activity_ChangeNickName.class);
				startActivity(intent);
			}else if(arg0 == tel_layout){
				Intent intent = new Intent(context, Activity_ChangeMobile.class);
				startActivity(intent);
			}else if(arg0 == password_layout){
				Intent intent = new Intent(context, Activity_ChangePassword.class);
				startActivity(intent);
			}else if (arg0 == backBtn) {
				Activity_UserInfo.this.finish();
			}
		}
	};
}
