/*
 * Gson target for a reply that carries a list of cards as GetCardsResultData, a list of deleted
 * entries as plain strings, and a timeStamp kept as text. Every absent key leaves null, never an
 * empty list.
 */
package com.ixnedex.folo.apiResponseClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetCardsApiResponsePOJO {

    @SerializedName("resultCode")
    @Expose
    private Integer resultCode;
    @SerializedName("resultMessage")
    @Expose
    private String resultMessage;
    @SerializedName("timeStamp")
    @Expose
    private String timeStamp;
    /**
     * Plain strings, unlike resultData's objects; callers must handle null as well as an empty
     * list.
     */
    @SerializedName("deletedCards")
    @Expose
    private List<String> deletedCards;
    @SerializedName("resultData")
    @Expose
    private List<GetCardsResultData> resultData;

    public Integer getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public List<String> getDeletedCards() {
        return deletedCards;
    }

    public List<GetCardsResultData> getResultData() {
        return resultData;
    }
}
