/*
 * Carries the fields of a card update, identified by cardId; it has no repeatDayId or
 * celebrityCard. Null fields are left out under Gson's default settings.
 */
package com.ixnedex.folo.apiRequestData;

public class UpdateCardRequestData {
    public String token;
    public String requestId;
    public String cardId;
    public String categoryId;
    public String cardIcon;
    public String imageUrl;
    public String videoUrl;
    public String bgImage;
    public String cardTitle;
    public String subTitle;
    public String text;
    public String categoryCode;
    public String scheduleDate;
    public String scheduleTime;
    public String alarm;
    public String repeat;
    public String startTime;
    public String endTime;
    public String expiryDate;
}
