/*
 * Tracks one device passed in the Intent and shows how close it is. While visible, the screen runs
 * a BluetoothAdmin scan for the device's MAC address and a 500 ms poll. BluetoothDevicesEvent
 * posts with the same MAC replace the held model and redraw its signal, while the poll marks it
 * lost after 10 seconds without an update. The found button and back key open one of two dialogs,
 * one at a time, which either keep the screen open or finish it.
 */
package com.minetro.blefinder.ui;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.minetro.blefinder.R;
import com.minetro.blefinder.model;
import com.minetro.blefinder.ui.widget.ArcProgressBar;
import com.minetro.blefinder.util.BluetoothAdmin;
import com.minetro.blefinder.util.BluetoothDevicesEvent;
import com.minetro.blefinder.util.ExitConfirmDialog;
import com.minetro.blefinder.util.DialogHelper;
import com.minetro.blefinder.util.DialogUtil;
import com.minetro.blefinder.util.WhyLostDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceFindActivity extends AppCompatActivity {

	public final static String EXTRA_DEVICE = "device";
	public Button btn_found;
	public TextView text_looking_for;
	public ArcProgressBar progress_signal;
	public TextView text_distance;
	public TextView text_find_device_tips;

	/**
	 * Progress value from the previous draw, passed to setProgress as the start value next to the
	 * new one.
	 */
	public int lastProgress;
	public Handler handler;
	/**
	 * Set in onPause so that a poll already queued does not schedule another run.
	 */
	public boolean paused;
	/**
	 * Loaded from the EXTRA_DEVICE extra, then replaced by each matching event's model; null if
	 * the extra is absent.
	 */
	public model device;
	/**
	 * Shared by both dialogs so the isShowing checks prevent stacking a second one, and so
	 * onDestroy can dismiss it.
	 */
	public AlertDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_device_find);
		// Looking up the AdView as a resource loads and inflates in the
		// AdView
		AdView adView = findViewById(R.id.adView);
		// Initiate a generic request to load it with an ad
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("F8B441E6BAA700C572FDACE9372DB2E4").build();
		adView.loadAd(adRequest);
		progress_signal = findViewById(R.id.progress_signal);
		text_distance = findViewById(R.id.text_distance);
		text_looking_for = findViewById(R.id.text_looking_for);
		text_find_device_tips = findViewById(R.id.text_find_device_tips);
		btn_found = findViewById(R.id.btn_found);
		btn_found.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doFound(v);
			}
		});
		initViews();

		// Registered after initViews so that no event reaches updateSignal before the views and
		// device are set.
		EventBus.getDefault().register(this);
	}

	public void doFound(View view) {
		// Handles the click 200 ms later instead of at once.
		view.postDelayed(new Runnable() {

			@Override
			public void run() {
				onFoundButtonClick();
			}
		}, 200);
	}

	/**
	 * Offers the explanation dialog for a lost device; cancelling it closes this screen, while
	 * confirming only dismisses it.
	 */
	public final void showWhyLostDialog() {
		// 不重复弹出
		if (dialog == null || !dialog.isShowing()) {
			WhyLostDialog dialogBase = new WhyLostDialog(new WhyLostListener());
			dialog = DialogUtil.showDialog(this, dialogBase);
		}
	}

	public class WhyLostListener implements DialogHelper.DialogListener {
		@Override
		public void onCancel(DialogInterface dialog) {
			dialog.dismiss();
			finish();
		}

		@Override
		public void onConfirm(String result, DialogInterface dialog) {
			dialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		// Without a device, or once it is lost, back leaves directly; while it is still in range,
		// the user must confirm leaving.
		if (device == null || device.isLost()) {
			super.onBackPressed();
		} else {
			showNotFoundDialog();
		}

	}

	/**
	 * Runs on the main thread because updateSignal changes views; discovery-finished events carry
	 * no model and are ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onBluetoothDevicesEvent(BluetoothDevicesEvent event) {
		if (device == null) {
			return;
		}
		model deviceBean = event.getModel();
		if (deviceBean == null) {
			return;
		}
		if (deviceBean.getMacAddress().equals(device.getMacAddress())) {
			device.setLost(false);
			// The incoming model replaces the held one, so its rssi and timestamp drive this
			// redraw and the next poll check.
			device = deviceBean;
			updateSignal(device);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Destroy any AlertDialog before destroy the Activity, prevent the
		// Window leaked error.
		if (dialog != null) {
			dialog.dismiss();
		}
		EventBus.getDefault().unregister(this);

	}

	@Override
	public void onPause() {
		paused = true;
		super.onPause();

		// paused is already set, so the poll loop stops; scanning also halts while the screen is
		// not visible.
		handler.removeCallbacks(pollRunnable);
		BluetoothAdmin.getBluetoothAdminInstance().StopScan();
	}

	@Override
	public void onResume() {
		paused = false;
		super.onResume();
		BluetoothAdmin.getBluetoothAdminInstance().StartScan(this, device.getMacAddress());
		// Restarts the poll loop at once; it repeats every 500 ms until the next onPause.
		handler.post(pollRunnable);
	}

	public void onFoundButtonClick() {

		// A lost device opens the why-lost dialog; a device still in range opens the confirm
		// dialog, whose confirm closes the screen.
		if (device.isLost()) {
			showWhyLostDialog();
		} else {
			showNotFoundDialog();
		}
	}

	public void showNotFoundDialog() {

		if (this.dialog == null || !dialog.isShowing()) {
			ExitConfirmDialog confirmDialog = new ExitConfirmDialog(new NotFoundListener());
			this.dialog = DialogUtil.showDialog(this, confirmDialog);
		}
	}

	public class NotFoundListener implements DialogHelper.DialogListener {

		@Override
		public void onCancel(DialogInterface dialog) {

			dialog.dismiss();
		}

		@Override
		public void onConfirm(String result, DialogInterface dialog) {
			dialog.dismiss();
			finish();
		}
	}

	public void initViews() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}


		handler = new Handler();
		// If the extra is missing, device stays null and the labels are not filled.
		device = (model) getIntent().getSerializableExtra(EXTRA_DEVICE);

		if (device != null) {
			text_looking_for.setText(getResources().getString(R.string.bluetooth_device_find_looking_for, device.getDeviceName()));

			text_find_device_tips.setText(getResources().getString(R.string.bluetooth_device_find_looking_for_tips, device.getDeviceName()));

			updateSignal(device);
		}

	}

	public void updateSignal(model device) {
		// Stays 0 for a lost device, so the switch matches no case: the second text stays empty
		// and the third shows the lost string in parentheses.
		int signalLevel = 0;
		String text_signal_level_second = "";
		String text_signal_level_third = "";
		if (device.isLost()) {
			progress_signal.setProgressColor(getResources().getColor(R.color.gray_dark));

			text_signal_level_third = getResources().getString(R.string.bluetooth_list_lost);
			btn_found.setBackgroundResource(R.drawable.ripple_bg_gray);
			btn_found.setText(R.string.bluetooth_device_find_why);
			progress_signal.invalidate();
		} else {
			text_distance.setText(device.getDistance());
			progress_signal.setProgress(lastProgress, device.getSignalProgress());
			// Saved after drawing so that the next update starts from this value; rssi −70 stores
			// 65.
			lastProgress = device.getSignalProgress();
			btn_found.setBackgroundResource(R.drawable.ripple_bg_theme);
			btn_found.setText(R.string.bluetooth_device_find_done);
			signalLevel = device.getSignalLevel();
		}
		// Levels 1 to 4 from getSignalLevel pick the colour and wording, from weakest (−85 or
		// below) to strongest (above −65).
		switch (signalLevel) {
		case 1:
			progress_signal.setProgressColor(getResources().getColor(R.color.frez));
			text_signal_level_second = getResources().getString(R.string.bluetooth_list_find_signal_what, getResources().getString(R.string.bluetooth_list_find_signal_very_weak));
			text_signal_level_third = getResources().getString(R.string.bluetooth_list_signal_so_cold);
			break;
		case 2:
			progress_signal.setProgressColor(getResources().getColor(R.color.cold));
			text_signal_level_second = getResources().getString(R.string.bluetooth_list_find_signal_what, getResources().getString(R.string.bluetooth_list_find_signal_weak));
			text_signal_level_third = getResources().getString(R.string.bluetooth_list_signal_cold);
			break;
		case 3:
			progress_signal.setProgressColor(getResources().getColor(R.color.warm));
			text_signal_level_second = getResources().getString(R.string.bluetooth_list_find_signal_what, getResources().getString(R.string.bluetooth_list_find_signal_medium));
			text_signal_level_third = getResources().getString(R.string.bluetooth_list_signal_warm);
			break;
		case 4:
			progress_signal.setProgressColor(getResources().getColor(R.color.hot));
			text_signal_level_second = getResources().getString(R.string.bluetooth_list_find_signal_what, getResources().getString(R.string.bluetooth_list_find_signal_strong));
			text_signal_level_third = getResources().getString(R.string.bluetooth_list_signal_hot);
			break;
		}
		progress_signal.setSecondText(text_signal_level_second);
		progress_signal.setThirdText("(" + text_signal_level_third + ")");
	}

	public Runnable pollRunnable = new Runnable() {
		@Override
		public void run() {
			if (device != null) {
				long currentTime = System.currentTimeMillis();

				// A device last seen more than 10,000 ms ago is lost; e.g. 12,000 ms since its
				// timestamp marks it lost and redraws, while the in-range branch leaves redrawing
				// to events.
				if (currentTime - device.getCurrentTime() > 10000) {

					device.setLost(true);
					updateSignal(device);
				} else {
					device.setLost(false);
				}
			}
			if (!paused) {
				handler.postDelayed(this, 500);
			}
		}

	};

}
