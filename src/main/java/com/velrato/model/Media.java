/*
 * Gson model of a video's media: a thumbnail URL and two stream URLs, one HLS and one DASH, with
 * getters only.
 */
package com.velrato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Stream and thumbnail URLs of a video.
 */
public class Media implements Serializable {

    @Expose
    @SerializedName("thumbnail")
    private String thumbnail;

    /**
     * Each URL is null when its key is missing from the JSON.
     */
    @Expose
    @SerializedName("hls")
    private String hls;

    @Expose
    @SerializedName("dash")
    private String dash;

    public String getThumbnail() {
        return thumbnail;
    }

    public String getHls() {
        return hls;
    }

    public String getDash() {
        return dash;
    }
}
