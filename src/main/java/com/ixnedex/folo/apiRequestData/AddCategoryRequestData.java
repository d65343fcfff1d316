/*
 * Request body that Gson writes for a category: requestId and token wrap a single
 * CategoryResultData under the key requestData. There are setters only, so callers fill it in
 * before serialising and never read it back.
 */
package com.ixnedex.folo.apiRequestData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixnedex.folo.apiResponseClasses.CategoryResultData;

public class AddCategoryRequestData {

    @SerializedName("requestId")
    @Expose
    private String requestId;
    @SerializedName("token")
    @Expose
    private String token;
    @SerializedName("requestData")
    @Expose
    private CategoryResultData requestData;

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setRequestData(CategoryResultData requestData) {
        this.requestData = requestData;
    }
}
