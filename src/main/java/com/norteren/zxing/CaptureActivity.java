/*
 * Scans barcodes from the camera preview and shows the matching product. Each preview frame is
 * decoded with zxing on its own background thread, and a newly read code is sent through
 * PackedUtil.entryBarCode. The reply, which arrives on mHandler, fills bean_GoodsDetails and shows
 * the product's name and price in the bottom panel. The scanning and decoding flags keep one frame
 * decoding at a time and pause decoding while a lookup is pending. The camera is opened in
 * onResume and released in onPause, and the preview starts only once both the camera and the
 * surface exist, whichever comes second.
 */
package com.norteren.zxing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.norteren.cache.bean.Bean_GoodsDetails;
import com.norteren.http.ORDER;
import com.norteren.module.start.FragmentActivity_Main;
import com.norteren.module.start.JKApplication;
import com.norteren.operation.ADDGoodsToShoppingCart;
import com.norteren.operation.OperationUtil;
import com.norteren.packed.PackedUtil;
import com.renrodex.client.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.json.JSONObject;

/**
 * 扫码购物：相机预览的帧用 zxing 在后台线程解码，解出条码后查询商品（scanBarCode，21），在底部显示商品名称和价格，
 * 可加入购物车或去购物车。查询失败提示后继续扫描
 */
public class CaptureActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {

	private Context context;
	private Camera camera;
	private SurfaceHolder surfaceHolder;
	private boolean hasSurface = false;
	/**
	 * decode uses this frame size, read in onResume, to cut the luminance plane out of each frame.
	 */
	private int previewWidth, previewHeight;
	/**
	 * One reader is used by every decode thread; decoding stays true until the posted result runs,
	 * so only one thread uses the reader at a time.
	 */
	private MultiFormatReader multiFormatReader = new MultiFormatReader();
	/** 正在等待查询结果时不再解码 */
	private boolean scanning = true;
	/** 后台线程正在解码一帧 */
	private boolean decoding = false;
	/** 最后一次查询的条码，相机仍对着它时不重复查询 */
	private String lastCode;
	/**
	 * onPause clears this flag and resets the button text when it releases the camera.
	 */
	private boolean lightOn = false;

	private Button backbtn, lightbtn, shopbtn, goshopcart;
	private RelativeLayout goodsRel;
	private TextView name, price;

	private Bean_GoodsDetails bean_GoodsDetails = new Bean_GoodsDetails();

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 21: 条码对应的商品
			if (msg.what == ORDER.GET_PRODUCT_BY_ID) {
				try {
					JSONObject response = (JSONObject) msg.obj;
					if (response.getBoolean("success")) {
						// Only the first entry of the data array is shown; an empty array throws
						// here, and the catch below only logs it.
						JSONObject json = response.getJSONArray("data").getJSONObject(0);
						// The id arrives as a string; a non-numeric id also ends in the catch.
						int id = Integer.parseInt(json.getString("id"));
						bean_GoodsDetails.setId(id);
						bean_GoodsDetails.setProduct_description(json.getString("product_description"));
						bean_GoodsDetails.setProduct_img(json.getString("product_img"));
						bean_GoodsDetails.setProduct_name(json.getString("product_name"));
						bean_GoodsDetails.setProduct_price(json.getString("product_price"));
						bean_GoodsDetails.setProduct_info(json.getString("feature"));
						bean_GoodsDetails.setHas(json.getInt("ishas"));
						bean_GoodsDetails.setPromotionprice(json.getString("promotionprice"));

						name.setText(bean_GoodsDetails.getProduct_name());
						price.setText("¥ " + OperationUtil.getPrice(bean_GoodsDetails.getProduct_price()));
						goodsRel.setVisibility(View.VISIBLE);
					} else {
						OperationUtil.setToast(context, response.getString("emsg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This is reached on success, on a server error and after any exception, so
				// decoding resumes in every case, while lastCode still blocks the same code.
				scanning = true;
			}
			super.handleMessage(msg);
		}
	};

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == backbtn) {
				finish();
			} else if (v == lightbtn) {
				// The torch toggles only while a camera is held; after a failed open, the button
				// does nothing.
				if (camera != null) {
					lightOn = !lightOn;
					Camera.Parameters parameters = camera.getParameters();
					parameters.setFlashMode(lightOn ? Camera.Parameters.FLASH_MODE_TORCH
							: Camera.Parameters.FLASH_MODE_OFF);
					camera.setParameters(parameters);
					lightbtn.setText(lightOn ? "关灯" : "开灯");
				}
			} else if (v == shopbtn) {
				ADDGoodsToShoppingCart.addGoodsDetails(context, "1", bean_GoodsDetails, "scan");
			} else if (v == goshopcart) {
				Intent intent = new Intent(context, FragmentActivity_Main.class);
				// CLEAR_TOP together with SINGLE_TOP returns to an existing main screen and drops
				// the activities above it, rather than stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				Bundle bl = new Bundle();
				bl.putInt("i", 1);
				intent.putExtras(bl);
				startActivity(intent);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		JKApplication.getInstance().addActivity(this);
		context = this;
		PushAgent.getInstance(context).onAppStart();

		backbtn = (Button) findViewById(R.id.backbtn);
		lightbtn = (Button) findViewById(R.id.lightbtn);
		shopbtn = (Button) findViewById(R.id.shopbtn);
		goshopcart = (Button) findViewById(R.id.goshopcart);
		goodsRel = (RelativeLayout) findViewById(R.id.goodsRel);
		name = (TextView) findViewById(R.id.name);
		price = (TextView) findViewById(R.id.price);
		backbtn.setOnClickListener(onClickListener);
		lightbtn.setOnClickListener(onClickListener);
		shopbtn.setOnClickListener(onClickListener);
		goshopcart.setOnClickListener(onClickListener);

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		surfaceHolder = surfaceView.getHolder();
		// The surface callbacks only track hasSurface; the preview starts in surfaceCreated or in
		// onResume, whichever finds the other one ready.
		surfaceHolder.addCallback(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CaptureActivity");
		MobclickAgent.onResume(this);
		try {
			// Any failure here, including open returning null, lands in the catch, which leaves
			// camera null so the other methods skip it.
			camera = Camera.open();
			Camera.Size size = camera.getParameters().getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;
			// From here on, every preview frame is delivered to onPreviewFrame.
			camera.setPreviewCallback(this);
			// If surfaceCreated has already run, nothing else will start the preview, so it starts
			// here.
			if (hasSurface) {
				startPreview();
			}
		} catch (Exception e) {
			e.printStackTrace();
			camera = null;
			OperationUtil.setToast(context, "无法打开相机");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CaptureActivity");
		MobclickAgent.onPause(this);
		if (camera != null) {
			// The callback is removed before release so no frame arrives for a released camera;
			// setting camera to null also makes late decode results be dropped.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
			lightOn = false;
			lightbtn.setText("开灯");
		}
	}

	private void startPreview() {
		try {
			// setPreviewDisplay needs a created surface, which is why both callers check for one
			// first.
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/** 每一帧（NV21）取亮度部分在后台线程解码，不阻塞界面；解码期间到达的帧丢弃 */
	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		// Frames are dropped while a lookup is pending, while another frame is decoding, or when
		// there is no buffer.
		if (!scanning || decoding || data == null) {
			return;
		}
		decoding = true;
		// A new thread is started for each accepted frame; only one is alive at a time because
		// decoding stays set until its result is posted back.
		new Thread() {
			@Override
			public void run() {
				final String code = decode(data);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// This is cleared first, so the next frame may be decoded even when this
						// result is thrown away.
						decoding = false;
						// 已离开扫描页（相机已释放）或这一帧没有条码
						if (camera == null || !scanning || code == null || code.equals(lastCode)) {
							return;
						}
						lastCode = code;
						// Decoding stays off until handleMessage sets scanning back for the
						// product reply.
						scanning = false;
						PackedUtil.entryBarCode(context, mHandler, code);
					}
				});
			}
		}.start();
	}

	private String decode(byte[] data) {
		try {
			// The crop is the whole frame, from offset 0,0 at full width and height, with no
			// mirroring; only the first width*height bytes, the Y plane of an NV21 frame, are
			// read, so a 640x480 frame uses 307200 bytes.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight,
					0, 0, previewWidth, previewHeight, false);
			// When no barcode is found, decode throws, and the catch turns that into null.
			return multiFormatReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (Exception e) {
			// 这一帧没有条码
			return null;
		} finally {
			// The reader is reset after every attempt, found or not, so the next frame starts with
			// no state left over.
			multiFormatReader.reset();
		}
	}
}
