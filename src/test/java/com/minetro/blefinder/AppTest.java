/*
 * Base for the Robolectric tests. Its helpers start screens and keep their controllers, and drive
 * the main looper. They also act as the phone's Bluetooth stack by sending ACTION_FOUND broadcasts
 * and by calling the registered BLE scan callbacks directly. Most helpers idle the main looper
 * after acting, so posted work has run before the test checks the screens. After each test,
 * screens still alive are destroyed and BluetoothAdmin is released, which stops its scan and
 * clears its kept devices.
 */
package com.minetro.blefinder;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.minetro.blefinder.ui.MainActivity;
import com.minetro.blefinder.util.BluetoothAdmin;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The host's phone for the tests: its adapter, the devices around it and the screens started,
 * which are closed after each test so that nothing stays subscribed to EventBus.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Filled by start and read by closeScreens.
     */
    public final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : started) {
            // Only screens not yet destroyed are taken through pause, stop and destroy.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // The BluetoothAdmin singleton outlives each test, so its scan and device map are cleared
        // here; otherwise one test's devices would show in the next.
        BluetoothAdmin.getBluetoothAdminInstance().release();
    }

    public <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the screen through create, start, resume and making it visible before it is
        // handed back.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    /** The screen that the given one started last, started in its turn. */
    public <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity takes the intent off the queue, so each started screen can be
        // taken only once. A missing or different intent fails with whatever was found.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("not started: " + type.getSimpleName() + ", but " + intent);
        }
        return start(type, intent);
    }

    /** The launcher with Bluetooth on and the location permission granted when it asks. */
    public MainActivity startMain() {
        grantLocation();
        // The adapter must be on before MainActivity starts, so that its Bluetooth check passes.
        adapter().enable();
        MainActivity main = start(MainActivity.class, null);
        answerPermission(main, PackageManager.PERMISSION_GRANTED);
        return main;
    }

    /** Waits for MainActivity's request (posted 200 ms after onStart) and answers it. */
    public void answerPermission(MainActivity main, int result) {
        idleFor(200);
        // The request must carry code 1213, the same code handed back to
        // onRequestPermissionsResult below.
        if (shadowOf(main).getLastRequestedPermission().requestCode != 1213) {
            throw new AssertionError("location permission not asked for");
        }
        // Takes one started intent off the queue, so a later startNext sees only screens started
        // after the answer.
        shadowOf(main).getNextStartedActivity();
        main.onRequestPermissionsResult(1213, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{result});
        idle();
    }

    public static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public static BluetoothDevice device(String mac, String name) {
        // getRemoteDevice gives a device for the MAC; the shadow's name is what getName returns
        // later.
        BluetoothDevice device = adapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        return device;
    }

    /** Classic discovery finds a device: the system's ACTION_FOUND broadcast. */
    public static void found(String mac, String name, int rssi) {
        Intent intent = new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device(mac, name))
                .putExtra(BluetoothDevice.EXTRA_RSSI, (short) rssi);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle();
    }

    /** The running BLE scans see a device's advertisement. */
    public static void bleResult(String mac, String name, int rssi) {
        // A result with an empty advertisement record and a timestamp of 0.
        ScanResult result = new ScanResult(device(mac, name), ScanRecord.parseFromBytes(new byte[0]), rssi, 0L);
        // Iterates over a copy, since a callback may start or stop scans and change the set while
        // the loop runs.
        for (ScanCallback callback : new ArrayList<>(scanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        idle();
    }

    public static Set<ScanCallback> scanCallbacks() {
        return shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks();
    }

    public static void idle() {
        // Runs the tasks that are already due on the main looper, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        // Moves the looper clock forward by the given time and runs each delayed task as it falls
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
