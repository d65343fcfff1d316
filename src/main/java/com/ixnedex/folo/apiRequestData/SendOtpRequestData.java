/*
 * Send-otp request body carrying the request id and phone number.
 */
package com.ixnedex.folo.apiRequestData;

public class SendOtpRequestData {
    public String requestId;
    public String phoneNumber;
}
