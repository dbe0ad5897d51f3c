package com.velrato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Save or remove request for a video: action_type is "ADD" or "REMOVE".
 */
public class UserVideoRequest implements Serializable {

    @Expose
    @SerializedName("action_type")
    private String actionType;

    @Expose
    @SerializedName("video_id")
    private String videoId;

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
