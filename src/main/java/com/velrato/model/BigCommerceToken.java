package com.velrato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Store login token, appended to the store's login URL.
 */
public class BigCommerceToken implements Serializable {

    @Expose
    @SerializedName("token")
    private String token;

    public String getToken() {
        return token;
    }
}
