package com.ixnedex.folo.apiResponseClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The card as update-card returns it: the same card as GetCardsResultData, with its id under the
 * key cardId and its day id under the key repeatDayId.
 */
public class UpdateCardResponseResultData extends GetCardsResultData {

    @SerializedName("cardId")
    @Expose
    private String cardId;
    @SerializedName("repeatDayId")
    @Expose
    private String repeatDayId;

    public String getCardId() {
        return cardId;
    }

    public String getRepeatDayId() {
        return repeatDayId;
    }
}
