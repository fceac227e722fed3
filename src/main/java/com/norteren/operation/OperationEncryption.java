package com.norteren.operation;

import java.security.MessageDigest;

/**
 * @类功能 密码加密
 */
public class OperationEncryption {

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes of str. Callers pass the phone number followed by the
	 * password, so the same password gives a different hash for each number.
	 */
	public static String generatePassword(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are always present, so this is not reached.
			throw new RuntimeException(e);
		}
	}
}
