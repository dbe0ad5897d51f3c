/*
 * Gson model of a series with its episodes, read only through getters; since it is passed as a
 * Serializable extra, every field type it holds, Episode included, must be Serializable too.
 */
package com.velrato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Series with its episodes. Passed between screens as a Serializable extra.
 */
public class Series implements Serializable {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("image")
    private String image;

    @Expose
    @SerializedName("preview")
    private String preview;

    /**
     * Kept as the JSON string; nothing here parses it as a date.
     */
    @Expose
    @SerializedName("campaignEndDate")
    private String campaignEndDate;

    /**
     * Null when the JSON has no episodes key.
     */
    @Expose
    @SerializedName("episodes")
    private ArrayList<Episode> episodes;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getPreview() {
        return preview;
    }

    public String getCampaignEndDate() {
        return campaignEndDate;
    }

    public ArrayList<Episode> getEpisodes() {
        return episodes;
    }
}
