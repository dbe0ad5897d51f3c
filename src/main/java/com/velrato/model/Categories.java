package com.velrato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Top-level category entry whose sub_categories are the categories shown on the home screen.
 */
public class Categories implements Serializable {

    @Expose
    @SerializedName("sub_categories")
    private ArrayList<SubCategories> sub_categories;

    public ArrayList<SubCategories> getSub_categories() {
        return sub_categories;
    }
}
