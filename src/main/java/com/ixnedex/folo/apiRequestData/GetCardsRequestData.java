/*
 * Request body for cards filtered by category, timestamp and date range.
 */
package com.ixnedex.folo.apiRequestData;

public class GetCardsRequestData {
    public String token;
    public String requestId;
    public String timeStamp;
    public String category;
    public String startDate;
    public String endDate;

}
