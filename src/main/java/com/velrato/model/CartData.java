/*
 * Cart as returned inside BigCommerceData: id, line items split into groups, amounts, timestamps,
 * customer, tax flag, coupons, currency and redirect URLs. Amounts and times stay strings exactly
 * as received, so callers must parse them before arithmetic or comparison. Any key missing from
 * the JSON leaves its field null.
 */
package com.velrato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CartData implements Serializable {
    @Expose
    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Nested object holding the digital and physical item lists; it has a getter only, so it is
     * set only by deserialization.
     */
    @Expose
    @SerializedName("line_items")
    private LineItems line_items;

    public LineItems getLine_items() {
        return line_items;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCart_amount() {
        return cart_amount;
    }

    public void setCart_amount(String cart_amount) {
        this.cart_amount = cart_amount;
    }

    public String getCreated_time() {
        return created_time;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

    public String getUpdated_time() {
        return updated_time;
    }

    public void setUpdated_time(String updated_time) {
        this.updated_time = updated_time;
    }

    public String getDiscount_amount() {
        return discount_amount;
    }

    public void setDiscount_amount(String discount_amount) {
        this.discount_amount = discount_amount;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public String getBase_amount() {
        return base_amount;
    }

    public void setBase_amount(String base_amount) {
        this.base_amount = base_amount;
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public RedirectUrls getRedirectUrls() {
        return redirectUrls;
    }

    public void setRedirectUrls(RedirectUrls redirectUrls) {
        this.redirectUrls = redirectUrls;
    }

    @Expose
    @SerializedName("email")
    private String email;

    /**
     * Kept as a string; parse it before arithmetic, and expect null if the key is absent.
     */
    @Expose
    @SerializedName("cart_amount")
    private String cart_amount;

    @Expose
    @SerializedName("created_time")
    private String created_time;

    @Expose
    @SerializedName("updated_time")
    private String updated_time;

    @Expose
    @SerializedName("discount_amount")
    private String discount_amount;

    @Expose
    @SerializedName("customer_id")
    private String customer_id;

    /**
     * Held as a string, not a boolean, so any value in the response is kept as received.
     */
    @Expose
    @SerializedName("tax_included")
    private String tax_included;

    @Expose
    @SerializedName("coupons")
    private ArrayList<Coupon> coupons;

    @Expose
    @SerializedName("base_amount")
    private String base_amount;

    @Expose
    @SerializedName("currency")
    private Currency currency;

    /**
     * Holds the cart and checkout URLs; the field name is camelCase while the key is
     * "redirect_urls".
     */
    @Expose
    @SerializedName("redirect_urls")
    private RedirectUrls redirectUrls;
}
