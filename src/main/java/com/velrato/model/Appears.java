package com.velrato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Time span ("H:MM:SS", optionally with ".000") during which a product is shown in its video.
 */
public class Appears implements Serializable {

    @Expose
    @SerializedName("start")
    private String start;

    @Expose
    @SerializedName("stop")
    private String stop;

    public String getStart() {
        return start;
    }

    public String getStop() {
        return stop;
    }
}
