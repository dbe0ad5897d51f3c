/*
 * One option of a product variant, with id, display name, label and option id read from JSON.
 * Three more fields, the image URL and two price labels, carry no @Expose or SerializedName and
 * are set through setters after the object exists. A Gson instance built to require @Expose
 * neither reads nor writes those three.
 */
package com.velrato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VariantOption implements Serializable {

    @Expose
    @SerializedName("id")
    private  String id;

    @Expose
    @SerializedName("option_display_name")
    private String option_display_name;

    @Expose
    @SerializedName("label")
    private String label;

    @Expose
    @SerializedName("option_id")
    private String option_id;


    private String variantImageUrl;

    /**
     * Sets only the four JSON-mapped fields; the image URL and both price labels start null.
     */
    public VariantOption(String id, String option_display_name, String label, String option_id) {
        this.id = id;
        this.option_display_name = option_display_name;
        this.label = label;
        this.option_id = option_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOption_display_name() {
        return option_display_name;
    }

    public void setOption_display_name(String option_display_name) {
        this.option_display_name = option_display_name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getOption_id() {
        return option_id;
    }

    public void setOption_id(String option_id) {
        this.option_id = option_id;
    }

    /**
     * Set by code through setVariantPriceLabel; null until then.
     */
    private String variantPriceLabel;

    public String getVariantPriceLabel() {
        return variantPriceLabel;
    }

    public void setVariantPriceLabel(String variantPriceLabel) {
        this.variantPriceLabel = variantPriceLabel;
    }

    public String getVariantRetailPriceLabel() {
        return variantRetailPriceLabel;
    }

    public void setVariantRetailPriceLabel(String variantRetailPriceLabel) {
        this.variantRetailPriceLabel = variantRetailPriceLabel;
    }

    /**
     * Like variantPriceLabel, filled only by its setter.
     */
    private String variantRetailPriceLabel;

    public String getVariantImageUrl() {
        return variantImageUrl;
    }

    public void setVariantImageUrl(String variantImageUrl) {
        this.variantImageUrl = variantImageUrl;
    }
}
