/*
 * One page of a paged video listing: the "data" array becomes a list of VideoData, while has_next
 * and next_page_url say whether another page exists and where to fetch it.
 */
package com.velrato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Trending implements Serializable {

    /**
     * Boxed Boolean, so it is null when the key is absent, and unboxing it in a condition then
     * throws NullPointerException.
     */
    @Expose
    @SerializedName("has_next")
    private Boolean hasNext;

    @Expose
    @SerializedName("next_page_url")
    private String nextPageUrl;

    /**
     * Named videos in code but read from the "data" key.
     */
    @Expose
    @SerializedName("data")
    private ArrayList<VideoData> videos;

    public Boolean getHasNext() {
        return hasNext;
    }

    public void setHasNext(Boolean hasNext) {
        this.hasNext = hasNext;
    }

    public String getNextPageUrl() {
        return nextPageUrl;
    }

    public void setNextPageUrl(String nextPageUrl) {
        this.nextPageUrl = nextPageUrl;
    }

    public ArrayList<VideoData> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<VideoData> videos) {
        this.videos = videos;
    }
}
