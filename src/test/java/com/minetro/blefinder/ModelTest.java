/*
 * Plain unit tests, without Robolectric, of the model values derived from RSSI: the distance text,
 * the signal level behind the icon, and the 0-to-100 progress. Each case builds a model through
 * withRssi, which sets only the rssi.
 */
package com.minetro.blefinder;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The rules of the model that every row and the find screen rest on. */
public class ModelTest {

    static model withRssi(int rssi) {
        model device = new model();
        device.setrssi(rssi);
        return device;
    }

    @Test
    public void distanceTextAndItsUnit() {
        assertEquals("< 10.0 meters", withRssi(-84).getDistance());
        // The unit follows the value: "meter" up to 1.0 and "meters" above it, as -59 and -61
        // show.
        assertEquals("< 1.0 meter", withRssi(-59).getDistance());
        assertEquals("< 0.9 meter", withRssi(-58).getDistance());
        assertEquals("< 1.2 meters", withRssi(-61).getDistance());
    }

    @Test
    public void signalLevelBoundsAreStrict() {
        // Each pair is an rssi and its expected level; each bound belongs to the lower level, so
        // -65 is 3 while -64 is 4.
        int[][] levels = {{-64, 4}, {-65, 3}, {-74, 3}, {-75, 2}, {-84, 2}, {-85, 1}, {-120, 1}};
        for (int[] level : levels) {
            assertEquals("rssi " + level[0], level[1], withRssi(level[0]).getSignalLevel());
        }
    }

    @Test
    public void signalProgressIsClampedToZeroAndHundred() {
        assertEquals(100, withRssi(-20).getSignalProgress());
        assertEquals(100, withRssi(-35).getSignalProgress());
        // The values fit a line from 0 at -135 to 100 at -35, one point per dB: -80 gives 135 - 80
        // = 55.
        assertEquals(55, withRssi(-80).getSignalProgress());
        assertEquals(0, withRssi(-135).getSignalProgress());
        assertEquals(0, withRssi(-150).getSignalProgress());
    }
}
