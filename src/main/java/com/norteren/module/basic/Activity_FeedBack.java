/*
 * Feedback screen: it sets up a custom-title layout and, on submit, sends the content and contact
 * text through PackedUtil.addAdviceInfo, whose reply arrives later as a Message on mHandler. The
 * handler reads the JSON reply's success flag, shows its emsg text in either case, and closes the
 * screen only on success. The submit button and the title's back button share one click listener
 * that tells them apart by view identity.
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
import com.norteren.http.ORDER;
import com.norteren.module.start.JKApplication;
import com.norteren.operation.OperationFilter;
import com.norteren.operation.OperationScale;
import com.norteren.operation.OperationUtil;
import com.norteren.packed.PackedUtil;
import com.renrodex.client.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class Activity_FeedBack extends Activity {
	private RelativeLayout backBtn,useBtn;
	private TextView titleText, useText;
	private ImageView logeView,image;
	private Context context;
	private Button submitBtn;
	private EditText contentEdit,contactEdit;
	
	public void onResume() {
		super.onResume();
		// Umeng analytics page tracking; the onPageEnd and onPause calls in onPause close the same
		// page name opened here.
		MobclickAgent.onPageStart("Activity_FeedBack");
		MobclickAgent.onResume(this);
	};
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Activity_FeedBack");
		MobclickAgent.onPause(this);
	}
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title must be requested before setContentView, and setFeatureInt can only apply
		// the title layout after it, so these three steps keep this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.activity_feedback, null);
		layout.setOnTouchListener(new ElasticTouchListener()); 
		setContentView(layout);
		getWindow()
		.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_jike);
		JKApplication.getInstance().addActivity(this);
		context = this;
		//友盟推送
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		titleInit();
		
		image = (ImageView) findViewById(R.id.image);
		OperationScale
		.setWidthImage(
				this,
				image,
				"720",
				"208",
				2);
		
		contentEdit = (EditText) findViewById(R.id.contentEdit);
		contactEdit = (EditText) findViewById(R.id.contactEdit);
		submitBtn = (Button) findViewById(R.id.submitBtn);
		// onClickListener is a field initialised when the activity is constructed, so it is
		// already non-null when onCreate wires it here and in titleInit.
		submitBtn.setOnClickListener(onClickListener);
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
		titleText.setText("意见反馈");
	}
	OnClickListener onClickListener = new OnClickListener() {
		public void onClick(View v) {
			if (v == submitBtn) {//提交
				String content = contentEdit.getText().toString();
				String contact = contactEdit.getText().toString();
				// The request goes out only when checkNull accepts the content; otherwise a toast
				// asks for input. The contact field is sent as typed, even if empty.
				if (OperationFilter.checkNull(content)) {//已输入反馈信息
					PackedUtil.addAdviceInfo(context, mHandler, content, contact);
				}else {
					OperationUtil.setToast(context, "亲，请输入您要反馈的内容！");
				}
			}else if (v == backBtn) {
				finish();
			}
		}
	};
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Other message codes fall through untouched to the base handler. A missing success or
			// emsg key, or an obj that is not a JSONObject, throws and is only logged, leaving the
			// screen open with no toast.
			if (msg.what == ORDER.ADD_ADVICE_INFO) {//添加用户意见、反馈
				try {
					JSONObject response = (JSONObject) msg.obj;
					Boolean isTrue = response.getBoolean("success");
					if (isTrue) {
						OperationUtil.setToast(context, response.getString("emsg"));
						finish();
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
