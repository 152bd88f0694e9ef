/*
 * Shows a one-time information screen about the phone itself: build properties, Bluetooth LE
 * capabilities and display size. All values are computed once in onCreate. The LE rows derive from
 * one hardware check, the system feature plus a default adapter, combined with the API level. The
 * Lollipop-API row stays unknown when the adapter is turned off.
 */
package com.minetro.blefinder.ui;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.minetro.blefinder.R;

public class DeviceInfoActivity extends AppCompatActivity {
	private TextView text_title;
	private ImageView iv_back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(R.layout.activity_device_information);

		((TextView) findViewById(R.id.device_info_device_name)).setText(getDeviceName());
		((TextView) findViewById(R.id.device_info_android_version)).setText(android.os.Build.VERSION.RELEASE);
		((TextView) findViewById(R.id.device_info_manufacturer)).setText(android.os.Build.MANUFACTURER);
		((TextView) findViewById(R.id.device_info_model)).setText(android.os.Build.MODEL);
		((TextView) findViewById(R.id.device_info_build_version)).setText(android.os.Build.DISPLAY);
		((TextView) findViewById(R.id.device_info_board)).setText(android.os.Build.BOARD);
		((TextView) findViewById(R.id.device_info_product)).setText(android.os.Build.PRODUCT);
		// Looking up the AdView as a resource loads and inflates in the
		// AdView
		AdView adView = findViewById(R.id.adView);
		// Initiate a generic request to load it with an ad
		adRequest = new AdRequest.Builder().addTestDevice("F8B441E6BAA700C572FDACE9372DB2E4").build();

		adView.loadAd(adRequest);

		text_title = findViewById(R.id.tv_title);
		text_title.setText(getResources().getString(R.string.devices));
		iv_back = findViewById(R.id.btn_back);

		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		BluetoothAdapter bleAdapter = BluetoothAdapter.getDefaultAdapter();
		// BLE counts as present only with both the system feature and a default adapter, which
		// also keeps bleAdapter non-null wherever it is used below.
		boolean bleHardwareAvailable = getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) && (bleAdapter != null);
		// Only unknown when BLE hardware is present but the adapter is disabled
		boolean bleAvailable = !bleHardwareAvailable || bleAdapter.isEnabled();
		((TextView) findViewById(R.id.device_info_ble_supported)).setText(bleHardwareAvailable ? R.string.device_info_yes : R.string.device_info_no);

		// Native HID support is reported from BLE presence and API 19 or later.
		boolean nativeHidSupported = bleHardwareAvailable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
		((TextView) findViewById(R.id.device_info_native_hid_supported)).setText(nativeHidSupported ? R.string.device_info_yes : R.string.device_info_no);

		// Stays unknown only when BLE hardware exists but the adapter is off, since bleAvailable
		// is false in just that case.
		int lollipopApiStringId = R.string.device_info_unknown;
		boolean lollipopApiSupported = false;

		if (bleAvailable) {
			lollipopApiSupported = bleHardwareAvailable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
			lollipopApiStringId = lollipopApiSupported ? R.string.device_info_yes : R.string.device_info_no;
		}

		((TextView) findViewById(R.id.device_info_lollipop_api_supported)).setText(lollipopApiStringId);

		boolean maxAdSizeSupported = bleHardwareAvailable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
		// The maximum advertising length is queried only on API 26 or later; 0, from either path,
		// shows the not-available text.
		int maxAdSize = maxAdSizeSupported ? bleAdapter.getLeMaximumAdvertisingDataLength() : 0;
		((TextView) findViewById(R.id.device_info_max_advertising_data_length)).setText(maxAdSize > 0 ? String.valueOf(maxAdSize) : getString(R.string.not_available));

		TextView dimensionsPixels = findViewById(R.id.device_info_dimensions_px);
		TextView dimensionsDip = findViewById(R.id.device_info_dimensions_dip);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		DisplayMetrics metrics = new DisplayMetrics();

		// Real metrics cover the full display, including system bar areas.
		display.getRealMetrics(metrics);

		int width = metrics.widthPixels;
		int height = metrics.heightPixels;

		dimensionsPixels.setText(width + " x " + height);

		// dp = px / density, truncated; e.g. 1080 px at density 3.0 gives 360.
		dimensionsDip.setText((int) (width / metrics.density) + " x " + (int) (height / metrics.density));

		((TextView) findViewById(R.id.device_info_aspect)).setText(String.valueOf((float) height / width));

	}

	// basic detail
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {

		}
		return model;
	}

	/**
	 * Set and used only within onCreate.
	 */
	AdRequest adRequest;

}
