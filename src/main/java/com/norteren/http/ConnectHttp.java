/*
 * Sends POST requests through one shared async client and reports each result to a Handler as a
 * Message. The Message's what is the request's order code and its obj is a JSONObject. checkTip
 * shows a loading dialog before sending and checkNoTip does not; both fall back to netError when
 * there is no connection. netConnect adds device and token parameters and stores the token from
 * each reply. It then runs OperationFactory on a worker thread and forwards either a reduced
 * success/emsg object or the full response. downloadFile separately fetches a PNG or JPEG image
 * and saves it as a JPEG in app storage.
 */
package com.norteren.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norteren.custom.MyDialog;
import com.norteren.module.start.JKApplication;
import com.norteren.operation.OperationFactory;
import com.norteren.operation.OperationFilter;
import com.norteren.operation.OperationUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.Header;
import org.json.JSONObject;

public class ConnectHttp {

    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * flag is not used here and is passed unchanged to OperationFactory with the response.
     */
    public static void checkTip(final Context context,final Handler mHandler, RequestParams params,
            final String base_url, final int order,final String dialogContent,final int flag) {

        System.out.println(base_url + "     " + order);

        // When offline, no dialog is shown and no request is sent; the handler gets the netError
        // message immediately instead.
        if (JKApplication.isConnect()) {
            MyDialog.createLoadingDialog(context, dialogContent).show();
            netConnect(context,mHandler, params, base_url, order, flag);
        } else {
            netError(mHandler, order);
        }
    }

    public static void checkNoTip(final Context context, final Handler mHandler, RequestParams params,
            final String base_url, final int order,final int flag) {

        System.out.println(base_url + "     " + order);

        if (JKApplication.isConnect()) {
            netConnect(context,mHandler, params, base_url, order,flag);
        } else {
            netError(mHandler, order);
        }
    }

    /**
     * Sends the same shape of object that callers read from server replies: success false, code 1
     * and a message asking the user to check the network. A null handler means nothing is sent.
     */
    public static void netError(Handler mHandler, int order) {
        if (mHandler != null) {
            try {
                Message msg = new Message();
                msg.what = order;
                JSONObject json = new JSONObject();
                json.put("success", false);
                json.put("code", 1);
                json.put("emsg", "请检查网络是否正常");
                msg.obj = json;
                mHandler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void netConnect(final Context context,final Handler mHandler,
            RequestParams params, String base_url, final int order, final int flag) {
        // Mutates the caller's RequestParams, adding device_id, token and system to every request.
        params.put("device_id", OperationUtil.getDevice_id(context));
        params.put("token", OperationUtil.getToken(context));
        params.put("system", "android");

        // 参数中含有token，不输出
        System.out.println(JKApplication.URL + base_url);
        String URL = JKApplication.URL + base_url;
        client.post(URL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    final JSONObject response) {
                // 首先更换token值
                try {
                    System.out.println("返回数据：   " + response);
                    // getString throws if the reply has no token, which skips both the logout and
                    // the token update; the catch below keeps the handling thread running. When
                    // OperationFilter.checkNull rejects the token, the user is marked logged out
                    // and the phone is set to "none", but the token is still stored.
                    String token = response.getString("token");
                    if(!OperationFilter.checkNull(token)){
                        OperationUtil.setLogin(context, false);
                        OperationUtil.setUserTel(context, "none");
                    }
                    OperationUtil.setToken(context, token);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // Handling runs on a new thread with its own Looper, so code in OperationFactory
                // can create Handlers there. The looper is quit once handling is done, so Looper.loop()
                // runs what is already queued and the thread ends.
                new Thread() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        try {
                        	// For SUBMIT_DEVICE_INFO, success only records that the device was
                        	// uploaded and sends the handler nothing; a failure is reported like
                        	// any other order.
                        	if(order==ORDER.SUBMIT_DEVICE_INFO)
                        	{
                        		if(response.getBoolean("success"))
                    			{
                        			OperationUtil.setUploadDevice(context, true);
                    			}
                        		else
                        		{
                        			Message msg = new Message();
                                    msg.what = order;
                                    JSONObject json = new JSONObject();
                                    // If operationFactory returns true, the handler receives just
                                    // success and emsg; otherwise it gets the whole response. A
                                    // missing success or emsg key throws here, and then no message
                                    // is sent at all.
                                    if (OperationFactory.operationFactory(context,
                                            mHandler, order, response,flag)) {
                                        json.put("success",
                                                response.getBoolean("success"));
                                        json.put("emsg",
                                                response.getString("emsg"));
                                        msg.obj = json;
                                    } else {
                                        msg.obj = response;
                                    }
                                    // sendMessage queues the message on the handler's own looper,
                                    // so the receiver runs on that thread and not on this worker.
                                    mHandler.sendMessage(msg);
                        		}
                        	}
                        	else
                        	{
                        		Message msg = new Message();
                                msg.what = order;
                                JSONObject json = new JSONObject();
                                if (OperationFactory.operationFactory(context,
                                        mHandler, order, response,flag)) {
                                    json.put("success",
                                            response.getBoolean("success"));
                                    json.put("emsg",
                                            response.getString("emsg"));
                                    msg.obj = json;
                                } else {
                                    msg.obj = response;
                                }
                                mHandler.sendMessage(msg);
                        	}
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Looper.myLooper().quitSafely();
                        Looper.loop();
                    }
                }.start();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    Throwable throwable, JSONObject errorResponse) {
                // Unlike netError, this failure object has no code field, only success false and a
                // load-failed message.
                try {
                    Message msg = new Message();
                    msg.what = order;
                    JSONObject json = new JSONObject();
                    json.put("success", false);
                    json.put("emsg", "加载失败");
                    msg.obj = json;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, so it closes the dialog even for checkNoTip
                // requests that never opened one.
                MyDialog.closeDialog();
            }
        });
    }

    /**
     * Uses its own client rather than the shared one; replies whose content type is not PNG or
     * JPEG go to onFailure.
     */
    public static void downloadFile(final Context context,final String url) {

        AsyncHttpClient client = new AsyncHttpClient();
        String[] allowedContentTypes = new String[] { "image/png", "image/jpeg" };
        client.get(url, new BinaryHttpResponseHandler(allowedContentTypes) {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    byte[] binaryData) {
                // The file name comes from the stored IP url, not from the url argument. It keeps
                // the leading slash so it can be appended to the files directory. Example:
                // ".../img/logo.png" gives "/logo.png" and the path filesDir + "/logo.png". The
                // content is always written as JPEG at quality 100.
                String ipurl = OperationUtil.getIPUrl(context);
                String iname = ipurl.substring(ipurl.lastIndexOf("/"));
                String tempPath = context.getFilesDir() + iname;
                Bitmap bmp = BitmapFactory.decodeByteArray(binaryData, 0,
                        binaryData.length);
                File file = new File(tempPath);
                Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
                int quality = 100;
                OutputStream stream = null;
                try {
                    // Any existing file at the path is replaced with a new one.
                    if (file.exists())
                        file.delete();
                    file.createNewFile();
                    stream = new FileOutputStream(file);
                    bmp.compress(format, quality, stream);
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] binaryData, Throwable error) {
                System.out.println("error     " + error);
            }

            // Calls the default progress handling in the superclass.
            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // Percentage done: 512 of 2048 bytes gives 25.
                int count = (int) ((bytesWritten * 1.0 / totalSize) * 100);
            }

            @Override
            public void onRetry(int retryNo) {
                super.onRetry(retryNo);
            }

        });

    }
}
