/*
 * Shows nearby Bluetooth devices on a radar view by merging two sources into one list: BLE scan
 * results arrive through scanCallback, and classic discovery broadcasts arrive through
 * BlueToothReceiver. Both sources key entries in scanModellists by MAC address. An unseen address
 * adds an entry and raises the count shown in tv_near_by, while a known address only replaces its
 * RSSI. Either way the radar is then rebuilt on the UI thread from every entry through mDataSet.
 * onResume registers the receiver and starts both searches, onPause stops them and cancels the
 * Timer, and in between each broadcast schedules a discovery restart on that Timer.
 */
package com.minetro.blefinder.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.minetro.blefinder.R;
import com.minetro.blefinder.util.BleScanner;
import com.minetro.blefinder.util.CheckSelfPermission;
import com.minetro.blefinder.util.ObjectModel;
import com.minetro.blefinder.util.RadarViewC;
import com.minetro.blefinder.util.ScanModellist;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RaderScaningActivity extends AppCompatActivity {
    RadarViewC mRadarCustom;
    /**
     * Radar items handed to setupData; they are cleared and refilled from scanModellists on every
     * update rather than edited in place.
     */
    ArrayList<ObjectModel> mDataSet = new ArrayList<>();
    View mCenterView;
    BlueToothReceiver blueToothReceiver;
    AdRequest adRequest;

    /**
     * Holds one entry per MAC address, because both paths add only after isContainScanList finds
     * no match; nothing in this class removes entries, so the list grows for as long as the
     * activity lives.
     */
    List<ScanModellist> scanModellists = new ArrayList<>();
    /**
     * Incremented exactly where an entry is added to scanModellists, so it stays equal to that
     * list's size and is shown as the nearby-device total.
     */
    int count = 0;
    /** Runs the discovery restarts; made on each resume and cancelled on pause. */
    Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar);
        blueToothReceiver = new BlueToothReceiver();

        mRadarCustom = findViewById(R.id.mRadarCustom);
        tv_near_by = findViewById(R.id.tv_near);


        AdView mAdView = findViewById(R.id.adView);

        adRequest = new AdRequest.Builder().addTestDevice("TEST_DEVICE_ID_PLACEHOLDER").build();
        mAdView.loadAd(adRequest);
        // Must run after mRadarCustom is looked up, since it installs the click callback on that
        // view.
        initRadar();

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("Bluetooth radar scanning");

        ImageView btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered on every resume, so that onPause's unregister always has one
        // to undo; scanning and discovery start only when permission, Bluetooth and location are
        // all on.
        timer = new Timer();
        registerReceiver(blueToothReceiver, BleScanner.getInstance(this).intentFilter());
        if (CheckSelfPermission.checkLocationPermission(this) && CheckSelfPermission.isBluetoothOn(this) && CheckSelfPermission.isLocationOn(this)) {
            BleScanner.getInstance(getApplicationContext()).BleStartScan(scanCallback);
            BleScanner.getInstance(getApplicationContext()).startDiscovery();

        }

    }


    /**
     * Linear search by exact address string, used by both discovery paths to choose between adding
     * an entry and updating one, so a device reported by both BLE scan and classic discovery under
     * one address stays a single entry.
     */
    private boolean isContainScanList(String address) {
        for (ScanModellist cached : scanModellists) {
            if (cached.deviceMacAddress.equals(address)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when any cached entry holds exactly this RSSI value, comparing the number only
     * and ignoring the address.
     */
    private boolean isRssiScanList(int signalRssi) {
        for (ScanModellist cached : scanModellists) {
            if (cached.rssi == signalRssi) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        BleScanner.getInstance(getApplicationContext()).stopScan(scanCallback);
        BleScanner.getInstance(this).cancelDiscovery();
        unregisterReceiver(blueToothReceiver);
        // A cancelled Timer rejects new tasks with IllegalStateException, which is why onResume
        // builds a fresh one; cancelling also drops any discovery restart still waiting.
        timer.cancel();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Inflates the centre view passed to every setupData call and installs the click callback that
     * logs a device's distance.
     */
    private void initRadar() {
        mDataSet.clear();
        mCenterView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_item, null);

        mRadarCustom.setUpCallBack(new RadarViewC.IRadarCallBack() {
            @Override
            public void onViewClick(ObjectModel model, View v) {
                Log.e("click", " " + model.getMdistance());
            }

        });

    }

    // Maps a signal strength in dBm onto the range 0..100.
    public int getPercentage(int inDbm) {
        // Adds 135 and clamps: -60 dBm gives 75, -20 dBm gives 115 and is capped at 100, and -140
        // dBm gives -5 and is raised to 0.
        int percentage = inDbm + 135;

        if (percentage > 100) {
            percentage = 100;
        }
        if (percentage < 0) {
            percentage = 0;
        }
        return percentage;
    }

    TextView tv_near_by;

    /**
     * The list and count are updated inside the callback itself, while each radar redraw is posted
     * through runOnUiThread.
     */
    public ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            super.onScanResult(callbackType, result);
            Log.e("result", "  " + result.getDevice().getName());

            if (!isContainScanList(result.getDevice().getAddress())) {
                // Cleared before the redraw runnables are queued; each runnable appends one item
                // and calls setupData again, so with three entries the radar is set up with one,
                // two, then three items and ends showing all of them.
                mDataSet.clear();
                count++;
                ScanModellist scanModellist = new ScanModellist();
                // Devices that advertise no name are stored as N/A, so this path never stores a
                // null name.
                if (result.getDevice().getName() == null) {
                    scanModellist.setDevicename("N/A");
                } else {
                    scanModellist.setDevicename(result.getDevice().getName());
                }
                scanModellist.setDeviceMacAddress(result.getDevice().getAddress());
                scanModellist.setRssi(result.getRssi());
                scanModellists.add(scanModellist);

                for (final ScanModellist model : scanModellists) {
                    Log.e("main", model.getDevicename() + model.getPercentage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRadarCustom.removeAllViews();
                            ImageView imageView = new ImageView(getApplicationContext());
                            imageView.setImageResource(model.getUser_profile());
                            // The radar value is 100 minus the entry's percentage, so a stronger
                            // signal gives a smaller value; for example, 75 percent becomes 25.
                            mDataSet.add(new ObjectModel(imageView, 100 - model.getPercentage()));
                            mRadarCustom.setupData(350, mDataSet, mCenterView);
                        }
                    });

                }

                tv_near_by.setText("" + count);

            } else {
                // Known address: refresh that entry's RSSI and rebuild the radar from all entries,
                // leaving the count unchanged.
                try {
                    mDataSet.clear();
                    for (ScanModellist model : scanModellists) {
                        System.out.println("List Value:" + model);
                        if (model.getDeviceMacAddress().equals(result.getDevice().getAddress())) {
                            model.setRssi(result.getRssi());


                            // Addresses are unique in the list, so this full rebuild runs for at
                            // most one matching entry per result.
                            for (final ScanModellist scanModellist : scanModellists) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mRadarCustom.removeAllViews();
                                        ImageView imageView = new ImageView(getApplicationContext());
                                        imageView.setImageResource(scanModellist.getUser_profile());
                                        mDataSet.add(new ObjectModel(imageView, 100 - scanModellist.getPercentage()));
                                        mRadarCustom.setupData(350, mDataSet, mCenterView);
                                    }
                                });
                            }

                        }

                    }
                } catch (Exception e) {

                }

            }

        }
    };

    /**
     * Handles the broadcasts matched by the registered filter; only ACTION_FOUND with a device
     * changes the list, using the same add-or-update steps as scanCallback but reading RSSI from
     * the intent.
     */
    public class BlueToothReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothDevice.ACTION_FOUND)) {
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.d("BlueToothReceiver", "" + bluetoothDevice.getName());
                if (bluetoothDevice != null) {
                    if (!isContainScanList(bluetoothDevice.getAddress())) {
                        count++;
                        mDataSet.clear();
                        ScanModellist scanModellist = new ScanModellist();
                        scanModellist.setDevicename(bluetoothDevice.getName());
                        // EXTRA_RSSI is carried as a short and widened to int; Bundle.getShort
                        // returns 0 when the extra is absent.
                        int rssi = intent.getExtras().getShort(BluetoothDevice.EXTRA_RSSI);
                        scanModellist.setRssi(rssi);
                        scanModellist.setDeviceMacAddress(bluetoothDevice.getAddress());
                        // Entries found by classic discovery get the audio icon that becomes their
                        // radar image.
                        scanModellist.setUser_profile(R.drawable.ic_baseline_bluetooth_audio_24);
                        scanModellists.add(scanModellist);
                        for (final ScanModellist model : scanModellists) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mRadarCustom.removeAllViews();
                                    ImageView imageView = new ImageView(getApplicationContext());
                                    imageView.setImageResource(model.getUser_profile());
                                    mDataSet.add(new ObjectModel(imageView, 100 - model.getPercentage()));
                                    mRadarCustom.setupData(350, mDataSet, mCenterView);
                                }
                            });

                        }
                        tv_near_by.setText("" + count);
                    } else {
                        // Same update as the BLE path: replace the matching entry's RSSI and
                        // redraw every entry.
                        mDataSet.clear();
                        try {
                        for (ScanModellist model : scanModellists) {
                            System.out.println("List Value:" + model.getDeviceMacAddress());
                            if (model.getDeviceMacAddress().equals(bluetoothDevice.getAddress())) {
                                int rssi = intent.getExtras().getShort(BluetoothDevice.EXTRA_RSSI);
                                model.setRssi(rssi);

                                for (final ScanModellist scanModellist : scanModellists) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mRadarCustom.removeAllViews();
                                            ImageView imageView = new ImageView(getApplicationContext());
                                            imageView.setImageResource(scanModellist.getUser_profile());
                                            mDataSet.add(new ObjectModel(imageView, 100 - scanModellist.getPercentage()));
                                            mRadarCustom.setupData(350, mDataSet, mCenterView);
                                        }
                                    });
                                }
                            }

                        }
                        } catch (Exception e) {
                        }
                    }

                } else if (!BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                    intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
                }
            }
            // Restart discovery a few seconds after each broadcast.
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own background thread, not the UI thread.
                    BleScanner.getInstance(getApplicationContext()).startDiscovery();
                }
            };

            // The screen's one Timer runs it, so no restart is left pending after onPause.
            timer.schedule(timerTask, 3000);
        }
    }

}
