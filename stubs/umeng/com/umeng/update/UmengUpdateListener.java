// Stand-in for the umeng update SDK (not served): the listener the app hands to UmengUpdateAgent.
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
