/*
 * Gson model of the user's saved videos, a single list of VideoData read through one getter.
 */
package com.velrato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The user's saved videos.
 */
public class UserVideoResponse implements Serializable {

    /**
     * Null when the JSON has no videos key.
     */
    @Expose
    @SerializedName("videos")
    private ArrayList<VideoData> videos;

    public ArrayList<VideoData> getVideos() {
        return videos;
    }
}
