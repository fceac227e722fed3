/*
 * Decides at launch whether to show the splash screen or the feature intro. It compares the stored
 * install time with the APK file's last-modified time. If they match, a splash image is shown and
 * the main screen opens after 3000 ms. If they differ, the new time is stored, the new-version
 * flag is cleared and FunctionScroller opens at once. Push messaging and analytics are also
 * started here.
 */
package com.norteren.module.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.norteren.operation.OperationUtil;
import com.renrodex.client.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;

public class Activity_Splash extends Activity {
	private String installtime;
	private Context context = null;
	private ImageView image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		JKApplication.getInstance().addActivity(this);
		PushAgent mPushAgent = PushAgent.getInstance(context);
		mPushAgent.enable();
		PushAgent.getInstance(context).onAppStart();

		// Automatic activity tracking is turned off, so the onPageStart/onPageEnd calls in
		// onResume and onPause report this page.
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(context);
		MobclickAgent.setDebugMode(false);
		installtime = OperationUtil.getInstalltime(context);
		// A new APK modification time takes the else branch once. Since the new value is then
		// stored, later launches show the splash.
		if (installtime.equals(getLastInstallTime())) {
			// 安装未变：显示启动图，稍后进入主界面
			setContentView(R.layout.activity_splash);
			init();
			// Runs on the main thread after 3000 ms.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					// 启动图期间按了返回键：不再进入主界面
					if (isFinishing()) {
						return;
					}
					startActivity(new Intent(context,
							FragmentActivity_Main.class));
					finish();
				}
			}, 3000);
		} else {
			// The value is stored before leaving so the next launch matches.
			OperationUtil.setInstalltime(context, getLastInstallTime());
			OperationUtil.setISNewVersion(context, false);
			startActivity(new Intent(context, FunctionScroller.class));
			finish();
		}
	}

	public void init() {
		// The image path is the URL's last segment placed under the files directory. For example,
		// ".../img/a.png" keeps "/a.png", giving filesDir + "/a.png". If getIPUrl throws, tempPath
		// stays null.
		String tempPath = null;
		try {
			String ipurl = OperationUtil.getIPUrl(context);
			String iname = ipurl.substring(ipurl.lastIndexOf("/"));
			tempPath = context.getFilesDir() + iname;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		image = (ImageView) findViewById(R.id.image);
		// The saved file is used only when checkData is true and the file exists; in every other
		// case the bundled splash drawable is set as the background.
		if (OperationUtil.checkData(context)) {
			File file = new File(tempPath);
			if (file.exists()) {
				Bitmap bmpFactoryPic = BitmapFactory.decodeFile(tempPath);
				image.setImageBitmap(bmpFactoryPic);
			} else {
				image.setBackgroundResource(R.drawable.splash);
			}
		} else {
			image.setBackgroundResource(R.drawable.splash);
		}
	}

	/**
	 * Returns the APK's last-modified time in milliseconds as a string, or "" if the fixed package
	 * name cannot be found.
	 */
	private String getLastInstallTime() {
		String Ts = "";
		File f;
		try {

			PackageInfo pi = getPackageManager().getPackageInfo(
					"com.renrodex.client", 0);
			ApplicationInfo ai = pi.applicationInfo;
			f = new File(ai.sourceDir);

			Long t = f.lastModified();
			Ts = t + "";

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return Ts;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Activity_Splash");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Activity_Splash");
		MobclickAgent.onPause(this);
	}
}
