/*
 * Holds a get-time-stamp reply as Gson reads it: a result code and a resultData object with the
 * settings and category strings, and no message field.
 */
package com.ixnedex.folo.apiResponseClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetTimeStampResponsePOJO {

    @SerializedName("resultCode")
    @Expose
    private Integer resultCode;
    @SerializedName("resultData")
    @Expose
    private GetTimeStampResultData resultData;

    public Integer getResultCode() {
        return resultCode;
    }

    public GetTimeStampResultData getResultData() {
        return resultData;
    }
}
