/*
 * Covers the start of MainActivity and its toolbar menu. A toast shows when the adapter reports no
 * Bluetooth support, and a denied location permission leads to the app's settings page. Granted
 * permission starts discovery and one BLE scan. Each of the six menu items is checked by the
 * intent or screen it starts. The tests use AppTest's start, startMain, answerPermission and
 * startNext, and read toasts, dialogs and started intents through Robolectric shadows.
 */
package com.minetro.blefinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.minetro.blefinder.base.MyApplication;
import com.minetro.blefinder.ui.DeviceInfoActivity;
import com.minetro.blefinder.ui.MainActivity;
import com.minetro.blefinder.ui.RaderScaningActivity;
import com.minetro.blefinder.ui.SettingsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 1, the start, and job 12, the menu. */
public class StartTest extends AppTest {

    @Test
    public void withoutBluetoothTheToastSaysSo() {
        // The shadow adapter is marked unsupported before start; the Bluetooth-off panel still
        // shows along with the toast.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        MainActivity main = start(MainActivity.class, null);
        assertEquals(main.getString(R.string.toast_device_not_support_bluetooth), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_bluetooth_off).getVisibility());
    }

    @Test
    public void deniedPermissionLeadsToTheAppsSettingsPage() {
        adapter().enable();
        MainActivity main = start(MainActivity.class, null);
        // Denying the permission brings up a dialog; its positive button opens this app's details
        // page, and discovery never starts.
        answerPermission(main, PackageManager.PERMISSION_DENIED);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The package URI for com.minetro.blefinder is how ACTION_APPLICATION_DETAILS_SETTINGS
        // names the app.
        assertEquals(Uri.fromParts("package", "com.minetro.blefinder", null), settings.getData());
        assertFalse(adapter().isDiscovering());
    }

    @Test
    public void grantedPermissionStartsDiscoveryAndTheBleScan() {
        MainActivity main = startMain();
        assertTrue(adapter().isDiscovering());
        assertEquals(1, scanCallbacks().size());
        assertEquals(main.getString(R.string.bluetooth_list_title), main.getTitle().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_no_device).getVisibility());
        // MyApplication.getInstance returns the same Application object the activity runs under.
        assertSame(main.getApplication(), MyApplication.getInstance());
    }

    @Test
    public void menuItemsStartTheirScreensAndIntents() {
        MainActivity main = startMain();
        Menu menu = ((Toolbar) main.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
        assertEquals(6, menu.size());

        menu.performIdentifierAction(R.id.share_app, 0);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // Only the tail of the share text is checked: the query that names the package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.minetro.blefinder"));

        menu.performIdentifierAction(R.id.rating_app, 0);
        assertEquals("https://play.google.com/store/apps/details?id=com.minetro.blefinder",
                shadowOf(main).getNextStartedActivity().getData().toString());
        menu.performIdentifierAction(R.id.more_app, 0);
        // Only the path of the more-apps link is compared.
        assertEquals("/store/apps/developer", shadowOf(main).getNextStartedActivity().getData().getPath());

        // The device-info and radar items each start their screen, which startNext picks up in
        // turn.
        menu.performIdentifierAction(R.id.device_info, 0);
        startNext(main, DeviceInfoActivity.class);
        menu.performIdentifierAction(R.id.radar_scanning, 0);
        startNext(main, RaderScaningActivity.class);

        ((View) main.findViewById(R.id.iv_icon).getParent()).performClick();
        // Clicking the parent of the toolbar icon, followed by the short idle, opens settings.
        idleFor(200);
        startNext(main, SettingsActivity.class);
    }
}
