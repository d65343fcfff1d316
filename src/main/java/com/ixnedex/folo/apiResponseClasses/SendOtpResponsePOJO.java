/*
 * Holds a send-otp reply as Gson reads it: a result code and a message, with the otp string at the
 * top level of the reply rather than inside a resultData object.
 */
package com.ixnedex.folo.apiResponseClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SendOtpResponsePOJO {

    @SerializedName("resultCode")
    @Expose
    private Integer resultCode;
    @SerializedName("resultMessage")
    @Expose
    private String resultMessage;
    @SerializedName("otp")
    @Expose
    private String otp;

    public Integer getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public String getOtp() {
        return otp;
    }
}
