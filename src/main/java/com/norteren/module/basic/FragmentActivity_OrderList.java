/*
 * Hosts the "my orders" screen with two tabs, Tab_OrderOne and Tab_OrderTwo, switched by a radio
 * group through FragmentTabAdapter. onCreate sets up the custom title bar, then builds the
 * fragment list and the adapter. tabAdapter, useText, useBtn and the tab radio buttons are static,
 * so they hold the views of the most recently created instance. backTab therefore works only after
 * onCreate has run.
 */
package com.norteren.module.basic;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norteren.module.start.FragmentTabAdapter;
import com.norteren.module.start.JKApplication;
import com.renrodex.client.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

public class FragmentActivity_OrderList extends FragmentActivity{
	
	private Context context;

	// 标题栏定义内容
	private ImageView logeView;
	private TextView titleText;
	public static TextView useText;
	private RelativeLayout backBtn;
	public static RelativeLayout useBtn;
	
	public static FragmentTabAdapter tabAdapter;
	private static RadioGroup rgs;
	private static RadioButton tab_rb_a;
	private static RadioButton tab_rb_b;
	
	/**
	 * Fragment order matches the radio buttons: index 0 is Tab_OrderOne and index 1 is
	 * Tab_OrderTwo.
	 */
	public  List<Fragment> fragments=new ArrayList<>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 自定义标题栏
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_orderlist);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_jike);
		JKApplication.getInstance().addActivity(this);

		context = this;
		// 推送
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		
		titleInit();
		
		//片段
		fragments.add(new Tab_OrderOne());
        fragments.add(new Tab_OrderTwo());
        rgs = (RadioGroup)findViewById(R.id.tabs_rg2);
        tab_rb_a = (RadioButton)findViewById(R.id.tab_rb_a2);
        tab_rb_b = (RadioButton)findViewById(R.id.tab_rb_b2);
        // Created last because it needs both the fragment list and the radio group that drives the
        // switching.
        tabAdapter = new FragmentTabAdapter(this, fragments, R.id.tab_content2, rgs);
        tabAdapter.setOnRgsExtraCheckedChangedListener(onRgsExtraCheckedChangedListener);
	}
	
	public void titleInit() {
		logeView = (ImageView) findViewById(R.id.logoView);
		titleText = (TextView) findViewById(R.id.titletext);
		useText = (TextView) findViewById(R.id.usetext);
		backBtn = (RelativeLayout) findViewById(R.id.backBtn);
		useBtn = (RelativeLayout) findViewById(R.id.useBtn);
		
		backBtn.setOnClickListener(onClickListener);
		
		titleText.setText("我的订单");
		backBtn.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
	}
	
	// OnClickListener
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == backBtn) {
					FragmentActivity_OrderList.this.finish();
				} 
			}
		};
	
	FragmentTabAdapter.OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener = new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
        @Override
        public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {
            // Only logs the checked id and tab index; the tab change itself is done by the
            // adapter.
            System.out.println("checkedId   "+checkedId+"     index   "+index);
        }
    };
    
    /**
     * Switches tabs by checking a radio button: 0 selects the first tab, 1 the second, and any
     * other value does nothing.
     */
    public static void backTab(int i){
    	if (i == 0) {
			tab_rb_a.setChecked(true);
		}else if(i == 1){
			tab_rb_b.setChecked(true);
		}
    }

    @Override
	public void onResume() {
		super.onResume();
		// Only session time is reported here; unlike the other pages, no page name is started or
		// ended.
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
