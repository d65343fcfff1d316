/*
 * One entry of the tvCards list in a set-user-settings reply: a card id, its status, a name and a
 * background image, all read by Gson as strings.
 */
package com.ixnedex.folo.apiResponseClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SetUserSettingsTvCard {

    @SerializedName("cardId")
    @Expose
    private String cardId;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("backgroundImage")
    @Expose
    private String backgroundImage;

    public String getCardId() {
        return cardId;
    }

    public String getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }
}
