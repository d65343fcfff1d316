/*
 * Holds the seven string fields of one alarm. The constructor sets them once and the getters only
 * read them; with no setters, a changed alarm needs a new instance. Time and request code are kept
 * as strings, so any reader has to parse them itself.
 */
package com.ixnedex.folo.utils;

/**
 * One stored alarm row, as read from the alarm table for re-arming.
 */
public class AlarmList {

    private String cardId;
    private String alarmRequestCode;
    private String categoryCode;
    private String categoryId;
    private String alarmTime;
    private String alarmTitle;
    private String alarmText;

    /**
     * All seven parameters are Strings, so swapping two arguments still compiles and silently
     * stores values in the wrong fields.
     */
    public AlarmList(String cardId, String alarmRequestCode, String categoryCode, String categoryId,
                     String alarmTime, String alarmTitle, String alarmText) {
        this.cardId = cardId;
        this.alarmRequestCode = alarmRequestCode;
        this.categoryCode = categoryCode;
        this.categoryId = categoryId;
        this.alarmTime = alarmTime;
        this.alarmTitle = alarmTitle;
        this.alarmText = alarmText;
    }

    public String getCardId() {
        return cardId;
    }

    public String getAlarmRequestCode() {
        return alarmRequestCode;
    }

    public String getCategoryCode() {
        return categoryCode;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getAlarmTime() {
        return alarmTime;
    }

    public String getAlarmTitle() {
        return alarmTitle;
    }

    public String getAlarmText() {
        return alarmText;
    }
}
