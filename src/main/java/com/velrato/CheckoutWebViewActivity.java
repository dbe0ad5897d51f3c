/*
 * Runs the store checkout in a WebView and reports the outcome to the activity that started it.
 * onCreate shows the progress overlay and starts a background token request with the checkout
 * type. getLoginTokenHandler receives the token, builds the token login URL and calls
 * initializeUI, which sets up the toolbar, cookies and WebView callbacks and loads the URL. Each
 * finished page is checked against the order-completion pages and the login page. The first match
 * sets the result and finishes the activity.
 */
package com.velrato;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupMenu;

import com.velrato.app.Utils;
import com.velrato.model.BigCommerceToken;
import com.velrato.server.VelratoResponseHandler;
import com.velrato.views.TypefaceTextView;

public class CheckoutWebViewActivity extends AppCompatActivity {
    /**
     * Starts as the token login URL and is then overwritten with each finished page's URL, which
     * the completion check reads.
     */
    String originalUrl;
    WebView mWebView;
    View layProgress;
    /**
     * Cleared on the first finished page so the initial overlay is hidden only once.
     */
    boolean isFirstTime = true;
    /**
     * Set once the result-and-finish step has run, so it fires at most once per screen.
     */
    boolean isAlreadyCalled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_webview);
        TypefaceTextView title = findViewById(R.id.title);
        title.setText(R.string.checkout);
        findViewById(R.id.more).setVisibility(View.VISIBLE);
        findViewById(R.id.cart).setVisibility(View.GONE);
        findViewById(R.id.notifyCount).setVisibility(View.GONE);
        layProgress = findViewById(R.id.progressDialog);
        layProgress.setVisibility(View.VISIBLE);
        // initializeUI is deferred to the handler, so nothing loads until a token exists.
        getLoginToken();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initializeUI() {
        // Finishing from the toolbar back button leaves the result unset.
        findViewById(R.id.back).setOnClickListener(v -> finish());
        findViewById(R.id.more).setOnClickListener(v -> {
            PopupMenu popup = new PopupMenu(CheckoutWebViewActivity.this, v);
            // Only the reload entry is handled; returning false for any other item leaves it to
            // the default handling.
            popup.setOnMenuItemClickListener(item -> {
                if (item.getItemId() != R.id.cmdReload) {
                    return false;
                }
                mWebView.reload();
                return true;
            });
            popup.inflate(R.menu.popup_menu);
            popup.show();
        });
        mWebView = findViewById(R.id.webView1);
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Navigation stays inside this WebView, and cookies are kept switched on so the
                // checkout session survives page changes.
                view.loadUrl(url);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
                } else {
                    CookieManager.getInstance().setAcceptCookie(true);
                }
                return true;
            }

            public void onPageFinished(WebView view, String url) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(view.getTitle());
                    getSupportActionBar().setSubtitle(view.getUrl());
                }
                // Reads the final URL after redirects instead of the url parameter.
                originalUrl = view.getUrl();
                if (isFirstTime) {
                    isFirstTime = false;
                    layProgress.setVisibility(View.GONE);
                }

                // A finished order page or the order-confirmation page gives RESULT_OK, and the
                // login page gives RESULT_CANCELED; e.g. reaching the confirmation page returns
                // OK. The flag stops a second result if another page finishes first.
                if ((originalUrl.startsWith("https://store.northwind.example/finishorder.php") || originalUrl.startsWith("https://store.northwind.example/checkout/order-confirmation") || originalUrl.startsWith("https://store.northwind.example/login.php")) && !isAlreadyCalled) {
                    isAlreadyCalled = true;
                    if (originalUrl.startsWith("https://store.northwind.example/login.php")) {
                        setResult(Activity.RESULT_CANCELED);
                    } else {
                        setResult(Activity.RESULT_OK);
                    }
                    runOnUiThread(() -> finish());
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Shows the overlay while a page loads (below 100) and hides it at 100.
                if (progress < 100 && layProgress.getVisibility() == View.GONE) {
                    layProgress.setVisibility(View.VISIBLE);
                } else if (progress >= 100 && layProgress.getVisibility() == View.VISIBLE) {
                    layProgress.setVisibility(View.GONE);
                }
            }
        });
        // Cookie acceptance is set right after this first load, using the same version split as in
        // shouldOverrideUrlLoading.
        mWebView.loadUrl(originalUrl);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        } else {
            CookieManager.getInstance().setAcceptCookie(true);
        }
    }

    private void getLoginToken() {
        // Asks for a checkout-type token on a worker thread; the reply comes back through
        // getLoginTokenHandler.
        new Thread(() -> VelratoResponseHandler.getInstance().getBigCommerceLoginToken(Utils.BC_CHECKOUT_TYPE, CheckoutWebViewActivity.this, getLoginTokenHandler)).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up navigation counts as cancelling the checkout.
        if (id == android.R.id.home) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Created on the main thread with the activity, so its callback may update views; it reads the
     * token from the message's data under "token".
     */
    Handler getLoginTokenHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle b = msg.getData();
            BigCommerceToken token = (BigCommerceToken) b.getSerializable("token");
            layProgress.setVisibility(View.GONE);
            // With no token there is nothing to load, so the screen closes without a result.
            if (token == null) {
                finish();
            } else {
                // The first URL is the token login path followed by the token value.
                originalUrl = "https://store.northwind.example/login/token/" + token.getToken();
                initializeUI();
            }
            return true;
        }
    });

    @Override
    public void onBackPressed() {
        // Back cancels the whole checkout instead of going back a page in the WebView.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
