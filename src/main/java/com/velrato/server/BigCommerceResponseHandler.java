/*
 * Wraps the four cart calls of the REST endpoints so that callers get each outcome as an Android
 * Message on a Handler they pass in. Each public method builds a Retrofit call through
 * AppController's client, checks the network with Utils, then enqueues the call. The callback puts
 * the response's cart data into a Bundle under the key "cart" and sends it to the handler. It puts
 * null there instead when there is no body, the request fails, or building the call throws. The
 * three methods that change the cart also store the returned cart data in the shared static
 * Utils.bigCommerceCartData, while getCart only passes it on.
 */
package com.velrato.server;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.velrato.app.AppController;
import com.velrato.app.Utils;
import com.velrato.model.BigCommerceData;
import com.velrato.model.CartRequest;
import com.velrato.model.IAddToCartLineItem;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BigCommerceResponseHandler {

    /**
     * Lazily created single instance; the class keeps no other state, so callers share only this
     * reference.
     */
    private static BigCommerceResponseHandler bigCommerceResponseHandler;

    public static BigCommerceResponseHandler getInstance() {
        if (bigCommerceResponseHandler == null) {
            bigCommerceResponseHandler = new BigCommerceResponseHandler();
        }
        return bigCommerceResponseHandler;
    }

    /**
     * Fetches the current cart and posts one message with its cart data under "cart", or null on
     * any failure. Unlike the other methods it leaves Utils.bigCommerceCartData as it was, so a
     * caller that wants the shared copy updated must store it itself.
     */
    public void getCart(Context context, final Handler handler) {
        try {
            // The call is built before the network check, so an exception while building it lands
            // in the catch below and still produces a null-cart message.
            Call<BigCommerceData> call = AppController.getVelratoRestClient(context, 20).getVelratoEndpoints().getCart();
            // Only when this check returns true is the request enqueued; when it returns false the
            // method returns with no message posted, so the handler receives nothing for this
            // request.
            if (Utils.checkNetworkAndShowDialog(context)) {
                call.enqueue(new Callback<BigCommerceData>() {
                    @Override
                    public void onResponse(@NonNull Call<BigCommerceData> call, @NonNull Response<BigCommerceData> response) {
                        // Retrofit gives a null body for non-2xx status codes, so a server error
                        // ends in the same null-cart message as a network failure.
                        if (response.body() != null) {
                            BigCommerceData bigCommerceData = response.body();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("cart", bigCommerceData.getCartData());
                            Message message = new Message();
                            message.setData(bundle);
                            // The Message carries only the Bundle, with what and the arg fields
                            // left at their defaults, so a handler can tell replies apart only by
                            // the bundle's keys.
                            handler.sendMessage(message);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("cart", null);
                            Message message = new Message();
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<BigCommerceData> call, @NonNull Throwable t) {
                        // Runs when the request could not be sent or its response could not be
                        // read or converted; the stack trace is only printed, and the handler sees
                        // just a null cart.
                        t.printStackTrace();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("cart", null);
                        Message message = new Message();
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                });
            }
        } catch (Exception e) {
            // Catches exceptions thrown on the calling thread while building or enqueueing the
            // call, so this path also answers with a null cart.
            e.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putSerializable("cart", null);
            Message message = new Message();
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    /**
     * Creates a cart on the server from the given line items and replies like getCart. On success
     * the returned cart data also replaces Utils.bigCommerceCartData, which addToCart and
     * removeCartItem overwrite the same way, so the last successful call wins.
     */
    public void createCart(ArrayList<IAddToCartLineItem> iAddToCartLineItems, Context context, final Handler handler) {
        try {
            // The items list is not checked here, so an empty or null list still leads to a
            // request.
            CartRequest cartRequest = new CartRequest();
            cartRequest.setLineItems(iAddToCartLineItems);
            Call<BigCommerceData> call = AppController.getVelratoRestClient(context, 20).getVelratoEndpoints().createCart(cartRequest);
            if (Utils.checkNetworkAndShowDialog(context)) {
                call.enqueue(new Callback<BigCommerceData>() {
                    @Override
                    public void onResponse(@NonNull Call<BigCommerceData> call, @NonNull Response<BigCommerceData> response) {
                        if (response.body() != null) {
                            BigCommerceData bigCommerceData = response.body();
                            // Stored before the message is sent, so a handler reading
                            // Utils.bigCommerceCartData in response to this message sees the new
                            // cart.
                            Utils.bigCommerceCartData = bigCommerceData.getCartData();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("cart", bigCommerceData.getCartData());
                            Message message = new Message();
                            message.setData(bundle);
                            handler.sendMessage(message);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("cart", null);
                            Message message = new Message();
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<BigCommerceData> call, @NonNull Throwable t) {
                        t.printStackTrace();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("cart", null);
                        Message message = new Message();
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putSerializable("cart", null);
            Message message = new Message();
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    /**
     * Adds line items to an existing cart whose id fills the {cartId} placeholder of the path; the
     * reply and the shared-cart update follow createCart.
     */
    public void addToCart(String cartId, ArrayList<IAddToCartLineItem> iAddToCartLineItems, Context context, final Handler handler) {
        try {
            CartRequest cartRequest = new CartRequest();
            cartRequest.setLineItems(iAddToCartLineItems);
            Call<BigCommerceData> call = AppController.getVelratoRestClient(context, 20).getVelratoEndpoints().addToCart(cartId, cartRequest);
            if (Utils.checkNetworkAndShowDialog(context)) {
                call.enqueue(new Callback<BigCommerceData>() {
                    @Override
                    public void onResponse(@NonNull Call<BigCommerceData> call, @NonNull Response<BigCommerceData> response) {
                        if (response.body() != null) {
                            BigCommerceData bigCommerceData = response.body();
                            Utils.bigCommerceCartData = bigCommerceData.getCartData();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("cart", bigCommerceData.getCartData());
                            Message message = new Message();
                            message.setData(bundle);
                            handler.sendMessage(message);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("cart", null);
                            Message message = new Message();
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<BigCommerceData> call, @NonNull Throwable t) {
                        t.printStackTrace();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("cart", null);
                        Message message = new Message();
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putSerializable("cart", null);
            Message message = new Message();
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    /**
     * Deletes one item, with both ids filling path placeholders. Every message from this method
     * also carries isRemove true, whether it succeeds or fails, so a handler serving several of
     * these calls can tell a removal reply apart.
     */
    public void removeCartItem(String cartId, String itemId, Context context, final Handler handler) {
        try {
            Call<BigCommerceData> call = AppController.getVelratoRestClient(context, 20).getVelratoEndpoints().removeCartItem(cartId, itemId);
            if (Utils.checkNetworkAndShowDialog(context)) {
                call.enqueue(new Callback<BigCommerceData>() {
                    @Override
                    public void onResponse(@NonNull Call<BigCommerceData> call, @NonNull Response<BigCommerceData> response) {
                        if (response.body() != null) {
                            BigCommerceData bigCommerceData = response.body();
                            // A successful removal replaces the shared cart data; a reply with no
                            // body leaves the previous value there.
                            Utils.bigCommerceCartData = bigCommerceData.getCartData();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("cart", bigCommerceData.getCartData());
                            // Also set on each of the failure paths below, so the flag marks the
                            // request type, not success.
                            bundle.putBoolean("isRemove", true);
                            Message message = new Message();
                            message.setData(bundle);
                            handler.sendMessage(message);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("cart", null);
                            bundle.putBoolean("isRemove", true);
                            Message message = new Message();
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<BigCommerceData> call, @NonNull Throwable t) {
                        t.printStackTrace();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("cart", null);
                        bundle.putBoolean("isRemove", true);
                        Message message = new Message();
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putSerializable("cart", null);
            bundle.putBoolean("isRemove", true);
            Message message = new Message();
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

}
