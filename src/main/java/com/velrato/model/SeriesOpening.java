/*
 * Unpacks a response's "data" object into SeriesData, with a getter and setter for it.
 */
package com.velrato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SeriesOpening implements Serializable {

    @Expose
    @SerializedName("data")
    private SeriesData data;

    public SeriesData getData() {
        return data;
    }

    public void setData(SeriesData data) {
        this.data = data;
    }
}
