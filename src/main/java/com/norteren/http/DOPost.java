package com.norteren.http;

import android.content.Context;

import com.norteren.module.start.JKApplication;
import com.norteren.operation.OperationFilter;
import com.norteren.operation.OperationUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Synchronous form POSTs, for callers that already run on a worker thread.
 */
public class DOPost {

	private static final String FAIL = "{\"success\":false,\"emsg\":\"下单失败\"}";

	/**
	 * Posts a voice order to submitQTOrder with the same fields as PackedUtil.submitQTOrder, but
	 * with qturl set to the uploaded file's key and content left empty. Returns the reply text, or
	 * a failure reply with emsg "下单失败"; never null.
	 */
	public static String doPostSubmitQTOrder(Context context, String addressId, String address,
			String qturl, String voicelength) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("address_id", addressId);
		params.put("address", address);
		params.put("qturl", qturl);
		params.put("content", "");
		params.put("voicelength", voicelength);
		params.put("name", JKApplication.bean_DefaultAddress.getName());
		params.put("tel", JKApplication.bean_DefaultAddress.getTel());
		params.put("deliveryprice", OperationUtil.getDeliveryprice(context));
		// 与ConnectHttp相同，每个请求都带上设备号、token和系统
		params.put("device_id", OperationUtil.getDevice_id(context));
		params.put("token", OperationUtil.getToken(context));
		params.put("system", "android");
		try {
			String result = doPost(JKApplication.URL + "submitQTOrder", params);
			JSONObject response = new JSONObject(result);
			System.out.println("返回数据：   " + response);
			// The token is stored as ConnectHttp stores it: a blank token logs the user out
			// locally, and a reply without one keeps the stored token.
			try {
				String token = response.getString("token");
				if (!OperationFilter.checkNull(token)) {
					OperationUtil.setLogin(context, false);
					OperationUtil.setUserTel(context, "none");
				}
				OperationUtil.setToken(context, token);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return FAIL;
		}
	}

	private static String doPost(String url, Map<String, String> params) throws Exception {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getValue() == null)
				continue;
			if (body.length() > 0)
				body.append('&');
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		byte[] data = body.toString().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new Exception("HTTP " + conn.getResponseCode());
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
