/*
 * Gson model of one product shown in a video, read only through getters: identity, text, three
 * prices, image, stock data, its variants and the time spans where it appears.
 */
package com.velrato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Product shown in a video. Prices stay the raw JSON strings; inventory_tracking is "none", "product" or "variant".
 */
public class Product implements Serializable {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("description")
    private String description;

    /**
     * Price, sale price and retail price arrive as strings, so any arithmetic or comparison needs
     * parsing first, and an absent one is null.
     */
    @Expose
    @SerializedName("price")
    private String price;

    @Expose
    @SerializedName("sale_price")
    private String salePrice;

    @Expose
    @SerializedName("retail_price")
    private String retailPrice;

    @Expose
    @SerializedName("image_url")
    private String image_url;

    @Expose
    @SerializedName("inventory_tracking")
    private String inventoryTracking;

    /**
     * An int, so a missing inventory_level reads as 0, the same as an empty stock.
     */
    @Expose
    @SerializedName("inventory_level")
    private int inventory_level;

    @Expose
    @SerializedName("availability")
    private String availability;

    /**
     * Null when the JSON has no variants key; each Variant carries its own prices, stock and
     * option values.
     */
    @Expose
    @SerializedName("variants")
    private ArrayList<Variant> variants;

    /**
     * Each Appears gives one start and stop pair, so a product can show in several spans of one
     * video.
     */
    @Expose
    @SerializedName("appears")
    private ArrayList<Appears> appears;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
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

    public String getImage_url() {
        return image_url;
    }

    public String getInventoryTracking() {
        return inventoryTracking;
    }

    public int getInventory_level() {
        return inventory_level;
    }

    public String getAvailability() {
        return availability;
    }

    public ArrayList<Variant> getVariants() {
        return variants;
    }

    public ArrayList<Appears> getAppears() {
        return appears;
    }
}
