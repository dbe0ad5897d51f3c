package com.velrato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Envelope whose user sits under the JSON key "data".
 */
public class User implements Serializable {

    @Expose
    @SerializedName("data")
    private UserData data;

    public UserData getData() {
        return data;
    }
}
