/*
 * Gson model of one series episode, read only through getters: the id of its video, season and
 * episode numbers, subtitle and description.
 */
package com.velrato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One episode of a series. Season and episode numbers stay strings.
 */
public class Episode implements Serializable {

    @Expose
    @SerializedName("video_id")
    private String videoId;

    /**
     * Both numbers are strings, so comparing them compares text: "10" sorts before "9" unless
     * parsed first.
     */
    @Expose
    @SerializedName("season_number")
    private String seasonNumber;

    @Expose
    @SerializedName("episode_number")
    private String episodeNumber;

    @Expose
    @SerializedName("sub_title")
    private String subTitle;

    @Expose
    @SerializedName("description")
    private String description;

    public String getVideoId() {
        return videoId;
    }

    public String getSeasonNumber() {
        return seasonNumber;
    }

    public String getEpisodeNumber() {
        return episodeNumber;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getDescription() {
        return description;
    }
}
