/*
 * Shows the shopper's cart, lets them remove items, and leads them through login to a web
 * checkout. Cart data comes from the shared Utils.bigCommerceCartData cache or from
 * BigCommerceResponseHandler, which replies through getCartHandler. That handler updates the cache
 * and the badges on MainActivity and WatchScreenActivity, then calls showCurrentCartState. That
 * method fills the static listCart and the price strings before showContent builds the row
 * adapter. Removal and the post-checkout refresh both reuse getCartHandler, and isCheckout tells
 * it whether a missing cart should close the screen.
 */
package com.velrato.cart.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrato.CheckoutWebViewActivity;
import com.velrato.R;
import com.velrato.app.AppController;
import com.velrato.app.Utils;
import com.velrato.cart.listener.OnCartItemRemoveClickListener;
import com.velrato.cart.presenter.CartRecyclerAdapter;
import com.velrato.home.view.MainActivity;
import com.velrato.login.view.LoginActivity;
import com.velrato.model.CartData;
import com.velrato.model.CartItem;
import com.velrato.server.BigCommerceResponseHandler;
import com.velrato.views.TypefaceButton;
import com.velrato.views.TypefaceTextView;
import com.velrato.watchscreen.view.WatchScreenActivity;

import java.util.ArrayList;

public class CartActivity extends AppCompatActivity implements View.OnClickListener, OnCartItemRemoveClickListener {
    private RelativeLayout layoutError, layoutMain;
    private RecyclerView cartRecycler;
    private TypefaceButton cmdProceedToCheckout;
    TextView total;
    TextView subTotal;
    /**
     * Static, so it outlives this activity instance. showCurrentCartState clears and refills it in
     * place, and the row adapter holds this same list.
     */
    static ArrayList<CartItem> listCart;
    /**
     * Formatted in showCurrentCartState and kept across recreation; cartTotal is the figure
     * without a currency prefix.
     */
    private String cartTotal, totalText, subTotalText;
    private AlertDialog alertDialog;
    /**
     * One dialog layout serves both the delete confirmation and the checkout result message, and
     * each use resets which buttons are visible.
     */
    private View cartItemDeleteDialogLayout, noConnectivity;
    /**
     * Only saved and restored with instance state in this class.
     */
    int availableStock, adapterPosition;
    /**
     * Request code for checkout; the login request that leads to checkout is
     * LOGIN_FOR_CHECKOUT_REQUEST_CODE.
     */
    final int CHECKOUT_CODE = 200;
    View loadingProgress;
    /**
     * Set just before the post-checkout refresh, so getCartHandler can close the screen if the
     * cart no longer exists.
     */
    boolean isCheckout = false;
    /**
     * Read by CartRecyclerAdapter for each row's price. The code "USD" maps to the dollar string
     * resource, and any other code is shown as is.
     */
    public static String currencySymbol;

    @Override
    public void onClick(View v) {
        // Checkout needs a logged-in user. Without one, login starts with a request code that
        // onActivityResult turns into the checkout launch when login succeeds.
        if (v.getId() == R.id.cmdCheckout) {
            if (!AppController.getBooleanPreference("logged_in", false)) {
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("isFromLoginTrigger", true);
                intent.putExtra("loginReason", getString(R.string.login_reason_checkout));
                startActivityForResult(intent, Utils.LOGIN_FOR_CHECKOUT_REQUEST_CODE);
            } else {
                Intent intent = new Intent(this, CheckoutWebViewActivity.class);
                startActivityForResult(intent, CHECKOUT_CODE);
            }
        } else if (v.getId() == R.id.cmdContinue) {
            finish();
        }
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        noConnectivity = findViewById(R.id.no_connectivity_layout);
        ((TypefaceTextView) findViewById(R.id.title)).setText(R.string.checkout);

        Button refresh = findViewById(R.id.btn_refresh);
        // Retry after a connectivity failure: hides the notice and reloads, using the cache if it
        // holds data.
        refresh.setOnClickListener(v -> {
            noConnectivity.setVisibility(View.GONE);
            getCart();
        });
        // Inflated without a parent because the dialog owns the view, hence the suppressed lint
        // warning.
        cartItemDeleteDialogLayout = LayoutInflater.from(this).inflate(R.layout.popup_custom_alert_dialog, null);
        alertDialog = new AlertDialog.Builder(this, R.style.customDialogTheme).setView(cartItemDeleteDialogLayout).create();
        cartRecycler = findViewById(R.id.cart_recycler);
        TypefaceButton cmdContinue = findViewById(R.id.cmdContinue);
        cmdProceedToCheckout = findViewById(R.id.cmdCheckout);
        total = findViewById(R.id.total_value_text);
        subTotal = findViewById(R.id.sub_total_value_text);
        layoutError = findViewById(R.id.error_layout);
        layoutMain = findViewById(R.id.rl_main);
        loadingProgress = findViewById(R.id.progressDialog);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        cmdContinue.setOnClickListener(this);
        cmdProceedToCheckout.setOnClickListener(this);
        // A list left over from an earlier instance is kept, since the field is static.
        if (listCart == null) {
            listCart = new ArrayList<>();
        }

        // Runs last because it may call showContent at once, and showContent uses the views looked
        // up above.
        getCart();
    }

    /**
     * Runs on the looper of the thread that constructs the activity. The bundle carries the cart
     * under "cart", which is null when there is none, and an optional "isRemove" flag. The cache
     * is overwritten first, so a null reply also clears it and the next getCart fetches again.
     */
    Handler getCartHandler = new Handler(msg -> {
        loadingProgress.setVisibility(View.GONE);
        CartData cartData = (CartData) msg.getData().getSerializable("cart");
        Utils.bigCommerceCartData = cartData;
        boolean isRemove = msg.getData().getBoolean("isRemove", false);
        if (cartData != null) {
            // The badge counts line entries, not quantities; two physical lines and one digital
            // line give 3.
            int count = 0;
            if (cartData.getLine_items().getPhysical_items() != null) {
                count = cartData.getLine_items().getPhysical_items().size();
            }
            if (cartData.getLine_items().getDigital_items() != null) {
                count += cartData.getLine_items().getDigital_items().size();
            }
            MainActivity.updateCartCount(count);
            WatchScreenActivity.updateCartCount(count);
        } else {
            if (listCart != null) {
                listCart.clear();
            }
            MainActivity.updateCartCount(0);
            WatchScreenActivity.updateCartCount(0);
        }
        // After a checkout, an emptied cart closes the screen
        if (!isCheckout || Utils.bigCommerceCartData != null) {
            // isCheckout is reset on both paths, so a later removal that empties the cart shows
            // the empty state instead of closing.
            isCheckout = false;
            showCurrentCartState(cartData, isRemove);
        } else {
            isCheckout = false;
            finish();
        }
        // Returning true marks the message as handled.
        return true;
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        initViews();
    }

    private void getCart() {
        // A cached cart is shown without a network call. Only a null cache shows the progress view
        // and fetches.
        if (Utils.bigCommerceCartData != null) {
            showCurrentCartState(Utils.bigCommerceCartData, false);
        } else {
            getBigCommerceCart();
        }
    }

    private void getBigCommerceCart() {
        loadingProgress.setVisibility(View.VISIBLE);
        new BigCommerceResponseHandler().getCart(this, getCartHandler);
    }

    private void showCurrentCartState(CartData cartData, boolean isRemove) {
        // Cleared even when cartData is null, so a missing cart ends in the empty state.
        listCart.clear();
        if (cartData != null) {
            if (cartData.getLine_items().getPhysical_items() != null) {
                // Physical items are added before digital ones, which sets the row order.
                listCart.addAll(cartData.getLine_items().getPhysical_items());
            }
            if (cartData.getLine_items().getDigital_items() != null) {
                listCart.addAll(cartData.getLine_items().getDigital_items());
            }

            currencySymbol = cartData.getCurrency().getCode().equals("USD") ? getResources().getString(R.string.dollar) : cartData.getCurrency().getCode();
            // The subtotal and total are built from the same cart amount, so both show the same
            // figure.
            subTotalText = currencySymbol + Utils.formatFigure(cartData.getCart_amount());
            totalText = currencySymbol + Utils.formatFigure(cartData.getCart_amount());
            cartTotal = Utils.formatFigure(cartData.getCart_amount());
        } else if (isRemove) {
            MainActivity.updateCartCount(0);
        }
        showContent();
    }

    private void showContent() {
        // An empty list disables and hides checkout and shows the error layout in place of the
        // cart.
        if (listCart.isEmpty()) {
            layoutError.setVisibility(View.VISIBLE);
            layoutMain.setVisibility(View.GONE);
            cmdProceedToCheckout.setEnabled(false);
            cmdProceedToCheckout.setVisibility(View.GONE);
        } else {
            layoutError.setVisibility(View.GONE);
            layoutMain.setVisibility(View.VISIBLE);
            cmdProceedToCheckout.setEnabled(true);
            cmdProceedToCheckout.setVisibility(View.VISIBLE);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            // The list can only be non-empty after showCurrentCartState filled it from cart data
            // that is also the cache, so getId here names the cart these rows belong to. A new
            // adapter replaces the old one on each call.
            CartRecyclerAdapter cartAdapter = new CartRecyclerAdapter(this, Utils.bigCommerceCartData.getId(), listCart);
            cartRecycler.setLayoutManager(linearLayoutManager);
            cartRecycler.setAdapter(cartAdapter);
            cartRecycler.setNestedScrollingEnabled(false);
            cartRecycler.setFocusableInTouchMode(false);
            subTotal.setText(subTotalText);
            total.setText(totalText);
        }
    }

    @Override
    public void onCartItemRemoveClicked(final String cartId, final String itemId) {
        ((TextView) cartItemDeleteDialogLayout.findViewById(R.id.lblMessage)).setText(R.string.delete_sure);
        // Switches the shared layout to yes/no mode and hides OK, undoing any setup left by a
        // checkout result.
        cartItemDeleteDialogLayout.findViewById(R.id.layMainActions).setVisibility(View.VISIBLE);
        cartItemDeleteDialogLayout.findViewById(R.id.cmdOk).setVisibility(View.GONE);

        // The listener is replaced on each call, so Yes acts on the ids from this tap. The server
        // reply goes to getCartHandler, which redraws the list.
        cartItemDeleteDialogLayout.findViewById(R.id.cmdYes).setOnClickListener(v -> {
            alertDialog.dismiss();
            loadingProgress.setVisibility(View.VISIBLE);
            new BigCommerceResponseHandler().removeCartItem(cartId, itemId, CartActivity.this, getCartHandler);
        });

        cartItemDeleteDialogLayout.findViewById(R.id.cmdNo).setOnClickListener(v -> alertDialog.dismiss());
        alertDialog.show();
    }

    @SuppressLint("InflateParams")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Success and cancel both show a message whose OK button sets isCheckout and fetches
        // again. If that fetch returns no cart, the handler finishes the activity; otherwise the
        // cart is shown again.
        if (requestCode == CHECKOUT_CODE && resultCode == Activity.RESULT_OK) {
            // Builds the layout and dialog here if the field is not set yet.
            if (cartItemDeleteDialogLayout == null) {
                cartItemDeleteDialogLayout = LayoutInflater.from(this).inflate(R.layout.popup_custom_alert_dialog, null);
                alertDialog = new AlertDialog.Builder(this, R.style.customDialogTheme).setView(cartItemDeleteDialogLayout).create();
            }
            ((TextView) cartItemDeleteDialogLayout.findViewById(R.id.lblMessage)).setText(R.string.successful_transaction);
            cartItemDeleteDialogLayout.findViewById(R.id.layMainActions).setVisibility(View.GONE);
            cartItemDeleteDialogLayout.findViewById(R.id.cmdOk).setVisibility(View.VISIBLE);
            cartItemDeleteDialogLayout.findViewById(R.id.cmdOk).setOnClickListener(v -> {
                alertDialog.dismiss();
                isCheckout = true;
                getBigCommerceCart();
            });
            alertDialog.show();
        } else if (requestCode == CHECKOUT_CODE && resultCode == Activity.RESULT_CANCELED) {
            if (cartItemDeleteDialogLayout == null) {
                cartItemDeleteDialogLayout = LayoutInflater.from(this).inflate(R.layout.popup_custom_alert_dialog, null);
                alertDialog = new AlertDialog.Builder(this, R.style.customDialogTheme).setView(cartItemDeleteDialogLayout).create();
            }
            ((TextView) cartItemDeleteDialogLayout.findViewById(R.id.lblMessage)).setText(R.string.failed_transaction);
            cartItemDeleteDialogLayout.findViewById(R.id.layMainActions).setVisibility(View.GONE);
            cartItemDeleteDialogLayout.findViewById(R.id.cmdOk).setVisibility(View.VISIBLE);
            cartItemDeleteDialogLayout.findViewById(R.id.cmdOk).setOnClickListener(v -> {
                alertDialog.dismiss();
                isCheckout = true;
                getBigCommerceCart();
            });
            alertDialog.show();
        } else if (requestCode == Utils.LOGIN_FOR_CHECKOUT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(this, CheckoutWebViewActivity.class);
            startActivityForResult(intent, CHECKOUT_CODE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The item list itself is saved, so every CartItem must be serializable when the state is
        // written.
        outState.putSerializable("listCart", listCart);
        outState.putString("cartTotal", cartTotal);
        outState.putString("totalText", totalText);
        outState.putString("subTotalText", subTotalText);
        outState.putInt("availableStock", availableStock);
        outState.putInt("adapterPosition", adapterPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Replaces the static list with the saved one. Android calls this after onCreate, so
            // initViews has already run.
            listCart = (ArrayList<CartItem>) savedInstanceState.getSerializable("listCart");
            cartTotal = savedInstanceState.getString("cartTotal");
            subTotalText = savedInstanceState.getString("subTotalText");
            totalText = savedInstanceState.getString("totalText");
            availableStock = savedInstanceState.getInt("availableStock");
            adapterPosition = savedInstanceState.getInt("adapterPosition");
        }
    }
}
