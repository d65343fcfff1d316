/*
 * Request body for user settings, carrying only request id and token.
 */
package com.ixnedex.folo.apiRequestData;

public class GetUserSettingsRequestData {
    public String requestId;
    public String token;
}
