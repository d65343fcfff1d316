/*
 * Request body for the profile, carrying only token and request id.
 */
package com.ixnedex.folo.apiRequestData;

public class GetProfileRequestData {
    public String token ;
    public String requestId;
}
