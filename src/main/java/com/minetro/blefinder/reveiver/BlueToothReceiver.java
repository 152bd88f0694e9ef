/*
 * Turns Bluetooth discovery and adapter broadcasts into EventBus events. Each found device is
 * built into a model by BLEDeviceFactory, stored in the BluetoothAdmin singleton and posted as a
 * BluetoothDevicesEvent. The end of discovery is posted as the same event type with no model, and
 * adapter on/off changes as a BluetoothStateEvent.
 */
package com.minetro.blefinder.reveiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.minetro.blefinder.model;
import com.minetro.blefinder.util.BLEDeviceFactory;
import com.minetro.blefinder.util.BluetoothAdmin;
import com.minetro.blefinder.util.BluetoothDevicesEvent;
import com.minetro.blefinder.util.BluetoothStateEvent;

import org.greenrobot.eventbus.EventBus;

public class BlueToothReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (action.equals(BluetoothDevice.ACTION_FOUND)) {

            // 将Intent中获取到蓝牙设备对象
            BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            Log.d("vcv", "bb" + bluetoothDevice.getName());

            if (bluetoothDevice != null) {
                // 根据蓝牙信息，从工具类获取设备对象
                model deviceBean = BLEDeviceFactory.getBlemodel(context, bluetoothDevice, intent.getExtras().getShort(BluetoothDevice.EXTRA_RSSI), bluetoothDevice.getName(),
                        bluetoothDevice.getAddress() + "fhfh");
                // 将获取的对象存入Map集合
                BluetoothAdmin.getBluetoothAdminInstance().setStringmodelMap(deviceBean);
                // The model is stored in BluetoothAdmin first, then broadcast; DeviceFindActivity
                // matches it by MAC address.
                EventBus.getDefault().post(new BluetoothDevicesEvent(deviceBean));
            }


        } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {

            // A null model marks the end of discovery; DeviceFindActivity returns early on it.
            EventBus.getDefault().post(new BluetoothDevicesEvent(null));

            Log.d("vcv1", "bb");

        } else {

            // Every other action is read as an adapter state change; a missing EXTRA_STATE falls
            // back to ERROR, which matches neither branch and posts nothing.
            int int_state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (int_state == BluetoothAdapter.STATE_OFF) {
                Log.d("vcv2", "bb");
                EventBus.getDefault().post(new BluetoothStateEvent(false));

            } else if (int_state == BluetoothAdapter.STATE_ON) {

                Log.d("vcv3", "bb");
                EventBus.getDefault().post(new BluetoothStateEvent(true));

            }

        }
    }
}
