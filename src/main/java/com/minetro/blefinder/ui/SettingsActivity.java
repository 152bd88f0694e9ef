/*
 * Stores the user's choices for how signal strength is displayed and whether devices with unknown
 * names are filtered, all through LocalInfoUtil under the bluetooth group. onCreate wires each row
 * to a handler, and then loadSettings restores the check marks, the switch and the search count
 * from storage. Every handler writes its value first and only then posts a BluetoothDevicesEvent
 * on the default EventBus, so subscribers that read storage see the new value. The three display
 * choices map to signalType 0 for text, 1 for percentage and 2 for raw, with one check mark
 * visible at a time.
 */
package com.minetro.blefinder.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.minetro.blefinder.R;
import com.minetro.blefinder.base.MyApplication;
import com.minetro.blefinder.util.BluetoothDevicesEvent;
import com.minetro.blefinder.util.LocalInfoUtil;

import org.greenrobot.eventbus.EventBus;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Read from the hsaFeedback key in loadSettings; onResume calls MyApplication isReady only
     * while it is false.
     */
    public boolean feedbackEnabled;

    public ImageView image_signal_percentage;
    public ImageView image_signal_raw;
    public ImageView image_signal_text;
    public Switch switch_unknown_name;

    public TextView text_remind_change;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);


        AdView mAdView = findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("TEST_DEVICE_ID_PLACEHOLDER")
                .build();
        mAdView.loadAd(adRequest);

        this.image_signal_raw = findViewById(R.id.image_signal_raw);
        this.image_signal_percentage = findViewById(R.id.image_signal_percentage);
        this.image_signal_text = findViewById(R.id.image_signal_text);
        this.switch_unknown_name = findViewById(R.id.switch_unknown_name);
        // Installed before loadSettings runs, so restoring a stored value that differs from the
        // switch's current state fires onChecked, which rewrites the same value and posts an
        // event.
        this.switch_unknown_name.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SettingsActivity.this.onChecked(compoundButton, isChecked);
            }
        });
        this.text_remind_change = findViewById(R.id.text_remind_change);
        findViewById(R.id.layout_signal_raw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsActivity.this.chooseSignalRaw();
            }
        });
        findViewById(R.id.layout_signal_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsActivity.this.chooseSignalText();
            }
        });
        findViewById(R.id.layout_setting_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsActivity.this.startActivity(new Intent(SettingsActivity.this, DeviceInfoActivity.class));
            }
        });
        findViewById(R.id.layout_signal_percentage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsActivity.this.chooseSignalPercentage();
            }
        });
        // Runs after all views are looked up, since it sets their visibility and text.
        loadSettings();
    }

    public final void loadSettings() {
        this.feedbackEnabled = LocalInfoUtil.getBoolean(this, "bluetooth", "hsaFeedback");
        setupActionBar();
        int signalType = LocalInfoUtil.getInt(this, "bluetooth", "signalType");
        Log.e("cxc", "" + signalType);
        // Each signalType shows one check mark and hides the other two; INVISIBLE keeps the
        // hidden marks' layout space. Any other stored value leaves the mark
        // visibility unchanged.
        if (signalType == 0) {
            this.image_signal_text.setVisibility(View.VISIBLE);
            this.image_signal_raw.setVisibility(View.INVISIBLE);
            this.image_signal_percentage.setVisibility(View.INVISIBLE);
        } else if (signalType == 1) {
            this.image_signal_raw.setVisibility(View.INVISIBLE);
            this.image_signal_percentage.setVisibility(View.VISIBLE);
            this.image_signal_text.setVisibility(View.INVISIBLE);
        } else if (signalType == 2) {
            this.image_signal_raw.setVisibility(View.VISIBLE);
            this.image_signal_percentage.setVisibility(View.INVISIBLE);
            this.image_signal_text.setVisibility(View.INVISIBLE);
        }
        // Defaults apply when nothing is stored: the filter is off and the search count shows 1.
        this.switch_unknown_name.setChecked(LocalInfoUtil.getBooleanOrDefault(this, "bluetooth", "filterUnknown", false));
        this.text_remind_change.setText("" + LocalInfoUtil.getIntOrDefault(this, "bluetooth", "searchChance", 1));
    }

    public final void setupActionBar() {
        setTitle(R.string.common_settings);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setHomeButtonEnabled(true);
        // Enabling the up arrow routes its taps to onSupportNavigateUp.
        supportActionBar.setDisplayHomeAsUpEnabled(true);
    }

    public void closeScreen() {
        finish();
    }

    /**
     * Shows only the percentage mark, matching what loadSettings shows for signalType 1, and
     * stores the choice before posting the event.
     */
    public void chooseSignalPercentage() {
        this.image_signal_raw.setVisibility(View.INVISIBLE);
        this.image_signal_percentage.setVisibility(View.VISIBLE);
        this.image_signal_text.setVisibility(View.INVISIBLE);
        int signalType = 1;
        LocalInfoUtil.putInt(this, "bluetooth", "signalType", signalType);
        // The event is built with no arguments, so the new value reaches other screens only
        // through storage.
        EventBus.getDefault().post(new BluetoothDevicesEvent());
    }

    /**
     * Raw choice, stored as signalType 2.
     */
    public void chooseSignalRaw() {
        this.image_signal_raw.setVisibility(View.VISIBLE);
        this.image_signal_percentage.setVisibility(View.INVISIBLE);
        this.image_signal_text.setVisibility(View.INVISIBLE);
        int signalType = 2;
        LocalInfoUtil.putInt(this, "bluetooth", "signalType", signalType);
        EventBus.getDefault().post(new BluetoothDevicesEvent());
    }

    /**
     * Text choice, stored as signalType 0, which is also the mark loadSettings shows for 0.
     */
    public void chooseSignalText() {
        this.image_signal_raw.setVisibility(View.INVISIBLE);
        this.image_signal_percentage.setVisibility(View.INVISIBLE);
        this.image_signal_text.setVisibility(View.VISIBLE);
        int signalType = 0;
        LocalInfoUtil.putInt(this, "bluetooth", "signalType", signalType);
        EventBus.getDefault().post(new BluetoothDevicesEvent());
    }

    /**
     * Stores the filter flag on every toggle, including toggles caused by setChecked in
     * loadSettings.
     */
    public void onChecked(CompoundButton compoundButton, boolean isChecked) {
        LocalInfoUtil.putBoolean(this, "bluetooth", "filterUnknown", isChecked);
        EventBus.getDefault().post(new BluetoothDevicesEvent());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!this.feedbackEnabled) {
            MyApplication.getInstance().isReady();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // A Handler made without a looper uses the current thread's looper, here the main
        // thread's, so the screen closes about 200 ms after the tap; returning true marks the
        // navigation as handled.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SettingsActivity.this.closeScreen();
            }
        }, 200);
        return true;
    }
}
