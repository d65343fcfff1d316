/*
 * One entry of the notifications list in a set-user-settings reply. Gson reads it as a category
 * id, a status and an expiry date, each kept as the raw string with no parsing.
 */
package com.ixnedex.folo.apiResponseClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SetUserSettingsResponseNotification {

    @SerializedName("categoryId")
    @Expose
    private String categoryId;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("expiryDate")
    @Expose
    private String expiryDate;

    public String getCategoryId() {
        return categoryId;
    }

    public String getStatus() {
        return status;
    }

    public String getExpiryDate() {
        return expiryDate;
    }
}
