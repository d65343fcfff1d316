/*
 * Request body for the timestamp, carrying only token and request id.
 */
package com.ixnedex.folo.apiRequestData;

public class GetTimeStampRequestData {
    public String token;
    public String requestId;
}
