/*
 * Gson model of the series screen's data: the list of series and the id of the video picked as
 * deal of the day.
 */
package com.velrato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Payload of SeriesOpening: the series list and the deal-of-the-day video id.
 */
public class SeriesData implements Serializable {

    @Expose
    @SerializedName("series")
    private ArrayList<Series> series;

    /**
     * A plain id string; the video itself is not part of this payload.
     */
    @Expose
    @SerializedName("deal_of_the_day_video_id")
    private String dealOfTheDayVideoId;

    public ArrayList<Series> getSeries() {
        return series;
    }

    public String getDealOfTheDayVideoId() {
        return dealOfTheDayVideoId;
    }
}
