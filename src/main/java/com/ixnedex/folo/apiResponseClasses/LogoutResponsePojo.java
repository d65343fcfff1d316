/*
 * Holds a logout reply as Gson reads it: only the numeric result code and its message, with no
 * resultData object.
 */
package com.ixnedex.folo.apiResponseClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LogoutResponsePojo {

    @SerializedName("resultCode")
    @Expose
    private Integer resultCode;
    @SerializedName("resultMessage")
    @Expose
    private String resultMessage;

    public Integer getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }
}
