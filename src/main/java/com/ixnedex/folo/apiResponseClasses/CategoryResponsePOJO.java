/*
 * Gson target for a reply whose resultData array maps to the field categories, with SerializedName
 * bridging the two names. An absent array leaves categories null rather than empty, so callers
 * must check before looping.
 */
package com.ixnedex.folo.apiResponseClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoryResponsePOJO {

    @SerializedName("resultCode")
    @Expose
    private Integer resultCode;
    @SerializedName("resultMessage")
    @Expose
    private String resultMessage;
    @SerializedName("resultData")
    @Expose
    private List<CategoryResultData> categories;

    public Integer getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public List<CategoryResultData> getCategories() {
        return categories;
    }
}
