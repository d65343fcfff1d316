/*
 * The resultData of a get-time-stamp reply: two values, under the keys settings and category, kept
 * as the raw strings Gson reads, with no parsing here.
 */
package com.ixnedex.folo.apiResponseClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetTimeStampResultData {

    @SerializedName("settings")
    @Expose
    private String settings;
    @SerializedName("category")
    @Expose
    private String category;

    public String getSettings() {
        return settings;
    }

    public String getCategory() {
        return category;
    }
}
