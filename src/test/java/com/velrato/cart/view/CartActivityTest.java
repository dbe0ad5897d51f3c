/*
 * Checks CartActivity against a cart created through BigCommerceResponseHandler for a freshly
 * logged-in user: its rows, totals, item removal and the checkout flow. Each test opens the screen
 * and waits for its progress view to hide, which marks loading as done. It then drives buttons and
 * dialogs and reads texts through the row and text helpers. Checkout outcomes are fed back with
 * receiveResult as the result of the CheckoutWebViewActivity the cart started.
 */
package com.velrato.cart.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velrato.CheckoutWebViewActivity;
import com.velrato.R;
import com.velrato.StubApi;
import com.velrato.app.AppController;
import com.velrato.app.Utils;
import com.velrato.model.AddToCartLineItem;
import com.velrato.model.AddToCartProductLineItem;
import com.velrato.model.IAddToCartLineItem;
import com.velrato.server.BigCommerceResponseHandler;
import com.velrato.watchscreen.view.WatchScreenActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import static com.velrato.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart: its items and totals, removal through the backend, and checkout with its result. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class CartActivityTest {

    static {
        // StubApi must start before any app class reads the backend URL.
        StubApi.ensureStarted();
    }

    /**
     * What logIn returned for this test's new user, reused when checkout asks for a sign-in.
     */
    private String user;

    @Before
    public void shopperWithACart() {
        // Clears the cached cart, so setup starts without one left over from an earlier test.
        Utils.bigCommerceCartData = null;
        user = WatchScreenActivityTest.logIn(WatchScreenActivityTest.newUser());
        // The earbuds line names variant 1051 of product 105, while the book line names only a
        // product. Both go into one list of the shared interface type.
        AddToCartLineItem earbuds = new AddToCartLineItem();
        earbuds.setProduct_id(105);
        earbuds.setVariant_id(1051);
        earbuds.setQuantity(2);
        AddToCartProductLineItem book = new AddToCartProductLineItem();
        book.setProduct_id(107);
        book.setQuantity(1);
        boolean[] done = new boolean[1];
        // createCart replies through this Handler on the main looper. Its callback only sets done,
        // which waitFor polls while idling the looper.
        new BigCommerceResponseHandler().createCart(new ArrayList<IAddToCartLineItem>(Arrays.asList(earbuds, book)),
                RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper(), m -> done[0] = true));
        waitFor(() -> done[0]);
    }

    private static CartActivity open() {
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        // The progress view goes GONE when loading ends. waitFor gives up after ten seconds
        // without failing, so a screen that never loaded is caught by the later assertions.
        waitFor(() -> cart.findViewById(R.id.progressDialog).getVisibility() == View.GONE);
        return cart;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static View row(Activity cart, int position) {
        // findViewHolderForAdapterPosition finds only rows already laid out, so the position must
        // be on screen at the size set in Config.
        return ((RecyclerView) cart.findViewById(R.id.cart_recycler)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static void removeFirst(CartActivity cart) {
        // Each removal asks for confirmation in a custom dialog; the list is read again only after
        // Yes and the reload that follows.
        row(cart, 0).findViewById(R.id.remove).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Remove this item from your cart?", text(confirm.getWindow().getDecorView(), R.id.lblMessage));
        confirm.findViewById(R.id.cmdYes).performClick();
        waitFor(() -> cart.findViewById(R.id.progressDialog).getVisibility() == View.GONE);
    }

    @Test
    public void listsItemsAndRemovesThemThroughTheBackend() {
        Utils.bigCommerceCartData = null;  // fetched from the backend
        CartActivity cart = open();
        View earbuds = row(cart, 0);
        assertEquals("Wireless Earbuds", text(earbuds, R.id.productname));
        assertEquals("2", text(earbuds, R.id.productqty));
        // The row amount is the unit price: two earbuds at $109.00 plus the $9.00 book give the
        // $227.00 subtotal.
        assertEquals("$109.00", text(earbuds, R.id.prod_amount));
        RecyclerView options = earbuds.findViewById(R.id.variant_types);
        // The earbuds' variant option is shown in its own nested list.
        assertEquals("Black", text(options.findViewHolderForAdapterPosition(0).itemView, R.id.variant_names));
        assertEquals("Weeknight Recipes e-Book", text(row(cart, 1), R.id.productname));
        assertEquals("$9.00", text(row(cart, 1), R.id.prod_amount));
        assertEquals("$227.00", text(cart.getWindow().getDecorView(), R.id.sub_total_value_text));
        assertEquals("$227.00", text(cart.getWindow().getDecorView(), R.id.total_value_text));

        removeFirst(cart);
        assertEquals("Weeknight Recipes e-Book", text(row(cart, 0), R.id.productname));
        // The stored cart_count follows removals; the -1 default would show that the preference
        // was never written.
        assertEquals(1, AppController.getIntegerPreferences("cart_count", -1));

        removeFirst(cart);  // the last item: the cart is gone
        // Removing the last item shows the error layout, hides checkout, and drops cart_count to
        // 0.
        assertEquals(View.VISIBLE, cart.findViewById(R.id.error_layout).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.cmdCheckout).getVisibility());
        assertEquals(0, AppController.getIntegerPreferences("cart_count", -1));
    }

    @Test
    public void checkoutLogsInFirstAndShowsTheOutcome() {
        AppController.storeBooleanPreferences("logged_in", false);  // the cached cart stays on show
        CartActivity cart = open();
        // While logged out, checkout first opens a sign-in, which logInThrough completes for the
        // same user with 1003 as it stands. Only then is the checkout screen started for a result.
        cart.findViewById(R.id.cmdCheckout).performClick();
        WatchScreenActivityTest.logInThrough(cart, 1003, user);
        ShadowActivity.IntentForResult checkout = shadowOf(cart).getNextStartedActivityForResult();
        assertEquals(CheckoutWebViewActivity.class.getName(), checkout.intent.getComponent().getClassName());

        // RESULT_OK from checkout shows the success dialog. Its OK button reloads the cart, which
        // the wait covers.
        shadowOf(cart).receiveResult(checkout.intent, Activity.RESULT_OK, null);
        Dialog outcome = ShadowDialog.getLatestDialog();
        assertEquals("Your order was placed successfully.", text(outcome.getWindow().getDecorView(), R.id.lblMessage));
        outcome.findViewById(R.id.cmdOk).performClick();
        waitFor(() -> cart.findViewById(R.id.progressDialog).getVisibility() == View.GONE);
        assertFalse(cart.isFinishing());  // the cart is still there, so it is shown again
        assertEquals("Wireless Earbuds", text(row(cart, 0), R.id.productname));

        cart.findViewById(R.id.cmdCheckout).performClick();  // logged in now: straight to the store
        checkout = shadowOf(cart).getNextStartedActivityForResult();
        assertEquals(CheckoutWebViewActivity.class.getName(), checkout.intent.getComponent().getClassName());
        // RESULT_CANCELED shows the cancelled message instead.
        shadowOf(cart).receiveResult(checkout.intent, Activity.RESULT_CANCELED, null);
        assertEquals("The checkout was cancelled. Your cart is unchanged.",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.lblMessage));

        // Continue closes the cart, and a fresh cart screen closes through its back button as
        // well.
        cart.findViewById(R.id.cmdContinue).performClick();
        assertTrue(cart.isFinishing());
        CartActivity again = open();
        again.findViewById(R.id.back).performClick();
        assertTrue(again.isFinishing());
    }
}
