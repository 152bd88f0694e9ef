/*
 * Robolectric tests of the find screen. Tapping an active row in the device list opens the screen
 * for that device. The screen scans for that one MAC and shows signal, distance and a hot-to-lost
 * grade on its arc. The tests also check the dialogs for leaving and for a lost device. They check
 * that a row seen too long ago opens the inactive-device dialog and starts no screen.
 */
package com.minetro.blefinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.minetro.blefinder.ui.DeviceFindActivity;
import com.minetro.blefinder.ui.MainActivity;
import com.minetro.blefinder.ui.widget.ArcProgressBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Job 8: the find screen follows one device until it is found. */
public class DeviceFindTest extends AppTest {

    /**
     * The MAC of Keys, which the tests also expect as the find screen's scan filter.
     */
    static final String KEYS = "00:11:22:33:44:03";

    DeviceFindActivity openFind() {
        MainActivity main = startMain();
        found(KEYS, "Keys", -60);
        // Five seconds pass before the tap, so the row is still active; the inactive test waits 35
        // s.
        idleFor(5000);
        DeviceListTest.row(main, 0).performClick();
        DeviceFindActivity find = startNext(main, DeviceFindActivity.class);
        idleFor(1000);
        return find;
    }

    @Test
    public void tappingAnActiveRowOpensTheFindScreenForIt() {
        DeviceFindActivity find = openFind();
        assertEquals("Looking for Keys", text(find, R.id.text_looking_for));
        assertTrue(text(find, R.id.text_find_device_tips).contains("Keys"));
        // Built from the -60 dBm reading that discovery gave; the arc reads 75, give or take 1.
        assertEquals(75, find.progress_signal.progress, 1);
        assertEquals("< 1.1 meters", text(find, R.id.text_distance));
        assertEquals("Signal strong", find.progress_signal.secondText);
        assertEquals("(hot)", find.progress_signal.thirdText);

        // Only one scan is active, and its first filter is the followed device's address.
        List<ShadowBluetoothLeScanner.ScanParams> scans = shadowOf(adapter().getBluetoothLeScanner()).getActiveScans();
        assertEquals(1, scans.size());
        assertEquals(KEYS, scans.get(0).scanFilters().get(0).getDeviceAddress());
    }

    @Test
    public void followsItsDeviceOnlyAndShowsItLostAfterTenSeconds() {
        DeviceFindActivity find = openFind();
        // A reading of -95 dBm drops the arc to about 40 and the grade to so cold.
        bleResult(KEYS, "Keys", -95);
        idleFor(1000);
        assertEquals("Signal very weak", find.progress_signal.secondText);
        assertEquals("(so cold)", find.progress_signal.thirdText);
        assertEquals(40, find.progress_signal.progress, 1);

        // bleResult calls every callback without applying the scan filter, so this checks that the
        // screen itself ignores another MAC, even a stronger one.
        bleResult("00:11:22:33:44:09", "Other", -40);
        idleFor(1000);
        assertEquals("(so cold)", find.progress_signal.thirdText);

        // Ten seconds after the last reading from Keys (1 s plus 9 s), the arc turns grey and
        // shows lost, and the button changes to the why-lost question.
        idleFor(9000);
        assertEquals("(lost)", find.progress_signal.thirdText);
        assertEquals(find.getColor(R.color.gray_dark), find.progress_signal.progressColor);
        assertEquals("Why is it lost?", find.btn_found.getText().toString());
    }

    @Test
    public void theSignalArcDrawsWithoutItsTexts() {
        ArcProgressBar arc = new ArcProgressBar(RuntimeEnvironment.getApplication());
        arc.layout(0, 0, 400, 400);
        arc.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
        // An arc drawn with no texts set keeps an empty third text, and drawing must not throw.
        assertEquals("", arc.thirdText);
    }

    @Test
    public void foundAndBackAskToConfirmLeaving() {
        DeviceFindActivity find = openFind();
        find.btn_found.performClick();
        idleFor(200);
        // Cancel on the confirm dialog keeps the screen open.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(find.isFinishing());

        find.onBackPressed();
        // Back shows the same confirm dialog, and OK there finishes the screen.
        assertEquals(find.getString(R.string.dialog_exit_confirm), answer(DialogInterface.BUTTON_POSITIVE));
        assertTrue(find.isFinishing());
    }

    @Test
    public void whenLostTheWhyLostDialogsCancelLeaves() {
        DeviceFindActivity find = openFind();
        // Eleven seconds with no reading after opening passes the ten-second lost mark. The button
        // therefore opens the why-lost dialog, and its Cancel leaves the screen.
        idleFor(11000);
        find.btn_found.performClick();
        idleFor(200);
        assertEquals(find.getString(R.string.dialog_why_lost), answer(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(find.isFinishing());
    }

    @Test
    public void tappingALostRowOpensTheInactiveDeviceDialog() {
        MainActivity main = startMain();
        found(KEYS, "Keys", -60);
        // After 35 s with no sighting the row counts as lost. Tapping it shows the inactive dialog
        // and starts no screen.
        idleFor(35000);
        DeviceListTest.row(main, 0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.dialog_device_inactive), message(dialog));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Presses a button of the dialog that shows and gives its message. */
    static String answer(int button) {
        // The latest dialog Robolectric recorded must still be showing. Its message is read before
        // the click, since the click may dismiss the dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String message = message(dialog);
        dialog.getButton(button).performClick();
        idle();
        return message;
    }

    static String message(AlertDialog dialog) {
        // AlertDialog shows its message in the TextView with the id android.R.id.message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static String text(DeviceFindActivity find, int id) {
        return ((TextView) find.findViewById(id)).getText().toString();
    }
}
