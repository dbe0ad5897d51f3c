/*
 * Wrapper whose "data" object becomes CartData, with no setter, so only deserialization fills it.
 */
package com.velrato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BigCommerceData implements Serializable {

    @Expose
    @SerializedName("data")
    private CartData cartData;

    public CartData getCartData() {
        return cartData;
    }

}
