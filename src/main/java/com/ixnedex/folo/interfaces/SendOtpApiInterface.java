/*
 * Declares a single Retrofit POST to the send-otp path, sending SendOtpRequestData and parsing
 * SendOtpResponsePOJO.
 */
package com.ixnedex.folo.interfaces;

import com.ixnedex.folo.apiRequestData.SendOtpRequestData;
import com.ixnedex.folo.apiResponseClasses.SendOtpResponsePOJO;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SendOtpApiInterface {


    @POST("send-otp")
    Call<SendOtpResponsePOJO> sendOtp(@Body SendOtpRequestData obj);
}
