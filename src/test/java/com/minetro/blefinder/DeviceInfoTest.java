/*
 * Checks the device-information screen under Robolectric by comparing each row's text with the
 * matching Build field or a fixed string. Each test first sets the Bluetooth LE system feature on
 * the shadow package manager. It then opens DeviceInfoActivity, either through MainActivity's
 * toolbar menu or on its own. The second test starts a fresh screen after each change of the
 * feature and reads the rows as that new instance shows them.
 */
package com.minetro.blefinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.minetro.blefinder.ui.DeviceInfoActivity;
import com.minetro.blefinder.ui.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 11: what the phone itself offers. */
public class DeviceInfoTest extends AppTest {

    @Test
    public void showsThePhonesFacts() {
        bleFeature(true);
        MainActivity main = startMain();
        ((Toolbar) main.findViewById(androidx.appcompat.R.id.action_bar)).getMenu().performIdentifierAction(R.id.device_info, 0);
        // The menu action only asks MainActivity to open the screen; startNext, inherited from
        // AppTest, yields the DeviceInfoActivity that the menu item led to.
        DeviceInfoActivity info = startNext(main, DeviceInfoActivity.class);
        assertEquals(Build.MODEL, text(info, R.id.device_info_device_name));
        assertEquals(Build.VERSION.RELEASE, text(info, R.id.device_info_android_version));
        assertEquals(Build.MANUFACTURER, text(info, R.id.device_info_manufacturer));
        // Build.MODEL is expected twice, since both the device-name row and the model row show it.
        assertEquals(Build.MODEL, text(info, R.id.device_info_model));
        assertEquals(Build.DISPLAY, text(info, R.id.device_info_build_version));
        assertEquals(Build.BOARD, text(info, R.id.device_info_board));
        assertEquals(Build.PRODUCT, text(info, R.id.device_info_product));
        assertEquals("Yes", text(info, R.id.device_info_ble_supported));
        // Compare the second test: with the same feature on, a screen started without startMain
        // expects "Unknown" for this row.
        assertEquals("Yes", text(info, R.id.device_info_lollipop_api_supported));
        assertEquals("1650", text(info, R.id.device_info_max_advertising_data_length));
        // The pixel and dip rows agree at 320 by 470, so the density scale is 1, and the aspect
        // row is 470 / 320 = 1.46875.
        assertEquals("320 x 470", text(info, R.id.device_info_dimensions_px));
        assertEquals("320 x 470", text(info, R.id.device_info_dimensions_dip));
        assertEquals("1.46875", text(info, R.id.device_info_aspect));

        // The back button must finish the activity, which isFinishing confirms.
        info.findViewById(R.id.btn_back).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void bleRowsFollowTheFeatureAndTheAdapter() {
        bleFeature(false);
        // start with null as its second argument opens the screen directly, without MainActivity
        // in between.
        DeviceInfoActivity info = start(DeviceInfoActivity.class, null);
        assertEquals("No", text(info, R.id.device_info_ble_supported));
        assertEquals("No", text(info, R.id.device_info_lollipop_api_supported));
        // Without the feature, the advertising-length row shows "Not available" instead of a
        // number.
        assertEquals("Not available", text(info, R.id.device_info_max_advertising_data_length));

        bleFeature(true);
        // A new instance is started because the first one has already filled its rows with the old
        // feature value.
        info = start(DeviceInfoActivity.class, null);
        assertEquals("Yes", text(info, R.id.device_info_ble_supported));
        assertEquals("Unknown", text(info, R.id.device_info_lollipop_api_supported));
    }

    /**
     * Sets or clears FEATURE_BLUETOOTH_LE on Robolectric's shadow package manager, which
     * hasSystemFeature then reports to the app; call it before the screen starts.
     */
    static void bleFeature(boolean present) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, present);
    }

    /**
     * Reads a row's shown text by view id; the cast assumes the id names a TextView.
     */
    static String text(DeviceInfoActivity info, int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }
}
