/*
 * The resultData of a set-user-settings reply: an accessibility string and two lists whose
 * elements Gson builds as SetUserSettingsResponseNotification and SetUserSettingsTvCard.
 */
package com.ixnedex.folo.apiResponseClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SetUserSettingsResponseResultData {

    @SerializedName("accessibility")
    @Expose
    private String accessibility;
    /**
     * Gson builds one element per array entry; the list is null, not empty, when the key is
     * absent.
     */
    @SerializedName("notifications")
    @Expose
    private List<SetUserSettingsResponseNotification> notifications;
    @SerializedName("tvCards")
    @Expose
    private List<SetUserSettingsTvCard> tvCards;

    public String getAccessibility() {
        return accessibility;
    }

    public List<SetUserSettingsResponseNotification> getNotifications() {
        return notifications;
    }

    public List<SetUserSettingsTvCard> getTvCards() {
        return tvCards;
    }
}
