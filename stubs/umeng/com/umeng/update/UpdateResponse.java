// Stand-in for the umeng update SDK (not served): the answer of an update check.
package com.umeng.update;

public class UpdateResponse {
	public boolean hasUpdate;
}
