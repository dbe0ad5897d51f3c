/*
 * Request body carrying one email under "email", set only through the constructor.
 */
package com.velrato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EarlyAccessRequest implements Serializable {

    @Expose
    @SerializedName("email")
    String email;

    public EarlyAccessRequest(String email) {
        this.email = email;
    }
}
