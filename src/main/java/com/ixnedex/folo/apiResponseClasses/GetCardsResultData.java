/*
 * One card as exchanged in JSON, grouped by the fields into identity, content and scheduling.
 * GetCardsApiResponsePOJO carries a list of them and AddCardsResponsePOJO a single one. Every JSON
 * field except celebrityCard is a String, so dates, times, repeat settings and alarm are parsed by
 * callers. Gson fills the fields directly, so the getters and setters are only for app code.
 */
package com.ixnedex.folo.apiResponseClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetCardsResultData {

    /**
     * Stays null when the JSON has no id key; nothing here assigns one.
     */
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("categoryId")
    @Expose
    private String categoryId;
    @SerializedName("categoryCode")
    @Expose
    private String categoryCode;
    @SerializedName("cardTitle")
    @Expose
    private String cardTitle;
    /**
     * Sent as "text", not "cardText", so renaming the field requires keeping the SerializedName.
     */
    @SerializedName("text")
    @Expose
    private String text;
    @SerializedName("imageUrl")
    @Expose
    private String imageUrl;
    @SerializedName("videoUrl")
    @Expose
    private String videoUrl;
    /**
     * Time and date are separate strings and are never combined here; a caller that needs both
     * must join them.
     */
    @SerializedName("scheduleTime")
    @Expose
    private String scheduleTime;
    @SerializedName("scheduleDate")
    @Expose
    private String scheduleDate;
    @SerializedName("subTitle")
    @Expose
    private String subTitle;
    @SerializedName("startTime")
    @Expose
    private String startTime;
    @SerializedName("endTime")
    @Expose
    private String endTime;
    @SerializedName("updatedAt")
    @Expose
    private String updatedAt;
    @SerializedName("createdAt")
    @Expose
    private String createdAt;
    /**
     * Stored as text together with repeatedDayId; neither one is validated against the other here.
     */
    @SerializedName("repeat")
    @Expose
    private String repeat;
    @SerializedName("cardIcon")
    @Expose
    private String cardIcon;
    @SerializedName("repeatedDayId")
    @Expose
    private String repeatedDayId;
    /**
     * A date kept as text, and null when the key is absent.
     */
    @SerializedName("expiryDate")
    @Expose
    private String expiryDate;
    @SerializedName("alarm")
    @Expose
    private String alarm;
    /**
     * The same key as CategoryResultData's bgImage, holding a picture reference as a string.
     */
    @SerializedName("bgImage")
    @Expose
    private String bgImage;
    /**
     * A primitive boolean, so when the key is absent the field stays false instead of null.
     */
    @SerializedName("celebrityCard")
    @Expose
    private boolean celebrityCard;
    /**
     * Has a getter but no setter, so only Gson can fill it.
     */
    @SerializedName("seriesId")
    @Expose
    private String seriesId;
    // Day name from the local card table only, so it is not part of the JSON.
    private transient String repeatDay;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryCode() {
        return categoryCode;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    public String getCardTitle() {
        return cardTitle;
    }

    public void setCardTitle(String cardTitle) {
        this.cardTitle = cardTitle;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getScheduleTime() {
        return scheduleTime;
    }

    public void setScheduleTime(String scheduleTime) {
        this.scheduleTime = scheduleTime;
    }

    public String getScheduleDate() {
        return scheduleDate;
    }

    public void setScheduleDate(String scheduleDate) {
        this.scheduleDate = scheduleDate;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public String getCardIcon() {
        return cardIcon;
    }

    public void setCardIcon(String cardIcon) {
        this.cardIcon = cardIcon;
    }

    public String getRepeatedDayId() {
        return repeatedDayId;
    }

    public void setRepeatedDayId(String repeatedDayId) {
        this.repeatedDayId = repeatedDayId;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getAlarm() {
        return alarm;
    }

    public void setAlarm(String alarm) {
        this.alarm = alarm;
    }

    public String getBgImage() {
        return bgImage;
    }

    public void setBgImage(String bgImage) {
        this.bgImage = bgImage;
    }

    /**
     * Gson works on the field itself, so the "is" getter name has no effect on the JSON key.
     */
    public boolean isCelebrityCard() {
        return celebrityCard;
    }

    public void setCelebrityCard(boolean celebrityCard) {
        this.celebrityCard = celebrityCard;
    }

    public String getSeriesId() {
        return seriesId;
    }

    /**
     * Sets only the transient field; Gson neither writes nor reads this value.
     */
    public void setRepeatDay(String repeatDay) {
        this.repeatDay = repeatDay;
    }
}
