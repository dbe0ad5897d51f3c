/*
 * Gson model of one cart line from the server, read only through its getters: id, name, quantity,
 * price as raw text, image URL and chosen options.
 */
package com.velrato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One line of a cart as returned by the server. list_price stays the raw JSON string.
 */
public class CartItem implements Serializable {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * An absent quantity reads as 0, since Gson leaves unset int fields at their default.
     */
    @Expose
    @SerializedName("quantity")
    private int quantity;

    @Expose
    @SerializedName("list_price")
    private String list_price;

    @Expose
    @SerializedName("image_url")
    private String image_url;

    /**
     * Null, not empty, when the JSON has no options key.
     */
    @Expose
    @SerializedName("options")
    private ArrayList<CartItemOption> options;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getList_price() {
        return list_price;
    }

    public String getImage_url() {
        return image_url;
    }

    public ArrayList<CartItemOption> getOptions() {
        return options;
    }
}
