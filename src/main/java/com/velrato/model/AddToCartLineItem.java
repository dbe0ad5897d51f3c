package com.velrato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Request line item for a product variant: product_id, variant_id and quantity.
 */
public class AddToCartLineItem implements IAddToCartLineItem, Serializable {

    @Expose
    @SerializedName("quantity")
    private int quantity;

    @Expose
    @SerializedName("product_id")
    private int product_id;

    @Expose
    @SerializedName("variant_id")
    private int variant_id;

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    public void setVariant_id(int variant_id) {
        this.variant_id = variant_id;
    }
}
