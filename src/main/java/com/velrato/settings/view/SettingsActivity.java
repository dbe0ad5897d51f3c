/*
 * Shows the settings screen with the app version, a privacy policy link and a back button,
 * swapping in a no-connectivity layout for the main content when the device is offline.
 * Connectivity is checked once on creation and again only when the refresh button is pressed.
 */
package com.velrato.settings.view;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrato.R;
import com.velrato.WebViewActivity;
import com.velrato.app.Logger;
import com.velrato.app.Utils;

/**
 * This Class is responsible for handling showing the app settings
 */

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {
    private View noInternet;
    /**
     * Toggled opposite to noInternet, so exactly one of the two is visible after onCreate.
     */
    RelativeLayout topRelative;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_settings);
        noInternet = findViewById(R.id.no_connectivity_layout);

        Button lBtnRefresh = findViewById(R.id.btn_refresh);
        topRelative = findViewById(R.id.main_layout);
        TextView lPrivacyPolicy = findViewById(R.id.privacy_policy);
        TextView lVersion = findViewById(R.id.app_version_no);

        lPrivacyPolicy.setOnClickListener(this);
        lBtnRefresh.setOnClickListener(this);

        if (!Utils.checkNetConnection(SettingsActivity.this)) {
            noInternet.setVisibility(View.VISIBLE);
            topRelative.setVisibility(View.GONE);
        } else {
            noInternet.setVisibility(View.GONE);
            topRelative.setVisibility(View.VISIBLE);
        }

        ((ImageView) findViewById(R.id.back)).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.settings));
        try {
            // versionName comes from the installed package; if the lookup fails, the error is
            // logged and the version text keeps its layout default.
            lVersion.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError(e);
        }
    }

    @Override
    public void onBackPressed() {
        // Only finishes this activity, with no other handling.
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            onBackPressed();
        } else if (view.getId() == R.id.btn_refresh) {
            // If still offline nothing changes and the no-connectivity layout stays; once content
            // is shown, no later check hides it again.
            if (Utils.checkNetConnection(SettingsActivity.this)) {
                noInternet.setVisibility(View.GONE);
                topRelative.setVisibility(View.VISIBLE);
            }
        } else if (view.getId() == R.id.privacy_policy) {
            // Opens WebViewActivity without extras.
            startActivity(new Intent(SettingsActivity.this, WebViewActivity.class));
        }
    }
}
