/*
 * Drives MainActivity's device list under Robolectric and reads the RecyclerView rows after each
 * step. Devices arrive through found and bleResult, the two routes the test names call discovery
 * and the BLE scan, and idleFor runs the main looper for set times. The tests cover which of three
 * panels shows for each adapter state and how rows merge by address. They also check sorting by
 * signal, name or arrival, "lost" rows after silence, pinning, custom names, and dropping nameless
 * devices while filtered. The sort choice, pins and names must survive a restart through
 * LocalInfoUtil's "bluetooth" store. The static helpers panel, row, names and text are also used
 * by SettingsTest.
 */
package com.minetro.blefinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.minetro.blefinder.ui.MainActivity;
import com.minetro.blefinder.util.LocalInfoUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 2 to 7: the main screen's panels and its list of devices. */
public class DeviceListTest extends AppTest {

    /**
     * Fixed addresses make repeated reports of one device land on the same row; SPEAKER and BAND
     * match RadarTest's.
     */
    static final String SPEAKER = "00:11:22:33:44:01";
    static final String BAND = "00:11:22:33:44:02";
    static final String KEYS = "00:11:22:33:44:03";

    @Test
    public void panelsFollowTheAdapter() {
        // grantLocation, then answerPermission with granted, mimics the user allowing location so
        // the screen moves past the permission step.
        grantLocation();
        MainActivity main = start(MainActivity.class, null);
        answerPermission(main, PackageManager.PERMISSION_GRANTED);
        // With permission granted but the adapter still off, the Bluetooth-off panel shows, and
        // its button asks the system to enable Bluetooth.
        assertEquals(R.id.layout_bluetooth_off, panel(main));
        // Earlier start requests are cleared so that getNextStartedActivity returns the one made
        // by this click.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.btn_turn_on_bluetooth).performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(main).getNextStartedActivity().getAction());

        // Enabling the shadow adapter alone does not switch the panel; the STATE_ON broadcast sent
        // by adapterState does, after which discovery and exactly one BLE scan are running.
        adapter().enable();
        adapterState(BluetoothAdapter.STATE_ON);
        assertEquals(R.id.layout_no_device, panel(main));
        assertTrue(adapter().isDiscovering());
        assertEquals(1, scanCallbacks().size());
        // While location is on, the location button on the empty panel opens the app's details
        // settings.
        main.findViewById(R.id.btn_enable_location).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        // With location services off, the button with the Bluetooth-on id leads to the location
        // source settings instead.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        main.findViewById(R.id.btn_turn_on_bluetooth).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        found(SPEAKER, "Speaker", -60);
        // 5000 ms of looper time lets the list refresh, after which the list replaces the empty
        // panel.
        idleFor(5000);
        assertEquals(R.id.list_ble, panel(main));
        // Turning the adapter off brings back the Bluetooth-off panel even though a row exists.
        adapterState(BluetoothAdapter.STATE_OFF);
        assertEquals(R.id.layout_bluetooth_off, panel(main));
    }

    @Test
    public void discoveryAndTheBleScanMakeOneRowPerDevice() {
        MainActivity main = startMain();
        // Speaker comes through found and Band through bleResult, and both end up as rows in the
        // same list.
        found(SPEAKER, "Speaker", -60);
        bleResult(BAND, "Band", -80);
        idleFor(5000);
        assertEquals(Arrays.asList("Speaker", "Band"), names(main));
        View speaker = row(main, 0);
        // At -60 the distance reads "< 1.1 meters", between ModelTest's -59 giving 1.0 and -61
        // giving 1.2; -60 is above -65, so the icon is level 4.
        assertEquals("< 1.1 meters", text(speaker, R.id.text_distance));
        assertEquals("hot", text(speaker, R.id.text_signal));
        assertEquals(R.mipmap.ic_signal_4, icon(speaker, R.id.image_signal));
        // -80 is labelled "cold", and -90 later gives "freezing", so the label falls with the
        // signal.
        assertEquals("cold", text(row(main, 1), R.id.text_signal));

        // A second report for SPEAKER updates its row instead of adding one, and its weaker -90
        // moves it below Band in the default signal order.
        bleResult(SPEAKER, "Speaker", -90);
        idleFor(5000);
        assertEquals(Arrays.asList("Band", "Speaker"), names(main));
        assertEquals("freezing", text(row(main, 1), R.id.text_signal));

        // After cancelDiscovery and a DISCOVERY_FINISHED broadcast, the screen starts discovery
        // again, so isDiscovering is true.
        adapter().cancelDiscovery();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idle();
        assertTrue(adapter().isDiscovering());

        // Only BAND is reported during these 30000 ms, so the silent SPEAKER turns lost: its
        // signal reads "lost", its distance "-", and its name turns grey.
        bleResult(BAND, "Band", -80);
        idleFor(30000);
        View lost = row(main, 1);
        assertEquals("Speaker", text(lost, R.id.text_device_name));
        assertEquals("lost", text(lost, R.id.text_signal));
        assertEquals("-", text(lost, R.id.text_distance));
        assertEquals(main.getColor(R.color.gray_ripple), ((TextView) lost.findViewById(R.id.text_device_name)).getCurrentTextColor());

        // No idle runs between found and the read, so this report reaches the rows without the
        // timed refresh, and the lost Speaker stays last behind the new device.
        found(KEYS, "Keys", -40);
        assertEquals(Arrays.asList("Keys", "Band", "Speaker"), names(main));
    }

    @Test
    public void sortChoiceOrdersTheRowsAndIsKept() {
        MainActivity main = startMain();
        found(SPEAKER, "speaker", -80);
        found(BAND, "Band", -60);
        found(KEYS, "keys", -70);
        idleFor(5000);
        // The default order is strongest first: Band -60, keys -70, speaker -80.
        assertEquals(Arrays.asList("Band", "keys", "speaker"), names(main));

        // The sort button opens the choices; btn_sort_by_name is a MainActivity field the test
        // reaches directly.
        main.findViewById(R.id.btn_sort).performClick();
        main.btn_sort_by_name.performClick();
        assertEquals(Arrays.asList("Band", "keys", "speaker"), names(main));
        // By signal, speaker at -40 would now come first; under name order it stays last.
        bleResult(SPEAKER, "speaker", -40);
        idleFor(5000);
        assertEquals(Arrays.asList("Band", "keys", "speaker"), names(main));
        // The chosen option carries a right-hand compound drawable, at index 2, as its mark, and
        // the others carry none.
        assertNotNull(main.btn_sort_by_name.getCompoundDrawables()[2]);
        assertNull(main.btn_sort_by_signal.getCompoundDrawables()[2]);

        main.btn_sort_by_none.performClick();
        bleResult(KEYS, "keys", -70);
        idleFor(5000);
        // With no sort, the rows return to the order the devices were first found in (speaker,
        // Band, keys), even after a fresh report for keys.
        assertEquals(Arrays.asList("speaker", "Band", "keys"), names(main));

        closeScreens();
        main = startMain();
        // After the restart, the choice is read back from the "bluetooth" store, where 2 is the
        // value this test expects for no sort.
        assertEquals(2, LocalInfoUtil.getInt(main, "bluetooth", "sort"));
        assertNotNull(main.btn_sort_by_none.getCompoundDrawables()[2]);
        assertNull(main.btn_sort_by_name.getCompoundDrawables()[2]);
    }

    @Test
    public void pinKeepsARowOnTopAfterARestart() {
        MainActivity main = startMain();
        found(SPEAKER, "Speaker", -50);
        found(BAND, "Band", -90);
        idleFor(5000);
        // Band at -90 is second by signal; pinning it through its pin text lifts it to the top.
        row(main, 1).findViewById(R.id.text_pin).performClick();
        idle();
        assertEquals(Arrays.asList("Band", "Speaker"), names(main));
        // A pinned row's text reads "Unpin", and its pin image is turned -45 degrees.
        assertEquals("Unpin", text(row(main, 0), R.id.text_pin));
        assertEquals(-45f, row(main, 0).findViewById(R.id.img_pin).getRotation(), 0f);

        // The pin image also toggles: clicking it on the pinned row unpins Band, and Speaker's
        // stronger signal puts Speaker back on top.
        row(main, 0).findViewById(R.id.img_pin).performClick();
        idle();
        assertEquals(Arrays.asList("Speaker", "Band"), names(main));
        // Band, now at position 1, is pinned again through the image, and with no idle that pin
        // still holds after the restart.
        row(main, 1).findViewById(R.id.img_pin).performClick();

        closeScreens();
        main = startMain();
        found(SPEAKER, "Speaker", -50);
        found(BAND, "Band", -90);
        idleFor(5000);
        // The restarted screen gets fresh reports, yet Band comes first despite -90, so the pin
        // was kept by address.
        assertEquals(Arrays.asList("Band", "Speaker"), names(main));
        assertEquals("Unpin", text(row(main, 0), R.id.text_pin));
    }

    @Test
    public void pinnedComeFirstAndLostComeLastWithinEachGroup() {
        MainActivity main = startMain();
        found(SPEAKER, "Speaker", -40);
        found("00:11:22:33:44:04", "Lamp", -45);
        idleFor(5000);
        row(main, 0).findViewById(R.id.text_pin).performClick();
        // Speaker is pinned, then 26000 ms pass with no reports before Band and Keys appear.
        idleFor(26000);
        found(BAND, "Band", -90);
        found(KEYS, "Keys", -80);
        idleFor(5000);
        // Speaker is first as pinned, and Keys at -80 comes before Band at -90 by signal. Lamp,
        // silent since the start, is last as lost even though its -45 was strong.
        assertEquals(Arrays.asList("Speaker", "Keys", "Band", "Lamp"), names(main));
        row(main, 2).findViewById(R.id.text_pin).performClick();
        idle();
        // Once Band is pinned it goes above Speaker, which is pinned but silent, so lost rows sink
        // within the pinned group too.
        assertEquals(Arrays.asList("Band", "Speaker", "Keys", "Lamp"), names(main));
    }

    @Test
    public void renameShowsTheNewNameOverTheRawOneAndIsKept() {
        MainActivity main = startMain();
        found(KEYS, "Tag-7F", -60);
        idleFor(5000);
        rename(main, "My keys", DialogInterface.BUTTON_POSITIVE);
        // A custom name replaces the shown name, and the raw advertised name moves to a second
        // line that becomes visible.
        assertEquals("My keys", text(row(main, 0), R.id.text_device_name));
        assertEquals("Tag-7F", text(row(main, 0), R.id.text_device_name_raw));
        assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.layout_raw_name).getVisibility());
        // Cancelling the dialog leaves the earlier custom name in place.
        rename(main, "Wallet", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("My keys", text(row(main, 0), R.id.text_device_name));

        closeScreens();
        main = startMain();
        found(KEYS, "Tag-7F", -60);
        idleFor(5000);
        assertEquals("My keys", text(row(main, 0), R.id.text_device_name));

        // Saving an empty name shows the raw name again and hides the raw line.
        rename(main, "", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Tag-7F", text(row(main, 0), R.id.text_device_name));
        assertEquals(View.GONE, row(main, 0).findViewById(R.id.layout_raw_name).getVisibility());
        // The stored entry, keyed by address plus "name" (here "00:11:22:33:44:03name"), still
        // holds "My keys" after the empty save.
        assertEquals("My keys", LocalInfoUtil.getString(main, "bluetooth", KEYS + "name"));
    }

    @Test
    public void devicesWithoutANameLeaveTheListWhileFiltered() {
        MainActivity main = startMain();
        // The filter flag is written straight to the store, and the refresh that follows the next
        // reports applies it.
        LocalInfoUtil.putBoolean(main, "bluetooth", "filterUnknown", true);
        found(SPEAKER, null, -60);
        found(BAND, "Band", -70);
        idleFor(5000);
        // A device reported with a null name is left out while filterUnknown is true.
        assertEquals(Arrays.asList("Band"), names(main));

        LocalInfoUtil.putBoolean(main, "bluetooth", "filterUnknown", false);
        // BAND is reported again to prompt a refresh; the nameless SPEAKER returns with an empty
        // name, ahead of Band by its stronger -60.
        found(BAND, "Band", -70);
        idleFor(5000);
        assertEquals(Arrays.asList("", "Band"), names(main));
    }

    /**
     * Opens the rename dialog from the first row and types into the EditText that is the first
     * child of the dialog's custom view. It then presses the given button and idles so the row
     * redraws.
     */
    void rename(MainActivity main, String name, int button) {
        row(main, 0).findViewById(R.id.text_edit).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(name);
        dialog.getButton(button).performClick();
        idle();
    }

    /**
     * Delivers an ACTION_STATE_CHANGED broadcast with the given state and idles so receivers run;
     * the shadow adapter's own state is set separately through enable or disable.
     */
    static void adapterState(int state) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        idle();
    }

    /** The one of the three panels that shows. */
    static int panel(MainActivity main) {
        // The two layout panels are checked first; the sort button's visibility stands for the
        // list, and 0 means none of the three shows.
        for (int id : new int[]{R.id.layout_bluetooth_off, R.id.layout_no_device}) {
            if (main.findViewById(id).getVisibility() == View.VISIBLE) {
                return id;
            }
        }
        return main.findViewById(R.id.btn_sort).getVisibility() == View.VISIBLE ? R.id.list_ble : 0;
    }

    static View row(MainActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.list_ble);
        // Measuring and laying out at 480 by 2000 px before each lookup binds view holders for the
        // current data. findViewHolderForAdapterPosition returns null for a position with no bound
        // holder, which would throw on itemView.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static List<String> names(MainActivity main) {
        List<String> names = new ArrayList<>();
        // Counts from the adapter rather than the RecyclerView's children, so every item is read.
        for (int i = 0; i < main.deviceListAdapter.getItemCount(); i++) {
            names.add(text(row(main, i), R.id.text_device_name));
        }
        return names;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int icon(View row, int id) {
        Drawable drawable = ((ImageView) row.findViewById(id)).getDrawable();
        // Robolectric's shadow drawable records the resource id it was created from, so icons are
        // compared by resource.
        return shadowOf(drawable).getCreatedFromResId();
    }
}
