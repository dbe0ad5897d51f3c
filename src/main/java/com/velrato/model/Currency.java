package com.velrato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Currency of a cart, by its code (for example "USD").
 */
public class Currency implements Serializable {

    @Expose
    @SerializedName("code")
    private String code;

    public String getCode() {
        return code;
    }
}
