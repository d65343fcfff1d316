/*
 * Gson target for a reply with a result code, a message and one card as a GetCardsResultData.
 * resultCode is a boxed Integer, so a missing key reads as null, and unboxing it would throw.
 */
package com.ixnedex.folo.apiResponseClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddCardsResponsePOJO {

    @SerializedName("resultCode")
    @Expose
    private Integer resultCode;
    @SerializedName("resultMessage")
    @Expose
    private String resultMessage;
    @SerializedName("resultData")
    @Expose
    private GetCardsResultData resultData;

    public Integer getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public GetCardsResultData getResultData() {
        return resultData;
    }
}
