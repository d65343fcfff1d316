/*
 * Request body naming the category to delete, with token and request id.
 */
package com.ixnedex.folo.apiRequestData;

public class DeleteCategoryApiRequest {
    public String token;
    public String requestId;
    public String categoryId;
}
