/*
 * Gson model of one variant of a product, read only through getters: its own id, prices, image,
 * stock level and the option values that set it apart.
 */
package com.velrato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Variant of a product. Prices stay the raw JSON strings; price is null when the variant has no price of its own.
 */
public class Variant implements Serializable {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("price")
    private String price;

    /**
     * Sale and retail prices stay strings, parsed by whoever reads them, and are null when absent.
     */
    @Expose
    @SerializedName("sale_price")
    private String salePrice;

    @Expose
    @SerializedName("retail_price")
    private String retailPrice;

    @Expose
    @SerializedName("image_url")
    private String imageUrl;

    /**
     * An int, so a missing inventory_level reads as 0.
     */
    @Expose
    @SerializedName("inventory_level")
    private int inventory_level;

    /**
     * Null when the JSON has no option_values key.
     */
    @Expose
    @SerializedName("option_values")
    private ArrayList<VariantOption> option_values;

    public String getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public String getRetailPrice() {
        return retailPrice;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getInventory_level() {
        return inventory_level;
    }

    public ArrayList<VariantOption> getOption_values() {
        return option_values;
    }
}
