/*
 * Logout request body carrying only the request id and session token.
 */
package com.ixnedex.folo.apiRequestData;

public class LogoutRequestData {
    public String requestId;
    public String token;
}
