/*
 * Validates user form input. Each check returns true when the value is acceptable; otherwise it
 * shows a toast through OperationUtil and returns false, except checkCode, which only shows the
 * toast. checkName and checkAddress first reject null or empty text through checkString and then
 * apply a length range, while the other checks use regular expressions.
 */
package com.norteren.operation;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @类功能 各种输入验证类
 */
public class InputValidation {

	/**
	 * @姓名 
	 * @作用 验证输入用户名是否正确
	 * @return 返回一个boolean值
	 */
	public static boolean checkName(Context context, String name){
		boolean result = true;
		
	    // Length counts Java chars, so "张三" has length 2 and passes.
	    if(checkString(context, name, "姓名不能为空") == true){
	        // 验证姓名长度
	        if (name.length() < 2 || name.length() > 6) {
	        		OperationUtil.setToast(context, "请输入正确姓名");
	            result = false;
	        }
	    } else {
	        result = false;
	    }
	    
	    return result;
	}
	
	/**
	 * @手机号码 
	 * @作用 验证输入手机号码是否正确
	 * @return 返回一个boolean值
	 */
	public static boolean checkMobile(Context context, String mobile){
		// Requires eleven digits starting with 1 and then 3, 4, 5, 7 or 8: "13812345678" passes
		// and "12812345678" fails. The input is trimmed first, so it must not be null.
		String regExp = "^[1][34578][0-9]{9}$";
		Pattern p = Pattern.compile(regExp);
		Matcher m = p.matcher(mobile.trim());
		if (!m.matches()) {
		    	OperationUtil.setToast(context, "请输入正确手机号码");
		    	return false;
		} else {
		    return true;
		}
	}
	
	/**
	 * @用户密码
	 * @作用  验证输入密码是否正确
	 * @return 返回一个boolean值
	 */
	public static boolean checkPassword(Context context, String password){
		//只允许字母数字，长度6-18
		String regular = "^[A-Za-z0-9]+$";
		// "abc123" passes, while "abc12" (too short) and "abc 123" (space) fail.
		if (match(regular, password) == false || (password.length() < 6) || (password.length() > 18)) {
			OperationUtil.setToast(context, "请输入正确密码");
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * @用户地址
	 * @作用  验证输入地址是否正确
	 * @return 返回一个boolean值
	 */
	public static boolean checkAddress(Context context, String address){
		boolean result = true;
		if (checkString(context, address, "地址不能为空") == true) {
	        // 验证地址长度
	        if (address.length() < 5 || address.length() > 50) {
	            OperationUtil.setToast(context, "请输入正确地址");
	            result = false;
	        }
	    } else {
	        result = false;
	    }
	    return result;		
	}
	
	/**
	 * @验证码   
	 * @作用 验证输入验证码格式，不正确时仅提示
	 * @return 始终返回true
	 */
	public static boolean checkCode(Context context, String code){
		String regular = "^[0-9]+$";
		// A failing code such as "12a4" or "123" only raises the toast, and callers cannot tell
		// from the return value.
		if (match(regular, code) == false || (code.length() < 4) || (code.length() > 6)) {
			OperationUtil.setToast(context, "请输入正确验证码");
		}
		return true;
	}
	// @方法 用于判断字符串是否合法
		public static boolean checkString(Context context, String str, String tip) {
			boolean result = true;
			// Whitespace-only text is not empty here, so "  " passes.
			if ((str == null || str.equals(""))) {
				OperationUtil.setToast(context, tip);
		        result = false;
			}
			return result;
		}
		//@方法 检测字符串是否符合正则表达式
	    private static boolean match(String regular, String str){
			// matches() requires the whole string to fit the pattern, not just a substring.
			Pattern pattern = Pattern.compile(regular);
			Matcher matcher = pattern.matcher(str);
			return matcher.matches();
		}
		
	}
