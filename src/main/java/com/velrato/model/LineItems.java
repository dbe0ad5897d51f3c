/*
 * Cart line items split into "digital_items" and "physical_items" lists of CartItem. Either list
 * is null when the response omits its key, so check both before iterating.
 */
package com.velrato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class LineItems implements Serializable {

    public ArrayList<CartItem> getDigital_items() {
        return digital_items;
    }

    public void setDigital_items(ArrayList<CartItem> digital_items) {
        this.digital_items = digital_items;
    }

    @Expose
    @SerializedName("digital_items")
    private ArrayList<CartItem> digital_items;

    public ArrayList<CartItem> getPhysical_items() {
        return physical_items;
    }

    public void setPhysical_items(ArrayList<CartItem> physical_items) {
        this.physical_items = physical_items;
    }

    @Expose
    @SerializedName("physical_items")
    private ArrayList<CartItem>physical_items;
}
