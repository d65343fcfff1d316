/*
 * Wraps the settings payload with token and request id; requestData starts non-null so callers can
 * fill it directly.
 */
package com.ixnedex.folo.apiRequestData;

public class SetUserSettingsRequest  {
    public String requestId;
    public String token;
    public SetUserSettingsRequestData requestData=new SetUserSettingsRequestData();

}
