package com.velrato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Cart lines split by the keys digital_items and physical_items. Only the annotation values must
 * match the server. A list is null when its key is absent.
 */
public class LineItems implements Serializable {

    public ArrayList<CartItem> getDigital_Cart_items() {
        return digital_Cart_items;
    }

    public void setDigital_Cart_items(ArrayList<CartItem> digital_Cart_items) {
        this.digital_Cart_items = digital_Cart_items;
    }

    @Expose
    @SerializedName("digital_items")
    private ArrayList<CartItem> digital_Cart_items;

    public ArrayList<CartItem> getPhysical_Cart_items() {
        return physical_Cart_items;
    }

    public void setPhysical_Cart_items(ArrayList<CartItem> physical_Cart_items) {
        this.physical_Cart_items = physical_Cart_items;
    }

    @Expose
    @SerializedName("physical_items")
    private ArrayList<CartItem>physical_Cart_items;
}
