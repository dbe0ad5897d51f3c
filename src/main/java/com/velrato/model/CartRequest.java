/*
 * Gson request body with only a "line_items" list, whose accessors use camelCase names while the
 * JSON key keeps the underscore.
 */
package com.velrato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CartRequest implements Serializable {

    public ArrayList<IAddToCartLineItem> getLineItems() {
        return line_items;
    }

    public void setLineItems(ArrayList<IAddToCartLineItem> line_items) {
        this.line_items = line_items;
    }

    @Expose
    @SerializedName("line_items")
    private ArrayList<IAddToCartLineItem>line_items;
}
