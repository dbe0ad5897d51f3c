package com.velrato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request line item for a product variant: the no-variant item's product_id and quantity, plus
 * variant_id.
 */
public class AddToCartLineItem extends AddToCartProductLineItem {

    @Expose
    @SerializedName("variant_id")
    private int variant_id;

    public void setVariant_id(int variant_id) {
        this.variant_id = variant_id;
    }
}
