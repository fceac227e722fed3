/*
 * Routes a server response by order code: only ORDER.QUERY_AREA is handled, by passing the JSON to
 * OperationAccount.downloadArea; every other code returns false.
 */
package com.norteren.operation;

import android.content.Context;
import android.os.Handler;

import com.norteren.http.ORDER;

import org.json.JSONObject;

public class OperationFactory {
	public static boolean operationFactory(Context context, Handler mHandler, int Order, JSONObject jsonobject, int flagkey){
		if(Order==ORDER.QUERY_AREA){    //下载配送区域
			if(OperationAccount.downloadArea(context, jsonobject)){
				return true;
			}else{
				return false;
			}
		}
		return false;
	}

}
