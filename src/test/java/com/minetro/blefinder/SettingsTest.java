/*
 * Checks the settings screen, reached from the main screen's toolbar icon, while MainActivity
 * keeps running behind it. It covers the title and up arrow, the three signal display choices and
 * the unknown-name filter switch. Each signal choice is checked by rereading the main list's row
 * after an idle. The test ends by opening the device info screen and leaving through the home
 * button.
 */
package com.minetro.blefinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.minetro.blefinder.ui.DeviceInfoActivity;
import com.minetro.blefinder.ui.MainActivity;
import com.minetro.blefinder.ui.SettingsActivity;
import com.minetro.blefinder.util.LocalInfoUtil;

import org.junit.Test;

/** Job 10: the settings screen. */
public class SettingsTest extends AppTest {

    @Test
    public void signalChoiceIsStoredAndChangesTheRows() {
        MainActivity main = startMain();
        found("00:11:22:33:44:01", "Speaker", -60);
        idleFor(5000);
        ((View) main.findViewById(R.id.iv_icon).getParent()).performClick();
        idleFor(200);
        SettingsActivity settings = startNext(main, SettingsActivity.class);
        assertEquals("Settings", settings.getTitle().toString());
        assertTrue((settings.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The signal display starts in text mode, marked by the visible image_signal_text.
        assertEquals(View.VISIBLE, settings.image_signal_text.getVisibility());
        assertEquals("1", ((TextView) settings.findViewById(R.id.text_remind_change)).getText().toString());

        settings.findViewById(R.id.layout_signal_percentage).performClick();
        // Only one mark shows at a time; in percentage mode -60 reads 75, matching ModelTest's
        // line (135 - 60 = 75).
        assertEquals(View.VISIBLE, settings.image_signal_percentage.getVisibility());
        assertEquals(View.INVISIBLE, settings.image_signal_text.getVisibility());
        idleFor(5000);
        assertEquals("75", DeviceListTest.text(DeviceListTest.row(main, 0), R.id.text_signal));
        settings.findViewById(R.id.layout_signal_raw).performClick();
        idleFor(5000);
        // Raw mode shows the rssi value itself.
        assertEquals("-60", DeviceListTest.text(DeviceListTest.row(main, 0), R.id.text_signal));
        settings.findViewById(R.id.layout_signal_text).performClick();
        idleFor(5000);
        assertEquals("hot", DeviceListTest.text(DeviceListTest.row(main, 0), R.id.text_signal));
        // Back in text mode, the stored signalType is 0.
        assertEquals(0, LocalInfoUtil.getInt(settings, "bluetooth", "signalType"));

        settings.switch_unknown_name.performClick();
        assertTrue(LocalInfoUtil.getBoolean(settings, "bluetooth", "filterUnknown"));

        settings.findViewById(R.id.layout_setting_device).performClick();
        startNext(settings, DeviceInfoActivity.class);
        // The home item in the action bar finishes settings.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        idleFor(200);
        assertTrue(settings.isFinishing());
    }
}
