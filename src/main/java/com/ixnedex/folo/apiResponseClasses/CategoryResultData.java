/*
 * One category record, used as Gson request and response data and returned by DbHelper lookups.
 * AddCategoryRequestData wraps one, CategoryResponsePOJO lists many, and
 * UpdateCategoryCardActivity merges the form into a stored one before sending it. Every JSON field
 * is a String, so positions, dates and colours travel as text and callers parse them.
 */
package com.ixnedex.folo.apiResponseClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CategoryResultData {

    /**
     * The key that DbHelper lookups such as getCategoriesDataById and getUserSelectedImage search
     * by.
     */
    @SerializedName("categoryId")
    @Expose
    private String categoryId;
    @SerializedName("categoryName")
    @Expose
    private String categoryName;
    /**
     * When no stored row is found, UpdateCategoryCardActivity fills this from its backgroundColor
     * extra, the same string the detail screen parses as a colour.
     */
    @SerializedName("backgroundColor")
    @Expose
    private String backgroundColor;
    @SerializedName("categoryCode")
    @Expose
    private String categoryCode;
    @SerializedName("fontColor")
    @Expose
    private String fontColor;
    @SerializedName("categoryType")
    @Expose
    private String categoryType;
    @SerializedName("categoryStatus")
    @Expose
    private String categoryStatus;
    /**
     * Kept as text even though it orders the categories; compare it numerically only after parsing
     * it.
     */
    @SerializedName("categoryPosition")
    @Expose
    private String categoryPosition;
    @SerializedName("categoryText")
    @Expose
    private String categoryText;
    /**
     * UpdateCategoryCardActivity sets it from its selectedDateStr extra unchanged, so it has
     * whatever format the caller passed.
     */
    @SerializedName("categoryDate")
    @Expose
    private String categoryDate;
    @SerializedName("standardCategoryId")
    @Expose
    private String standardCategoryId;
    /**
     * On update this holds either a new base64 JPEG string or the previous value, which
     * UpdateCategoryCardActivity sends back when no new picture is picked or the new one cannot be
     * read.
     */
    @SerializedName("bgImage")
    @Expose
    private String bgImage;
    @SerializedName("imageUrl")
    @Expose
    private String imageUrl;
    @SerializedName("shareUrl")
    @Expose
    private String shareUrl;
    // Kept on the device only (a database column), so it is not part of the JSON.
    private transient String realBackgroundColor;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getCategoryCode() {
        return categoryCode;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public String getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }

    public String getCategoryStatus() {
        return categoryStatus;
    }

    public void setCategoryStatus(String categoryStatus) {
        this.categoryStatus = categoryStatus;
    }

    public String getCategoryPosition() {
        return categoryPosition;
    }

    public void setCategoryPosition(String categoryPosition) {
        this.categoryPosition = categoryPosition;
    }

    public String getCategoryText() {
        return categoryText;
    }

    public void setCategoryText(String categoryText) {
        this.categoryText = categoryText;
    }

    public String getCategoryDate() {
        return categoryDate;
    }

    public void setCategoryDate(String categoryDate) {
        this.categoryDate = categoryDate;
    }

    /**
     * There is no setter, so only Gson deserialisation fills this value.
     */
    public String getStandardCategoryId() {
        return standardCategoryId;
    }

    public String getBgImage() {
        return bgImage;
    }

    public void setBgImage(String bgImage) {
        this.bgImage = bgImage;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getRealBackgroundColor() {
        return realBackgroundColor;
    }

    public void setRealBackgroundColor(String realBackgroundColor) {
        this.realBackgroundColor = realBackgroundColor;
    }
}
