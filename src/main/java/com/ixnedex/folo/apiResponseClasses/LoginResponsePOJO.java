/*
 * Holds a parsed login response. Gson maps each JSON key named in @SerializedName onto its private
 * field, and plain getters and setters expose the fields; the resultData object lands in
 * loginResultData.
 */
package com.ixnedex.folo.apiResponseClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginResponsePOJO {

    /**
     * Boxed Integer fields stay null when their key is missing, so unboxing a getter's result to
     * int can throw NullPointerException.
     */
    @SerializedName("resultCode")
    @Expose
    private Integer resultCode;
    @SerializedName("resultInfo")
    @Expose
    private Integer resultInfo;
    @SerializedName("token")
    @Expose
    private String token;
    @SerializedName("resultMessage")
    @Expose
    private String resultMessage;

    @SerializedName("resultData")
    @Expose
    private LoginResultData loginResultData;

    public Integer getResultCode() {
        return resultCode;
    }

    public void setResultCode(Integer resultCode) {
        this.resultCode = resultCode;
    }

    public Integer getResultInfo() {
        return resultInfo;
    }

    public void setResultInfo(Integer resultInfo) {
        this.resultInfo = resultInfo;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    /**
     * Leaves loginResultData out of the text; null fields print as "null".
     */
    @Override
    public String toString(){
        return "resuleCode : "+getResultCode()+"\nresultInfo : "+getResultInfo()
                +"\nResultMessage : "+getResultMessage()+"\nToken : "+getToken();
    }

    public LoginResultData getLoginResultData() {
        return loginResultData;
    }

    public void setLoginResultData(LoginResultData loginResultData) {
        this.loginResultData = loginResultData;
    }
}
