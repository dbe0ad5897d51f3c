/*
 * One video item, as listed in Trending pages: id, saved and DRM flags, title texts, duration,
 * series info, products, campaign end date, media and organization. Both constructors set isSaved
 * to false, and primitive booleans also stay false when their key is missing. A fixed
 * serialVersionUID keeps Java serialization compatible across rebuilds.
 */
package com.velrato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoData implements Serializable {


    /**
     * Changing this value makes previously serialized instances fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -1646661233471163491L;

    public VideoData() {
        this.isSaved = false;
    }

    /**
     * Sets only the id; every other reference field stays null until set.
     */
    public VideoData(String videoId) {
        this.videoId = videoId;
        this.isSaved = false;
    }

    @Expose
    @SerializedName("id")
    private String videoId;

    /**
     * Primitive, so a missing "is_saved" leaves false, never null; the accessors are getIsSaved
     * and setIsSaved.
     */
    @Expose
    @SerializedName("is_saved")
    private boolean isSaved;

    /**
     * Read from the "encrypt" key; false when the key is missing.
     */
    @Expose
    @SerializedName("encrypt")
    private boolean isDrmEncrypted;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("sub_title")
    private String subTitle;


    @Expose
    @SerializedName("description")
    private String description;


    /**
     * Kept as the string received, not a number.
     */
    @Expose
    @SerializedName("duration")
    private String duration;

    @Expose
    @SerializedName("series")
    private VideoDataSeriesInfo videoDataSeriesInfo;

    @Expose
    @SerializedName("products")
    private ArrayList<Product> products;

    /**
     * Unlike the other keys, this JSON key is camelCase, and the value stays a string.
     */
    @Expose
    @SerializedName("campaignEndDate")
    private String campaignEndDate;

    @Expose
    @SerializedName("media")
    private Media media;

    @Expose
    @SerializedName("organization")
    private Organization organization;


    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public VideoDataSeriesInfo getVideoDataSeriesInfo() {
        return videoDataSeriesInfo;
    }

    public void setVideoDataSeriesInfo(VideoDataSeriesInfo videoDataSeriesInfo) {
        this.videoDataSeriesInfo = videoDataSeriesInfo;
    }

    public ArrayList<Product> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<Product> products) {
        this.products = products;
    }

    public String getCampaignEndDate() {
        return campaignEndDate;
    }

    public void setCampaignEndDate(String campaignEndDate) {
        this.campaignEndDate = campaignEndDate;
    }

    public Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public boolean getIsSaved() {
        return isSaved;
    }

    public void setIsSaved(boolean isSaved) {
        this.isSaved = isSaved;
    }

    public boolean getIsDrmEncrypted() {
        return isDrmEncrypted;
    }

    public void setIsDrmEncrypted(boolean isDrmEncrypted) {
        this.isDrmEncrypted = isDrmEncrypted;
    }

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }
}
