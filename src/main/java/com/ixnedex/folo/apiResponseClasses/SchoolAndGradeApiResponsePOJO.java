/*
 * Holds a get-school-grade reply: a result code, a message and a resultData object that Gson reads
 * into SchoolAndGradeResultData, which carries the School and Grade lists.
 */
package com.ixnedex.folo.apiResponseClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SchoolAndGradeApiResponsePOJO {

    @SerializedName("resultCode")
    @Expose
    private Integer resultCode;
    @SerializedName("resultMessage")
    @Expose
    private String resultMessage;
    /**
     * Null when the reply has no resultData key, so check it before reading the lists.
     */
    @SerializedName("resultData")
    @Expose
    private SchoolAndGradeResultData resultData;

    public Integer getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public SchoolAndGradeResultData getResultData() {
        return resultData;
    }
}
