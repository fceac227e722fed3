/*
 * Writes the device's connectivity into JKApplication through setConnect. checkState runs once at
 * creation and again from the receiver for each connectivity broadcast, until onDestroy
 * unregisters it.
 */
package com.norteren.network;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.norteren.module.start.JKApplication;

/**
 * Keeps JKApplication's connection flag current: set once in onCreate, then again on every
 * connectivity change until the service is stopped.
 */
public class NetworkStateService extends Service {

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				checkState();
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		checkState();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs the registration in onCreate; Android reports a receiver left registered by a
		// destroyed service as leaked.
		unregisterReceiver(mReceiver);
	}

	// 判断网络是否连接
	private void checkState() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null, and a network that is still connecting is not
		// connected; both cases set the flag to false.
		JKApplication.setConnect(info != null && info.isConnected());
	}
}
