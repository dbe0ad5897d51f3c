package com.velrato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Response of the DRM token call: the token the server sends.
 */
public class DRMToken implements Serializable {

    @Expose
    @SerializedName("token")
    private String token;

    public String getToken() {
        return token;
    }
}
