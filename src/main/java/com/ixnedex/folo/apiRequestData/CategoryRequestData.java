/*
 * Request body for categories over a start and end date range, with a type.
 */
package com.ixnedex.folo.apiRequestData;

public class CategoryRequestData {
    public String token;
    public String requestId;
    public String startDate;
    public String endDate;
    public String type;
}
