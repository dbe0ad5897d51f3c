/*
 * Keeps every navigation inside the WebView, shows a loading dialog from page start to page
 * finish, and answers SSL errors with a dialog built on the given activity. The activity is kept
 * for building dialogs, and a loading dialog made for it is shared by the page callbacks.
 */
package com.velrato;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.support.annotation.RequiresApi;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.velrato.views.LoadingProgressDialog;

public class WebViewClient extends android.webkit.WebViewClient {

    private LoadingProgressDialog progress;
    private Activity activity;

    WebViewClient(LoadingProgressDialog progress, Activity activity) {
        this.activity = activity;
        // The dialog used is a new one built for the activity.
        this.progress = new LoadingProgressDialog(this.activity);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        onLoading(view, url);
        // Loading the URL itself and returning true tells the WebView the link was handled, so it
        // opens here rather than in another app. This overload serves devices below API 24.
        return true;
    }

    @Override
    @RequiresApi(24)
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

        // On API 24 and up the request form is called instead, and it keeps links in the WebView
        // the same way.
        view.loadUrl(request.getUrl().toString());

        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        progress.showProgress();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Guarded because a page can finish without the dialog showing.
        if (progress.isShowing()) {
            progress.dismiss();
        }
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        // Loading waits on the handler until the user presses a button.
        getAlertError(handler);
    }

    /**
     * Both buttons cancel the handler, so the page with the certificate error is not loaded either
     * way.
     */
    private void getAlertError(final SslErrorHandler handler) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder
                .setMessage(activity.getResources().getString(R.string.error_dialog_message));

        alertDialogBuilder.setPositiveButton(activity.getResources().getString(R.string.dialog_btn_continue), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                handler.cancel();
            }
        });

        alertDialogBuilder.setNegativeButton(activity.getResources().getString(R.string.dialog_btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                handler.cancel();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    private void onLoading(WebView view, String url) {
        view.loadUrl(url);
    }


}
