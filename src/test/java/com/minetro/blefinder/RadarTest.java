/*
 * Tests the radar screen, RaderScaningActivity, opened from MainActivity's menu. It places device
 * icons inside the custom radar view, nearer the centre for a stronger signal, and shows a count
 * in tv_near. Reports come through bleResult and found. The last controller in started is then
 * driven to destroy to check that the screen's scan callback and discovery end with it. With
 * Bluetooth off, the screen asks to enable it and still closes through its back button.
 */
package com.minetro.blefinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.minetro.blefinder.ui.MainActivity;
import com.minetro.blefinder.ui.RaderScaningActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Job 9: the radar screen. */
public class RadarTest extends AppTest {

    /**
     * The same addresses as in DeviceListTest.
     */
    static final String BAND = "00:11:22:33:44:02";
    static final String SPEAKER = "00:11:22:33:44:01";

    @Test
    public void placesOneIconPerDeviceByItsSignal() {
        MainActivity main = startMain();
        ((Toolbar) main.findViewById(androidx.appcompat.R.id.action_bar)).getMenu().performIdentifierAction(R.id.radar_scanning, 0);
        RaderScaningActivity radar = startNext(main, RaderScaningActivity.class);
        assertTrue(adapter().isDiscovering());
        // scanCallback is a field of the radar screen, and it must be among the registered BLE
        // callbacks.
        assertTrue(scanCallbacks().contains(radar.scanCallback));

        bleResult(BAND, "Band", -50);
        found(SPEAKER, "Speaker", -100);
        ViewGroup radarView = radar.findViewById(R.id.mRadarCustom);
        // Two devices give three children; the test treats children 1 and 2 as the Band and
        // Speaker icons, in report order.
        assertEquals(3, radarView.getChildCount());
        assertEquals("2", ((TextView) radar.findViewById(R.id.tv_near)).getText().toString());
        // Band at -50 is stronger than Speaker at -100, so its icon sits nearer the centre.
        assertTrue(fromCentre(radarView, 1) < fromCentre(radarView, 2));

        // A new report for BAND moves its existing icon instead of adding one; at -120 it is now
        // weaker than Speaker and lies farther out.
        bleResult(BAND, "Band", -120);
        assertEquals(3, radarView.getChildCount());
        assertEquals("2", ((TextView) radar.findViewById(R.id.tv_near)).getText().toString());
        assertTrue(fromCentre(radarView, 1) > fromCentre(radarView, 2));

        radarView.getChildAt(2).performClick();
        // The first log line under the tag "click" must be " 65", leading space included.
        assertEquals(" 65", ShadowLog.getLogsForTag("click").get(0).msg);

        // Destroying the last started controller, the radar, must unregister its scan callback and
        // stop discovery.
        started.get(started.size() - 1).pause().stop().destroy();
        assertFalse(scanCallbacks().contains(radar.scanCallback));
        assertFalse(adapter().isDiscovering());
    }

    @Test
    public void backButtonClosesTheRadarWithBluetoothOff() {
        MainActivity main = startMain();
        // The adapter is disabled before the radar opens, so the radar asks the system to enable
        // Bluetooth as it starts.
        adapter().disable();
        ((Toolbar) main.findViewById(androidx.appcompat.R.id.action_bar)).getMenu().performIdentifierAction(R.id.radar_scanning, 0);
        RaderScaningActivity radar = startNext(main, RaderScaningActivity.class);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(radar).getNextStartedActivity().getAction());

        // The back button finishes the screen, and the rest of the lifecycle then runs to destroy
        // without the adapter ever being on.
        radar.findViewById(R.id.btn_back).performClick();
        assertTrue(radar.isFinishing());
        started.get(started.size() - 1).pause().stop().destroy();
        assertTrue(radar.isDestroyed());
    }

    /** How far the radar's child is from its centre, the radar laid out 300 px square. */
    static double fromCentre(ViewGroup radarView, int child) {
        // Lays the radar out at 300 by 300 px so child positions are fixed, then measures from the
        // child's centre to (150, 150). A child spanning 140 to 160 on both axes gives 0.
        radarView.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        radarView.layout(0, 0, 300, 300);
        View view = radarView.getChildAt(child);
        return Math.hypot((view.getLeft() + view.getRight()) / 2.0 - 150, (view.getTop() + view.getBottom()) / 2.0 - 150);
    }
}
