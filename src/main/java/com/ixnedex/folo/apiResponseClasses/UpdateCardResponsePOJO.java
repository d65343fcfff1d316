/*
 * Holds an update-card reply: a result code, a message and a resultData object read as
 * UpdateCardResponseResultData, which holds the card fields of GetCardsResultData plus its cardId
 * and repeatDayId.
 */
package com.ixnedex.folo.apiResponseClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateCardResponsePOJO {

    @SerializedName("resultCode")
    @Expose
    private Integer resultCode;
    @SerializedName("resultMessage")
    @Expose
    private String resultMessage;
    @SerializedName("resultData")
    @Expose
    private UpdateCardResponseResultData resultData;

    public Integer getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public UpdateCardResponseResultData getResultData() {
        return resultData;
    }
}
