/*
 * A class with one instance method, i, taking a Context and running no statements.
 */
package com.norteren.operation;

import android.content.Context;

/**
 * 键盘显示控制类
 */
public class OperationKeyboard {

	public void i(Context context){
	}
	
}
