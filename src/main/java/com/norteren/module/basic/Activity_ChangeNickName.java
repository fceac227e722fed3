/*
 * Sends a new nickname to the server and, on a success reply, saves it locally and closes the
 * screen. The only input check is OperationFilter.checkNull on the new nickname. The reply arrives
 * on mHandler under ORDER.UPDATE_NICK_NAME. A failure reply or an unreadable one leaves the screen
 * open.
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
import com.norteren.operation.OperationFilter;
import com.norteren.operation.OperationUtil;
import com.norteren.packed.PackedUtil;
import com.renrodex.client.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.json.JSONObject;

/***
 *
 * 修改昵称
 *
 */

public class Activity_ChangeNickName extends Activity{
	private Context context;                   //上下文
	private RelativeLayout backBtn;   			//点击返回
	private RelativeLayout useBtn;   			//使用说明

	private ImageView logeView;          	//返回后导航栏上的Logo
	private TextView titleText;   			//标题栏
	private TextView useText;    			//使用说明文字
	private Button savebtn;		     //保存按钮
	private EditText nicknameEdit;		     //输入新昵称
	private EditText nameEdit;		     //当前昵称


	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Activity_ChangeNickName");
		MobclickAgent.onResume(this);
	}
	@Override
    public void onPause() {
    	super.onPause();
        MobclickAgent.onPageEnd("Activity_ChangeNickName");
   	   	MobclickAgent.onPause(this);
    }
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        View container=getLayoutInflater().inflate(R.layout.activity_changenickname, null);  
        ElasticTouchListener etl = new ElasticTouchListener();
        container.setOnTouchListener(etl);  
        setContentView(container);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_jike);
        JKApplication.getInstance().addActivity(this);
        context = this;
        PushAgent.getInstance(this).onAppStart();
        
        nicknameEdit = (EditText)findViewById(R.id.nicknameEdit);
        nameEdit = (EditText)findViewById(R.id.nameEdit);
        // The current nickname is filled in only when logged in.
        if(OperationUtil.getLogin(context)){
    		nameEdit.setText(OperationUtil.getNickName(context));
    	}
        savebtn = (Button)findViewById(R.id.savebtn);
        savebtn.setOnClickListener(onClickListener);
		titleInit();
	}
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == savebtn) {
				String nickname = nicknameEdit.getText().toString();
				// When the check fails, no request is sent and only a prompt toast appears.
				if(OperationFilter.checkNull(nickname)){
					PackedUtil.updateNickName(context, mHandler, nickname);
				}else
					OperationUtil.setToast(context,"请输入昵称");
			}
			else if (v == backBtn) {
				finish();
			}
		}
	};
	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==ORDER.UPDATE_NICK_NAME){
				try {
					JSONObject response = (JSONObject) msg.obj;
					boolean sucess = response.getBoolean("success");
					if(sucess){
						// The saved nickname is read from the edit field when the reply arrives,
						// not from the value that was sent. It matches the request only if the
						// field was not edited in between.
						OperationUtil.setNickName(context, nicknameEdit.getText().toString());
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
	 * backBtn, which the shared click listener compares by reference.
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
		
		titleText.setText("修改昵称");
	}
}
