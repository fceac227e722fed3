package com.norteren.operation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用于过滤信息
 */
public class OperationFilter {
	/**
	 * 非空检测
	 * @param str 数据
	 * @return 含有数据为true,否则为fase
	 */
	public static boolean checkNull(String str){
		// A null input throws inside the try and is reported as false. Whitespace-only input also
		// counts as empty.
		try{
			if(str.trim().length()<1){
				return false;
			}
			return true;
		}catch(Exception e){
			return false;
		}
	}

    /**
     * 手机格式检测
     * @param mobiles 手机号
     * @return 符合格式返回true,不符合返回false
     */
    public static boolean checkmobile(String mobiles) {
    	// Null throws here. The trimmed input must be 11 characters starting with 1.
    	mobiles=mobiles.trim();
		Pattern pattern = Pattern.compile("^[1][34578][0-9]{9}$");
		Matcher matcher = pattern.matcher(mobiles);
		return matcher.matches();
	}
    
    /**
     * 验证码检测
     * @param code 验证码数字
     * @return 符合格式返回true,不符合返回false
     */
	public static boolean checkcode(String code){
		// Digits only, at least one. An empty string fails.
		String format = "^[0-9]+$";
		return match(format,code);
	}
	
    /**
     * 密码检测
     * @param password 密码
     * @return 符合格式返回true,不符合返回false
     */
    public static boolean checkpassword(String password){
    	String format = "^[A-Za-z0-9]+$"; 
    	// Length must be 6 to 18 inclusive, checked before the letters-and-digits pattern.
    	if(password.length()<6||password.length()>18){
    		return false;
    	}
    	
    	return match(format,password);
    }
    
    
    /**
     * 模式验证函数
     * @param regex 模式
     * @param str 传入参数
     */
    private static boolean match(String regex, String str) {
    	Pattern pattern = Pattern.compile(regex);
    	Matcher matcher = pattern.matcher(str);
    	return matcher.matches();
	}
}
