// Stand-in for the umeng push SDK (not served): no device is registered, so the id is empty.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {
	public static String getRegistrationId(Context context) {
		return "";
	}
}
