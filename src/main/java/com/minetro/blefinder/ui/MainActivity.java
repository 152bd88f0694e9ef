/*
 * Shows nearby Bluetooth devices in a list and switches between three panels: Bluetooth off, no
 * devices found, and the device list. onCreate wires the views and a broadcast receiver, then init
 * fills modelList from BluetoothAdmin, binds the adapter to that same list and starts a loop that
 * calls refreshState every 5 seconds. EventBus events on the main thread reload the list or react
 * to Bluetooth turning on or off, and the permission result also goes through
 * handleBluetoothState, which starts a scan. Each refresh re-sorts modelList in place using the
 * mode stored under "sort", while pin state and renames are stored per MAC address.
 */
package com.minetro.blefinder.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.minetro.blefinder.R;
import com.minetro.blefinder.base.MyApplication;
import com.minetro.blefinder.model;
import com.minetro.blefinder.reveiver.BlueToothReceiver;
import com.minetro.blefinder.ui.adapter.DeviceListAdapter;
import com.minetro.blefinder.ui.widget.BadgeActionProvider;
import com.minetro.blefinder.util.BluetoothAdmin;
import com.minetro.blefinder.util.BluetoothDevicesEvent;
import com.minetro.blefinder.util.BluetoothStateEvent;
import com.minetro.blefinder.util.CheckSelfPermission;
import com.minetro.blefinder.util.DeviceInactiveDialog;
import com.minetro.blefinder.util.DialogHelper;
import com.minetro.blefinder.util.DialogUtil;
import com.minetro.blefinder.util.LocalInfoUtil;
import com.minetro.blefinder.util.NoPermissionDialog;
import com.minetro.blefinder.util.RenameDeviceDialog;
import com.minetro.blefinder.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity {
    /**
     * Set in onDestroy so the polling runnable stops reposting itself even if one run is already
     * queued.
     */
    public boolean destroyed;
    public DeviceListAdapter deviceListAdapter;
    public Handler handler;
    public RelativeLayout layout_bluetooth_off;
    public RelativeLayout layout_no_device;
    /**
     * One list instance is shared with the adapter; loadDevices and sortModels change its contents
     * in place, so the adapter always sees the current order.
     */
    public List<model> modelList;
    public RecyclerView listBLE;
    public BadgeActionProvider badgeActionProvider;
    public BlueToothReceiver blueToothReceiver;
    public PopupWindow popupWindow;
    public AlertDialog alertDialog;
    public ProgressDialog progressDialog;
    public Button btn_sort;
    public Button btn_sort_by_signal;
    public Button btn_sort_by_name;
    public Button btn_sort_by_none;
    public int progressCount;
    /**
     * Polling loop: each run redraws from modelList and reposts itself 5000 ms later on the same
     * handler. init posts it only when the Bluetooth adapter check passes, and onDestroy both sets
     * destroyed and removes queued callbacks.
     */
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!destroyed) {
                refreshState();
                handler.postDelayed(this, 5000);
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        blueToothReceiver = new BlueToothReceiver();

        listBLE = findViewById(R.id.list_ble);
        layout_bluetooth_off = findViewById(R.id.layout_bluetooth_off);
        btn_sort = findViewById(R.id.btn_sort);
        // Each check runs only when the one before it returned true, so Bluetooth is checked only
        // with location permission held, and location only with Bluetooth on.
        if (CheckSelfPermission.checkLocationPermission(this)) {
            if (CheckSelfPermission.isBluetoothOn(this)) {
                CheckSelfPermission.isLocationOn(this);
            }

        }
        btn_sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortPopWindow();
            }
        });

        layout_no_device = findViewById(R.id.layout_no_device);

        // Runs the same chain of checks as onCreate, so the button does nothing further while
        // location permission is missing.
        findViewById(R.id.btn_turn_on_bluetooth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckSelfPermission.checkLocationPermission(MainActivity.this)) {
                    if (CheckSelfPermission.isBluetoothOn(MainActivity.this)) {
                        CheckSelfPermission.isLocationOn(MainActivity.this);
                    }
                }
            }
        });

        findViewById(R.id.btn_enable_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               enableLocation();
            }
        });

        // Registered before init and EventBus registration; onDestroy undoes all three, so these
        // registrations must stay paired with it.
        registerReceiver(blueToothReceiver, BluetoothAdmin.getBluetoothAdminInstance().intentFilter());
        // Must run after the findViewById calls above, because setAdapter needs listBLE and
        // onResume reads the layouts and modelList that init sets up.
        init();
        // Registering only after init means modelList and the adapter exist before any event
        // handler calls loadDevices.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart() {
        // The permission request below is posted 200 ms later on a new Handler, not on the handler
        // field, so onDestroy's removeCallbacksAndMessages does not cancel it. Because it sits in
        // onStart, it is requested again every time the screen comes back to the foreground, and
        // the answer arrives in onRequestPermissionsResult.
        super.onStart();

        // request location permission
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestLocationPermission();
            }
        }, 200);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBluetoothDevicesEvent(BluetoothDevicesEvent event) {
        // A non-null model reloads the whole list from BluetoothAdmin rather than adding one
        // device, then re-sorts it and notifies the adapter, so rows and positions stay in step.
        if (event.getModel() == null) {
            BluetoothAdmin.getBluetoothAdminInstance().startDiscovery();
        } else {
            loadDevices();
            refreshList();
        }
    }

    public void onScanStateChanged(boolean scanning) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBluetoothEvent(BluetoothStateEvent event) {
        // Forwards the enabled flag, so turning Bluetooth on switches panels and starts a scan,
        // and turning it off shows the Bluetooth-off panel.
        handleBluetoothState(event.isEnabled());
    }

    /**
     * Item callbacks index into modelList by adapter position; since sortModels reorders that list
     * in place before each notify, a position always names the row the user sees.
     */
    public final void setAdapter() {
        deviceListAdapter = new DeviceListAdapter(this, modelList);
        listBLE.setLayoutManager(new LinearLayoutManager(this));
        listBLE.setAdapter(deviceListAdapter);
        deviceListAdapter.setOnItemClickListener(new DeviceListAdapter.itemClickListener() {
            @Override
            public void setonItemClick(int position) {
                Log.d("bcb", "onItemClick position = " + position);
                // Guards against a position past the end, for example if the list was reloaded
                // between drawing a row and the click.
                if (position < modelList.size()) {
                    model devicemodel = modelList.get(position);
                    // The lost flag is written by sortModels for devices not seen for over 30
                    // seconds; such devices get an explanation dialog instead of the finder
                    // screen.
                    if (devicemodel.isLost()) {
                        DialogUtil.showDialog(MainActivity.this, new DeviceInactiveDialog());
                    } else {
                        // remaining search chances are stored locally
                        int chances = LocalInfoUtil.getInt(MainActivity.this, "bluetooth", "searchChance", 1);
                        chances++;
                        Log.e("vvv", chances + "");
                        if (chances < 1) {
                            dismissProgressDialog();
                        } else {
                            chances--;
                            if (chances < 0) {
                                chances = 0;
                            }
                            LocalInfoUtil.putInt(MainActivity.this, "bluetooth", "searchChance", chances);
                            // The model object is the one held in modelList, so stamping the
                            // current time here also keeps it out of the lost groups for the next
                            // 30 seconds of sorting.
                            devicemodel.setCurrentTime(System.currentTimeMillis());
                            Intent intent = new Intent(MainActivity.this, DeviceFindActivity.class);
                            intent.putExtra("device", devicemodel);
                            startActivity(intent);
                        }
                    }
                }
            }

            @Override
            public void setRename(int position) {
                model model = modelList.get(position);
                showRenameDialog(model);
            }

            @Override
            public void setPin(int position) {
                model model = modelList.get(position);
                // Toggles the pin, stores it under the MAC address plus "pin", then re-sorts so
                // the device moves into or out of the pinned groups at the top.
                model.setisPin(!model.getisPin());
                String macAddress = model.getMacAddress();
                LocalInfoUtil.putBoolean(MainActivity.this, "bluetooth", macAddress + "pin", model.getisPin());
                refreshList();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Stops Bluetooth work and both event sources before clearing the handler; handler is
        // assigned in init, so this relies on init having run.
        BluetoothAdmin.getBluetoothAdminInstance().release();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(blueToothReceiver);
        destroyed = true;
        // A null token removes every pending callback and message, including the next queued
        // polling run.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Scanning is not restarted in onResume; it starts again only when handleBluetoothState
        // runs, such as after the permission answer that follows onStart's request.
        BluetoothAdmin.getBluetoothAdminInstance().StopScan();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1213 is the location permission request code
        if (requestCode != 1213) {
            return;
        }
        // grantResults is empty when the request was cancelled, which counts as denied here and
        // opens the dialog that leads to app settings.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            handleBluetoothState(BluetoothAdmin.getBluetoothAdminInstance().isBleEnabled());
        } else {
            showNoPermissionDialog(getResources().getString(R.string.dialog_request_permission_message_location));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same three-way panel choice as handleBluetoothState, so the screen is correct right away
        // after returning, before the next polling tick.
        if (!BluetoothAdmin.getBluetoothAdminInstance().isBleEnabled()) {
            showBluetoothOff();
        } else if (modelList.size() > 0) {
            showDeviceList();
        } else {
            showNoDevice();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The badge shows only when the application reports ready and the "hsaFeedback" flag is
        // not stored as true. badgeActionProvider is set in onCreateOptionsMenu, so this expects
        // the menu to exist before the first focus change.
        boolean showNotify = MyApplication.getInstance().isReady() && !LocalInfoUtil.getBoolean(MainActivity.this, "bluetooth", "hsaFeedback");
        badgeActionProvider.setBadgeVisible(showNotify);
        badgeActionProvider.setIcon(R.mipmap.ic_settings);
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_mode_menu, menu);

        // The first menu item must carry a BadgeActionProvider for this cast; its click ignores
        // the id it receives and opens settings through onBadgeClick.
        badgeActionProvider =
                (BadgeActionProvider) MenuItemCompat.getActionProvider(menu.getItem(0));
        badgeActionProvider.setBadgeCallback(0, new BadgeActionProvider.BadgeClickCallback() {
            @Override
            public void onBadgeClicked(int id) {
                onBadgeClick(0);
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Each known item starts another screen or an external intent and reports the event
        // handled; other ids go to the superclass.
        switch (menuItem.getItemId()) {
            case R.id.device_info:
                startActivity(new Intent(this, DeviceInfoActivity.class));
                return true;
            case R.id.radar_scanning: {
                Intent intent = new Intent(this, RaderScaningActivity.class);
                startActivity(intent);
                return true;
            }
            case R.id.rating_app: {
                // Opens the store listing for this app's own package with a plain ACTION_VIEW
                // intent.
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                return true;
            }
            case R.id.share_app: {
                // ACTION_SEND with text/plain lets the system offer any app that can share text.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "Hey check out Find Lost Bluetooth Devices app at: https://play.google.com/store/apps/details?id=" + getPackageName());
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                return true;
            }
            case R.id.more_app: {
                Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=Sample-Studio");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                return true;
            }
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Changes only the panels and scanning, never modelList. With Bluetooth on it shows the list
     * or empty panel and starts a scan with no second argument; with it off it shows only the
     * Bluetooth-off panel.
     */
    public final void handleBluetoothState(boolean bluetooth) {
        if (bluetooth) {
            if (modelList.size() > 0) {
                showDeviceList();
            } else {
                showNoDevice();
            }
            BluetoothAdmin.getBluetoothAdminInstance().startDiscovery();
            BluetoothAdmin.getBluetoothAdminInstance().StartScan(this, null);
            return;
        }
        showBluetoothOff();
    }

    /**
     * Clears and refills the existing list rather than replacing it, so the adapter's reference
     * stays valid; a new list is made only on the first call from init, before setAdapter. The
     * adapter is not notified here.
     */
    public final void loadDevices() {
        if (modelList != null) {
            modelList.clear();
        } else {
            modelList = new ArrayList<>();
        }
        modelList.addAll(BluetoothAdmin.getBluetoothAdminInstance().modelList(this));
    }

    /**
     * Called every 5 seconds by the runnable: with any entries it shows the list, re-sorts it and
     * notifies the adapter, otherwise it shows the empty panel.
     */
    public final void refreshState() {
        if (modelList.size() > 0) {
            showDeviceList();
            refreshList();
            return;
        }
        showNoDevice();
    }

    /**
     * Sorting happens on every refresh, so the lost flags and order follow the current time; the
     * adapter check covers calls made before setAdapter.
     */
    public final void refreshList() {
        if (!(modelList == null || modelList.size() <= 0)) {
            layout_no_device.setVisibility(View.GONE);
        }
        sortModels();
        if (deviceListAdapter != null) {
            deviceListAdapter.notifyDataSetChanged();
        }
    }

    public final void showRenameDialog(final model devicemodel) {
        DialogUtil.showDialog(this, new RenameDeviceDialog(devicemodel, new DialogHelper.DialogListener() {
            @Override
            public void onConfirm(String name, DialogInterface dialog) {
                // The model gets the trimmed text, while the empty check and the stored value use
                // the raw text. A non-empty name is stored under the MAC address plus "name" and
                // also starts an interstitial ad load.
                devicemodel.setExtraInfo(name.trim());
                if (!name.isEmpty()) {
                    String macAddress = devicemodel.getMacAddress();
                    newInterstitialAd();
                    LocalInfoUtil.putString(MainActivity.this, "bluetooth", macAddress + "name", name);
                }
                if (deviceListAdapter != null) {
                    deviceListAdapter.notifyDataSetChanged();
                }
                dialog.dismiss();
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        }));
    }

    /**
     * The three show methods keep the panels mutually exclusive, and the sort button is visible
     * only with the device list.
     */
    public final void showBluetoothOff() {
        layout_bluetooth_off.setVisibility(View.VISIBLE);
        btn_sort.setVisibility(View.GONE);
        layout_no_device.setVisibility(View.GONE);
    }

    public final void showDeviceList() {
        layout_bluetooth_off.setVisibility(View.GONE);
        btn_sort.setVisibility(View.VISIBLE);
        layout_no_device.setVisibility(View.GONE);
    }

    public final void showNoDevice() {
        layout_bluetooth_off.setVisibility(View.GONE);
        btn_sort.setVisibility(View.GONE);
        layout_no_device.setVisibility(View.VISIBLE);
    }

    public final void showNoPermissionDialog(final String message) {
        // Only one permission dialog at a time; repeated denials while it is open do not stack
        // more dialogs.
        if (this.alertDialog == null || !this.alertDialog.isShowing()) {
            this.alertDialog = DialogUtil.showDialog(this, new NoPermissionDialog(message, new DialogHelper.DialogListener() {
                public void onConfirm(String name, DialogInterface dialog) {
                    dialog.dismiss();
                    openAppSettings();
                }

                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            }));
        }
    }

    /**
     * Opens the system details page for this app's package, where the user can grant permissions
     * by hand.
     */
    public final void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    /**
     * Resets the counter every time and dismisses the dialog only if one exists.
     */
    public final void dismissProgressDialog(){
        progressCount=0;
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
    }

    public void enableLocation(){
        openAppSettings();
    }

    /**
     * Splits devices into four groups by pin and by whether they were seen within the last 30
     * seconds, updating each lost flag on the way. Each group is sorted by the stored mode and the
     * list is rebuilt as pinned-active, pinned-inactive, active, inactive. Example: a pinned
     * device last seen 40 s ago becomes lost and lands below pinned devices seen recently but
     * above every unpinned one.
     */
    public final void sortModels() {
        if (modelList != null) {
            List<model> pinList = new ArrayList<>();
            List<model> activeList = new ArrayList<>();
            List<model> pinInactiveList = new ArrayList<>();
            List<model> inactiveList = new ArrayList<>();
            for (model devicemodel : modelList) {
                boolean isPinned = devicemodel.getisPin();
                // devices not seen for more than 30 seconds count as lost
                boolean isOutOfRange = System.currentTimeMillis() - devicemodel.getCurrentTime() > 30000;
                if (isPinned) {
                    if (isOutOfRange) {
                        devicemodel.setLost(true);
                        pinInactiveList.add(devicemodel);
                    } else {
                        devicemodel.setLost(false);
                        pinList.add(devicemodel);
                    }
                } else if (isOutOfRange) {
                    devicemodel.setLost(true);
                    inactiveList.add(devicemodel);
                } else {
                    devicemodel.setLost(false);
                    activeList.add(devicemodel);
                }
            }
            // Mode 0 orders by signal, 1 by name; 2 or any other value skips sorting, so each
            // group keeps the order devices had in modelList.
            int sortType = LocalInfoUtil.getInt(MainActivity.this, "bluetooth", "sort", 0);
            if (sortType == 0) {
                Collections.sort(pinList, new Comparator<model>() {
                    public int compare(model o1, model o2) {
                        return compareSignalPinnedActive(o1, o2);
                    }
                });
                Collections.sort(pinInactiveList, new Comparator<model>() {
                    public int compare(model o1, model o2) {
                        return compareSignalPinnedInactive(o1, o2);
                    }
                });
                Collections.sort(activeList, new Comparator<model>() {
                    public int compare(model o1, model o2) {
                        return compareSignalActive(o1, o2);
                    }
                });
                Collections.sort(inactiveList, new Comparator<model>() {
                    public int compare(model o1, model o2) {
                        return compareSignalInactive(o1, o2);
                    }
                });
            } else if (sortType == 1) {
                Collections.sort(pinList, new Comparator<model>() {
                    public int compare(model o1, model o2) {
                        // Name order uses String.compareTo, so it is case-sensitive and uppercase
                        // letters come before lowercase ones.
                        return o1.getDeviceName().compareTo(o2.getDeviceName());
                    }
                });
                Collections.sort(pinInactiveList, new Comparator<model>() {
                    public int compare(model o1, model o2) {
                        return o1.getDeviceName().compareTo(o2.getDeviceName());
                    }
                });
                Collections.sort(activeList, new Comparator<model>() {
                    public int compare(model o1, model o2) {
                        return o1.getDeviceName().compareTo(o2.getDeviceName());
                    }
                });
                Collections.sort(inactiveList, new Comparator<model>() {
                    public int compare(model o1, model o2) {
                        return o1.getDeviceName().compareTo(o2.getDeviceName());
                    }
                });
            }
            // The list is rebuilt in place so the adapter, which shares this instance, shows the
            // new order after the notify in refreshList.
            modelList.clear();
            modelList.addAll(pinList);
            modelList.addAll(pinInactiveList);
            modelList.addAll(activeList);
            modelList.addAll(inactiveList);
        }
    }

    /**
     * Higher signal progress comes first: for 80 and 50 the result is 50 - 80 = -30, so the 80
     * device sorts ahead. All four comparators use this same rule.
     */
    public static int compareSignalPinnedActive(model devicemodel1, model devicemodel2) {
        return devicemodel2.getSignalProgress() - devicemodel1.getSignalProgress();
    }

    public static int compareSignalPinnedInactive(model devicemodel1, model devicemodel2) {
        return devicemodel2.getSignalProgress() - devicemodel1.getSignalProgress();
    }

    public static int compareSignalActive(model devicemodel1, model devicemodel2) {
        return devicemodel2.getSignalProgress() - devicemodel1.getSignalProgress();
    }

    public static int compareSignalInactive(model devicemodel1, model devicemodel2) {
        return devicemodel2.getSignalProgress() - devicemodel1.getSignalProgress();
    }

    public final void init() {
        // Order matters: initSortPopWindow reads the stored mode to mark the selected option,
        // loadDevices creates the list before setAdapter binds it, and the handler must exist
        // before the runnable is posted.
        initTitle();
        initSortPopWindow();
        loadDevices();
        setAdapter();
        handler = new Handler();
        // check if bluetooth is supported
        if (!BluetoothAdmin.getBluetoothAdminInstance().isCheckBleAdapter(this)) {
            ToastUtil.showToast(this, getResources().getString(R.string.toast_device_not_support_bluetooth));
        } else {
            handler.post(runnable);
        }
    }

    public final void initTitle() {
        setTitle(R.string.bluetooth_list_title);
    }

    public final void initSortPopWindow() {
        View content = LayoutInflater.from(this).inflate(R.layout.pop_sort_menu, null);
        // The popup spans the screen width and fits its content height.
        this.popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so the popup can close on outside touches; on dismiss the
        // dimming from showSortPopWindow is undone.
        this.popupWindow.setBackgroundDrawable(new ColorDrawable());
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                restoreWindowAlpha();
            }
        });
        content.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSortPopWindowDelayed(v);
            }
        });
        btn_sort_by_signal = content.findViewById(R.id.btn_sort_by_signal);
        btn_sort_by_name = content.findViewById(R.id.btn_sort_by_name);
        btn_sort_by_none = content.findViewById(R.id.btn_sort_by_none);
        // Icons start from the stored mode, defaulting to 0, which is signal order.
        int sort = LocalInfoUtil.getInt(this, "bluetooth", "sort", 0);
        updateSortIcons(sort);
        btn_sort_by_signal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSortBySignalClick(v);
            }
        });
        btn_sort_by_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSortByNameClick(v);
            }
        });
        btn_sort_by_none.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSortByNoneClick(v);
            }
        });
    }

    public final void updateSortIcons(int sort) {
        // setCompoundDrawables uses the drawable's own bounds, so they are set to its natural size
        // first. Only values 0, 1 and 2 move the check mark; any other value leaves the icons as
        // they were.
        Drawable drawable = getResources().getDrawable(R.mipmap.ic_selected);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        if (sort == 0) {
            this.btn_sort_by_signal.setCompoundDrawables(null, null, drawable, null);
            this.btn_sort_by_name.setCompoundDrawables(null, null, null, null);
            this.btn_sort_by_none.setCompoundDrawables(null, null, null, null);
        } else if (sort == 1) {
            this.btn_sort_by_signal.setCompoundDrawables(null, null, null, null);
            this.btn_sort_by_name.setCompoundDrawables(null, null, drawable, null);
            this.btn_sort_by_none.setCompoundDrawables(null, null, null, null);
        } else if (sort == 2) {
            this.btn_sort_by_signal.setCompoundDrawables(null, null, null, null);
            this.btn_sort_by_name.setCompoundDrawables(null, null, null, null);
            this.btn_sort_by_none.setCompoundDrawables(null, null, drawable, null);
        }
    }

    public void requestLocationPermission(){
        // The result comes back in onRequestPermissionsResult with this same request code.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1213);
    }

    /**
     * Modes map as 0 signal, 1 name and 2 none, the same values sortModels and updateSortIcons
     * read.
     */
    public void onSortBySignalClick(View view) {
        applySort(view, 0);
    }

    public void onSortByNameClick(View view) {
        applySort(view, 1);
    }

    public void onSortByNoneClick(View view) {
        applySort(view, 2);
    }

    public void onBadgeClick(int badgeId) {
        // badgeId is not used; settings open after a 200 ms delay on a new Handler.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                openSettings();
            }
        }, 200);
    }

    public void restoreWindowAlpha() {
        WindowManager.LayoutParams windowLayoutParams = getWindow().getAttributes();
        // Resets the dimming applied while the sort popup is open; called from the popup's dismiss
        // listener.
        windowLayoutParams.alpha = 1f;
        getWindow().setAttributes(windowLayoutParams);
    }

    public void showSortPopWindow() {
        if (this.popupWindow != null) {
            WindowManager.LayoutParams windowLayoutParams = getWindow().getAttributes();
            // The window is dimmed to 70 percent opacity for as long as the popup is open.
            windowLayoutParams.alpha = 0.7f;
            getWindow().setAttributes(windowLayoutParams);
            View content = View.inflate(this, R.layout.activity_main, null);
            // The popup is shown against the bottom edge of the screen, spanning its full width.
            this.popupWindow.showAtLocation(content, Gravity.BOTTOM, 0, 0);
        }
    }

    public void dismissSortPopWindow() {
        if (this.popupWindow != null) {
            this.popupWindow.dismiss();
        }
    }

    public void hideSortPopWindow() {
        if (this.popupWindow != null) {
            this.popupWindow.dismiss();
        }
    }

    public void openSettings() {
        Intent i = new Intent(this, SettingsActivity.class);
        startActivity(i);
    }

    public void turnOnBluetooth() {
        startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
    }

    private  void newInterstitialAd() {
        // A new interstitial is built for each call and shown as soon as it loads; a failed load
        // is only logged and shows nothing.
        final InterstitialAd ad=new InterstitialAd(MainActivity.this);
        ad.setAdUnitId(getString(R.string.interstitial_id));
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                ad.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("b","vv");
            }

            @Override
            public void onAdClosed() {

            }
        });
        AdRequest adRequest =new AdRequest.Builder().build();
        ad.loadAd(adRequest);
    }

    /**
     * The cancel button closes the popup after 200 ms, posted on the clicked view.
     */
    public void dismissSortPopWindowDelayed(View view) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideSortPopWindow();
            }
        }, 200);
    }

    /**
     * Marks the choice, saves it and re-sorts right away, so the list is already in the new order
     * when the popup closes 200 ms later.
     */
    public final void applySort(View view, int newSort) {
        updateSortIcons(newSort);
        LocalInfoUtil.putInt(MainActivity.this, "bluetooth", "sort", newSort);
        refreshList();
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.dismissSortPopWindow();
            }
        }, 200);
    }
}
