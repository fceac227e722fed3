package com.norteren.database.util;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.norteren.database.DatabaseHelper;

/**
 * Wraps OpenHelperManager for one use: getHelper acquires the shared helper once per instance,
 * and releaseHelper gives it back only if it was acquired.
 */
public class DataBaseUtil {

	private Context context;
	private DatabaseHelper helper = null;

	public DataBaseUtil(Context context) {
		this.context = context;
	}

	public DatabaseHelper getHelper() {
		if (helper == null) {
			helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		}
		return helper;
	}

	public void releaseHelper() {
		if (helper != null) {
			OpenHelperManager.releaseHelper();
			helper = null;
		}
	}
}
