package com.velrato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Home or category page: the category tree and one page of videos.
 */
public class Body implements Serializable {

    @Expose
    @SerializedName("categories")
    private ArrayList<Categories> categories;

    @Expose
    @SerializedName("trending")
    private Trending trending;

    public ArrayList<Categories> getCategories() {
        return categories;
    }

    public Trending getTrending() {
        return trending;
    }
}
