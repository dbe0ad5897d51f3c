/*
 * Gson request body for adding to a cart, carrying line items, gift certificates and a customer id
 * under snake_case JSON keys. The line item list is typed by a marker interface, so any
 * implementing class can go into it.
 */
package com.velrato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class AddToCartRequest implements Serializable {

    public ArrayList<IAddToCartLineItem> getLine_items() {
        return line_items;
    }

    public void setLine_items(ArrayList<IAddToCartLineItem> line_items) {
        this.line_items = line_items;
    }

    /**
     * Sent as "line_items"; the accessor names keep the underscore form.
     */
    @Expose
    @SerializedName("line_items")
    private ArrayList<IAddToCartLineItem> line_items;

    public ArrayList<GiftCertificate> getGift_certificates() {
        return gift_certificates;
    }

    public void setGift_certificates(ArrayList<GiftCertificate> gift_certificates) {
        this.gift_certificates = gift_certificates;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    @Expose
    @SerializedName("gift_certificates")
    private ArrayList<GiftCertificate> gift_certificates;

    /**
     * Field is camelCase, but the JSON key is "customer_id".
     */
    @Expose
    @SerializedName("customer_id")
    private String customerId;
}
