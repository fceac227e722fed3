/*
 * Builds the account tab: a header that switches between a login button and the user's nickname,
 * plus rows that open user info, orders, addresses, about and feedback screens. onCreateView finds
 * the views and attaches one shared click listener. onResume refreshes the new-version badge from
 * the flag written by Tab_Home's update check and picks the header from login state and token, so
 * changes made on other screens show on return.
 */
package com.norteren.module.start;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norteren.custom.ElasticScrollView;
import com.norteren.module.basic.Activity_About;
import com.norteren.module.basic.Activity_FeedBack;
import com.norteren.module.basic.Activity_UserInfo;
import com.norteren.module.basic.FragmentActivity_OrderList;
import com.norteren.module.order.Activity_AddressList;
import com.norteren.operation.OperationFilter;
import com.norteren.operation.OperationScale;
import com.norteren.operation.OperationUtil;
import com.renrodex.client.R;
import com.umeng.analytics.MobclickAgent;

public class Tab_My extends Fragment {
	/**
	 * These three fields are static, so they refer to the views of the most recently created
	 * instance.
	 */
	public static ImageView loginBtn;
	private Context context;
	public static RelativeLayout userInfo_layout, loginLinear;
	private TextView nickname;
	private ImageView head_bg, ishasnewversion;
	private RelativeLayout user_layout, order_layout, address_layout, about_layout, feedback_layout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tab_my, null);
		context = getActivity();
		userInfo_layout = (RelativeLayout) view.findViewById(R.id.userinfo);
		loginLinear = (RelativeLayout) view.findViewById(R.id.userlogin);
		loginBtn = (ImageView) view.findViewById(R.id.loginbtn);
		nickname = (TextView) view.findViewById(R.id.name);
		head_bg = (ImageView) view.findViewById(R.id.image);
		OperationScale.setWidthImage(getActivity(), head_bg, "720", "440", 1);
		ishasnewversion = (ImageView) view.findViewById(R.id.ishasnewversion);
		loginBtn.setOnClickListener(onClickListener);
		user_layout = (RelativeLayout) view.findViewById(R.id.user_layout);
		order_layout = (RelativeLayout) view.findViewById(R.id.order_layout);
		address_layout = (RelativeLayout) view.findViewById(R.id.address_layout);
		about_layout = (RelativeLayout) view.findViewById(R.id.about_layout);
		feedback_layout = (RelativeLayout) view.findViewById(R.id.feedback_layout);
		user_layout.setOnClickListener(onClickListener);
		order_layout.setOnClickListener(onClickListener);
		address_layout.setOnClickListener(onClickListener);
		about_layout.setOnClickListener(onClickListener);
		feedback_layout.setOnClickListener(onClickListener);
		ElasticScrollView scrollView = (ElasticScrollView) view
				.findViewById(R.id.scrollview);
		// Over-scroll mode exists only from API level 9, so older devices skip the call.
		if (Integer.parseInt(Build.VERSION.SDK) >= 9) {
			scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Login, about and feedback open their screens without checks; the user info, order
			// and address rows first test OperationUtil.getLogin and show the login toast when it
			// is false.
			if (v == loginBtn) {
				Intent intent = new Intent(context, Activity_Login.class);
				startActivity(intent);
			} else if (v == user_layout) {
				if (OperationUtil.getLogin(context)) {
					Intent intent = new Intent(context, Activity_UserInfo.class);
					startActivity(intent);
				} else {
					OperationUtil.setLoginToast(context);
				}

			} else if (v == order_layout) {
				if (OperationUtil.getLogin(context)) {
					Intent intent = new Intent(context, FragmentActivity_OrderList.class);
					startActivity(intent);
				} else {
					OperationUtil.setLoginToast(context);
				}
			} else if (v == address_layout) {
				if (OperationUtil.getLogin(context)) {
					Intent intent = new Intent(context, Activity_AddressList.class);
					Bundle bundle = new Bundle();
					bundle.putInt("tag", 0);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					OperationUtil.setLoginToast(context);
				}
			} else if (v == about_layout) {
				Intent intent = new Intent(context, Activity_About.class);
				startActivity(intent);
			} else if (v == feedback_layout) {
				Intent intent = new Intent(context, Activity_FeedBack.class);
				startActivity(intent);
			}
		}
	};

	/**
	 * The badge shows only while the stored new-version flag is true. The user block shows only
	 * when the user is logged in and OperationFilter.checkNull accepts the stored token; otherwise
	 * the login block shows.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (OperationUtil.getISNewVersion(context)) {
			ishasnewversion.setVisibility(View.VISIBLE);
		} else {
			ishasnewversion.setVisibility(View.GONE);
		}
		if (OperationUtil.getLogin(context) && OperationFilter.checkNull(OperationUtil.getToken(context))) {
			userInfo_layout.setVisibility(View.VISIBLE);
			loginLinear.setVisibility(View.GONE);
			nickname.setText(OperationUtil.getNickName(context));
		} else {
			userInfo_layout.setVisibility(View.GONE);
			loginLinear.setVisibility(View.VISIBLE);
		}
		FragmentActivity_Main.setTitle();
		MobclickAgent.onPageStart("Tab_My"); // 统计页面
	}

	/**
	 * Pairs with onPageStart in onResume, so the analytics page timing covers only the time this
	 * tab is shown.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Tab_My");
	}
}
