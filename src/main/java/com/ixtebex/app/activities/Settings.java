/*
 * Provides the settings screen. Two switches each store one boolean in shared preferences under
 * Constants.APP_RINGS and Constants.APP_VIBRATE, and both read as true when unset. Two other
 * controls open Constants.DOWNLOAD_APP_URL and Constants.WEBSITE_URL in whatever app handles them,
 * and the screen shows a banner ad. The switches are set from the stored preferences before their
 * listeners are attached, so that initial state causes no writes. After that, each toggle writes
 * and commits its value at once.
 */
package com.ixtebex.app.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixtebex.app.R;
import com.ixtebex.app.global.Constants;

public class Settings extends AppCompatActivity implements View.OnClickListener {

    ImageView back;
    Button goto_website;
    RelativeLayout goto_app;
    SharedPreferences sharedPreferences;
    SwitchCompat switchButton_ring, switch1_vibrate;
    /**
     * Filled by setBooleanValues from the device ringer mode.
     */
    Boolean ringer_check = false, silent_check = false, vibrate_check = false;

    /**
     * One editor, created once, serves both switch listeners. Each commit writes whatever values
     * the editor holds at that moment.
     */
    SharedPreferences.Editor editor;
    private AdView mAdView;

    public static FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings);

        mAdView = (AdView) findViewById(R.id.smart_banner_ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        setAdViewLoadListener();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(Settings.this);
        mFirebaseAnalytics.setCurrentScreen(Settings.this, "Settings", "open");

        goto_app = (RelativeLayout) findViewById(R.id.goto_app);
        goto_website = (Button) findViewById(R.id.goto_website);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);

        switchButton_ring = (SwitchCompat) findViewById(R.id.switchButton_ring);
        switch1_vibrate = (SwitchCompat) findViewById(R.id.switch1_vibrate);

        sharedPreferences = getApplicationContext().getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // Restores the stored state before any listener is registered, so this setChecked call
        // writes nothing back.
        switch1_vibrate.setChecked(sharedPreferences.getBoolean(Constants.APP_VIBRATE, true));
        switchButton_ring.setChecked(sharedPreferences.getBoolean(Constants.APP_RINGS, true));

        goto_app.setOnClickListener(this);
        goto_website.setOnClickListener(this);
        switchButton_ring.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Refreshes the three ringer flags from the device before the switch value is
                // stored.
                setBooleanValues();
                if (isChecked) {
                    editor.putBoolean(Constants.APP_RINGS, true);

                } else {
                    editor.putBoolean(Constants.APP_RINGS, false);

                }
                // commit writes to disk synchronously and returns a success flag, which this code
                // does not read.
                editor.commit();
            }
        });

        switch1_vibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setBooleanValues();
                if (isChecked) {
                    editor.putBoolean(Constants.APP_VIBRATE, true);

                } else {
                    editor.putBoolean(Constants.APP_VIBRATE, false);

                }
                editor.commit();
            }
        });
    }

    void setAdViewLoadListener() {
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                mAdView.setVisibility(View.GONE);

            }
        });
    }

    public void back() {
        super.onBackPressed();
    }

    /**
     * All three flags are reset first. Afterwards exactly one of them is true for the three known
     * ringer modes, and none is true for any other value.
     */
    void setBooleanValues() {
        ringer_check = false;
        silent_check = false;
        vibrate_check = false;
        AudioManager am = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        switch (am.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                silent_check = true;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                vibrate_check = true;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                ringer_check = true;
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goto_app:
                gotoApp();
                break;
            case R.id.goto_website:
                gotoWebsite();
                break;
            case R.id.back:
                back();
                break;
        }

    }

    /**
     * Opens the app link with ACTION_VIEW. If no installed app can handle it, the
     * ActivityNotFoundException is caught and logged, and the screen stays open.
     */
    void gotoApp() {
        Intent i = new Intent();

        try {

            i.setAction(Intent.ACTION_VIEW);
            i.setData(Uri.parse(Constants.DOWNLOAD_APP_URL));
            startActivity(i);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();

        }

    }

    /**
     * Any exception from starting the viewer is caught and logged, so a bad or unhandled URL does
     * not close this screen.
     */
    void gotoWebsite() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(Constants.WEBSITE_URL)));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
