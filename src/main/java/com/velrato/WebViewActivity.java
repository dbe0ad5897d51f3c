/*
 * Shows the privacy policy page named by the web_url string resource in a WebView under a custom
 * toolbar, whose home button closes the screen. onCreate sets the layout and toolbar, and
 * onPostCreate then configures the WebView. Loading is handed to the app's WebViewClient, which
 * shows a progress dialog while pages load.
 */
package com.velrato;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.velrato.views.LoadingProgressDialog;

public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before setContentView, as requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_webview);

        //Setup toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        String privacyPolicyUrl = getString(R.string.web_url);

        WebView webView = findViewById(R.id.web_view);

        WebSettings websettings = webView.getSettings();
        // Wide viewport together with overview mode fits the page to the screen width.
        websettings.setUseWideViewPort(true);
        websettings.setLoadWithOverviewMode(true);

        LoadingProgressDialog progress = new LoadingProgressDialog(this);

        TextView textView = findViewById(R.id.tool_bar_title);
        textView.setText(R.string.privacy_policy);

        // Software rendering is set for this WebView alone.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(new WebViewClient(progress, WebViewActivity.this));
        webView.loadUrl(privacyPolicyUrl);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes the screen; the item still passes on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
