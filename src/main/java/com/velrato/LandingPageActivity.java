/*
 * Loads a fixed web page in a WebView with the toolbar hidden. It hands over to IntroActivity once
 * the page navigates to the site's validated page. onCreate sets the URL and calls initializeUI
 * directly, with no token step. Page callbacks drive the progress overlay and the handover, and an
 * SSL error stops the load. Reload comes from an options menu item added in onCreateOptionsMenu.
 */
package com.velrato;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velrato.views.TypefaceTextView;

public class LandingPageActivity extends AppCompatActivity {
    WebView mWebView;
    String originalUrl;
    View layProgress;
    boolean isFirstTime = true;
    /**
     * Ensures IntroActivity is started only once, even if onPageFinished fires again before this
     * activity finishes.
     */
    boolean isAlreadyCalled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_count_down);
        TypefaceTextView title = findViewById(R.id.title);
        title.setText(R.string.app_name);
        findViewById(R.id.toolbar).setVisibility(View.GONE);
        layProgress = findViewById(R.id.progressDialog);
        layProgress.setVisibility(View.VISIBLE);
        // The starting page is fixed; the WebView then follows links from it.
        originalUrl = "https://demo.example/calculator/";
        initializeUI();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initializeUI() {
        findViewById(R.id.back).setOnClickListener(v -> finish());
        // Opens the options menu built in onCreateOptionsMenu, whose only added item reloads the
        // page.
        findViewById(R.id.more).setOnClickListener(v -> openOptionsMenu());
        mWebView = findViewById(R.id.webView1);
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setDisplayZoomControls(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps every link inside this WebView by loading it here and returning true.
                view.loadUrl(url);
                return true;
            }

            public void onPageFinished(WebView view, String url) {
                // Holds the page actually shown after redirects, which the validated-page check
                // below reads.
                originalUrl = view.getUrl();
                if (isFirstTime) {
                    isFirstTime = false;
                    layProgress.setVisibility(View.GONE);
                }

                // When a finished page starts with the validated path, IntroActivity starts and
                // this screen finishes, so back does not return to the WebView.
                if (originalUrl.startsWith("https://www.northwind.example/validated") && !isAlreadyCalled) {
                    isAlreadyCalled = true;
                    runOnUiThread(() -> {
                        Intent intent = new Intent(LandingPageActivity.this, IntroActivity.class);
                        startActivity(intent);
                        finish();
                    });
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, leaving the page unloaded; only a null
                // handler falls through to the default handling.
                if (handler != null) {
                    handler.cancel();
                } else {
                    super.onReceivedSslError(view, null, error);
                }
            }

        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Shows the overlay while progress is below 100 and hides it at 100.
                if (progress < 100 && layProgress.getVisibility() == View.GONE) {
                    layProgress.setVisibility(View.VISIBLE);
                } else if (progress >= 100 && layProgress.getVisibility() == View.VISIBLE) {
                    layProgress.setVisibility(View.GONE);
                }
            }
        });
        mWebView.loadUrl(originalUrl);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The reload item carries its own click listener, so no onOptionsItemSelected override is
        // needed for it.
        MenuItem cmdReload = menu.add(R.string.reload);
        cmdReload.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        cmdReload.setOnMenuItemClickListener(item -> {
            mWebView.reload();
            return true;
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Back reports RESULT_CANCELED and closes, skipping WebView history.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
