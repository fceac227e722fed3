package com.norteren.map;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.widget.EditText;
import android.widget.TextView;

import com.norteren.module.order.Activity_AddAddress;
import com.norteren.operation.OperationUtil;

import java.util.List;
import java.util.Locale;

/**
 * 定位当前地址：取最近一次定位，反查地址后把“省 市”填入 regional、街道填入 addressEdit，
 * 并设置 Activity_AddAddress.provinceName / countryName 供保存时使用
 */
public class AddressLocation {

	private Context context;
	private TextView regional;
	private EditText addressEdit;
	/** 在主线程创建，反查结果回到主线程填写 */
	private Handler handler = new Handler();

	public AddressLocation(Context context, TextView regional, EditText addressEdit) {
		this.context = context;
		this.regional = regional;
		this.addressEdit = addressEdit;

		Location location = getLastLocation();
		if (location == null) {
			OperationUtil.setToast(context, "定位失败，请手动选择区域");
			return;
		}
		geocode(location);
	}

	/** 各定位源中最新的一次定位 */
	private Location getLastLocation() {
		Location best = null;
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : lm.getProviders(false)) {
				Location location = lm.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		} catch (Exception e) {
			// 没有定位权限
			e.printStackTrace();
		}
		return best;
	}

	/** 反查地址要联网，放在子线程里 */
	private void geocode(final Location location) {
		new Thread() {
			@Override
			public void run() {
				Address address = null;
				try {
					Geocoder geocoder = new Geocoder(context, Locale.CHINA);
					List<Address> list = geocoder.getFromLocation(location.getLatitude(),
							location.getLongitude(), 1);
					if (list != null && list.size() > 0) {
						address = list.get(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Address result = address;
				handler.post(new Runnable() {
					@Override
					public void run() {
						show(result);
					}
				});
			}
		}.start();
	}

	private void show(Address address) {
		if (address == null) {
			OperationUtil.setToast(context, "定位失败，请手动选择区域");
			return;
		}
		String province = notNull(address.getAdminArea());
		String city = notNull(address.getLocality());
		Activity_AddAddress.provinceName = province;
		Activity_AddAddress.countryName = city;
		regional.setText(province + " " + city);
		addressEdit.setText(notNull(address.getThoroughfare()) + notNull(address.getSubThoroughfare()));
		addressEdit.setSelection(addressEdit.getText().length());
	}

	private static String notNull(String s) {
		return s == null ? "" : s;
	}
}
