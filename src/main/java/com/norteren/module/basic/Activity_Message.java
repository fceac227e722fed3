/*
 * Shows one web page in an embedded WebView under the app's custom title bar. onCreate picks the
 * address (the "webaddr" extra, or the default in webaddr when the activity starts with no
 * extras), sets up the title bar through titleInit, then loads the page. The WebView's callbacks
 * keep links inside this screen, drive the progress bar and put the page's own title into the
 * title bar.
 */
package com.norteren.module.basic;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norteren.module.start.JKApplication;
import com.renrodex.client.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * 网页显示：extra "webaddr" 为网址；不带 extra 启动时（注册页的协议链接）显示使用条款
 */
public class Activity_Message extends Activity {

	private Context context;
	private RelativeLayout backBtn;
	private TextView titleText;
	private WebView webView;
	private ProgressBar pb;
	/**
	 * Used only when the intent carries no extras at all; if any extras are present, their
	 * "webaddr" value replaces it.
	 */
	private String webaddr = "http://www.appvendor.example/protocol/index.htm";

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Activity_Message");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Activity_Message");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, and the title layout
		// can only be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_message);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_jike);
		JKApplication.getInstance().addActivity(this);
		context = this;
		PushAgent.getInstance(context).onAppStart();
		titleInit();

		Bundle bl = getIntent().getExtras();
		if (bl != null) {
			webaddr = bl.getString("webaddr");
		}
		pb = (ProgressBar) findViewById(R.id.pb);
		webView = (WebView) findViewById(R.id.WebView01);
		webView.getSettings().setJavaScriptEnabled(true);
		// 链接在本页内打开
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps every navigation in this WebView
				// rather than handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				pb.setProgress(newProgress);
				// The bar is shown again whenever progress is below 100, so each new link gets its
				// own progress display.
				if (newProgress == 100) {
					pb.setVisibility(View.GONE);
				} else {
					pb.setVisibility(View.VISIBLE);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				titleText.setText(title);
				super.onReceivedTitle(view, title);
			}
		});
		webView.loadUrl(webaddr);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the back area is registered with this listener, in titleInit.
			if (v == backBtn) {
				finish();
			}
		}
	};

	public void titleInit() {
		titleText = (TextView) findViewById(R.id.titletext);
		backBtn = (RelativeLayout) findViewById(R.id.backBtn);
		titleText.setVisibility(View.VISIBLE);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(onClickListener);
		// 网页标题到达后替换
		titleText.setText("详情");
	}
}
