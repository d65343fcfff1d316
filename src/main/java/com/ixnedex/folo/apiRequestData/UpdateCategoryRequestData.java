/*
 * Request body sending a list of CategoryResultData entries, with request id and token.
 */
package com.ixnedex.folo.apiRequestData;

import com.ixnedex.folo.apiResponseClasses.CategoryResultData;

import java.util.ArrayList;

public class UpdateCategoryRequestData {
    public String requestId;
    public String token;
    public ArrayList<CategoryResultData> requestData;
}
