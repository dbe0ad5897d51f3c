/*
 * Gson model of one node in a category tree, holding a name and a list of child nodes of the same
 * type.
 */
package com.velrato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Category with a name and its own child categories.
 */
public class SubCategories implements Serializable {

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * Recursive: a leaf has a null or empty list, and a walk down the tree stops there.
     */
    @Expose
    @SerializedName("sub_categories")
    private ArrayList<SubCategories> sub_categories;

    public String getName() {
        return name;
    }

    public ArrayList<SubCategories> getSub_categories() {
        return sub_categories;
    }
}
