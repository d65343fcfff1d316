/*
 * Login request body that combines the user id and otp with the auth type, device and app details
 * and a push notification id.
 */
package com.ixnedex.folo.apiRequestData;

public class LoginApiRequestData {
    public String requestId;
    public String userId;
    public String otp;
    public String profileImage;
    public String authType;
    public String deviceType;
    public String appVersion;
    public String deviceId;
    public String pushNotificationId;
}
