package com.velrato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Request line item for a product with no variant: product_id and quantity.
 */
public class AddToCartProductLineItem implements IAddToCartLineItem, Serializable {

    @Expose
    @SerializedName("quantity")
    private int quantity;

    @Expose
    @SerializedName("product_id")
    private int product_id;

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }
}
