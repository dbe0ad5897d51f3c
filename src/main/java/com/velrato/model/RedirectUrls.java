/*
 * Two links from the cart response, for the cart page and the checkout page, mapped from
 * snake_case keys onto camelCase fields. Each is null when its key is missing.
 */
package com.velrato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RedirectUrls implements Serializable {

    public String getCartUrl() {
        return cartUrl;
    }

    public void setCartUrl(String cartUrl) {
        this.cartUrl = cartUrl;
    }

    public String getCheckoutUrl() {
        return checkoutUrl;
    }

    public void setCheckoutUrl(String checkoutUrl) {
        this.checkoutUrl = checkoutUrl;
    }

    @Expose
    @SerializedName("cart_url")
    private String cartUrl;


    @Expose
    @SerializedName("checkout_url")
    private String checkoutUrl;
}
