/*
 * Declares the server endpoints the app calls, for Retrofit to turn into a working client at
 * runtime. Each method issues a POST to a path resolved against the base URL of the Retrofit
 * instance that creates the client. Its single argument is sent as the request body, serialized by
 * the converter registered on that Retrofit instance. It returns an unstarted Call that yields the
 * parsed response type. A Call runs once, through execute or enqueue, and must be cloned to send
 * the same request again.
 */
package com.ixnedex.folo.interfaces;

import com.ixnedex.folo.apiRequestData.AddCardsRequestData;
import com.ixnedex.folo.apiRequestData.AddCategoryRequestData;
import com.ixnedex.folo.apiRequestData.CategoryRequestData;
import com.ixnedex.folo.apiRequestData.DeleteCardRequestData;
import com.ixnedex.folo.apiRequestData.DeleteCategoryApiRequest;
import com.ixnedex.folo.apiRequestData.GetCardsRequestData;
import com.ixnedex.folo.apiRequestData.GetProfileRequestData;
import com.ixnedex.folo.apiRequestData.GetTimeStampRequestData;
import com.ixnedex.folo.apiRequestData.GetUserSettingsRequestData;
import com.ixnedex.folo.apiRequestData.LoginApiRequestData;
import com.ixnedex.folo.apiRequestData.LogoutRequestData;
import com.ixnedex.folo.apiRequestData.SchoolAndGradeApiRequestData;
import com.ixnedex.folo.apiRequestData.SetUserSettingsRequest;
import com.ixnedex.folo.apiRequestData.UpdateCardRequestData;
import com.ixnedex.folo.apiRequestData.UpdateCategoryRequestData;
import com.ixnedex.folo.apiRequestData.UpdateProfileApiRequest;
import com.ixnedex.folo.apiResponseClasses.AddCardsResponsePOJO;
import com.ixnedex.folo.apiResponseClasses.AddCategoryResponsePOJO;
import com.ixnedex.folo.apiResponseClasses.CategoryResponsePOJO;
import com.ixnedex.folo.apiResponseClasses.DeleteCardResponsePOJO;
import com.ixnedex.folo.apiResponseClasses.DeleteCategoryResponsePOJO;
import com.ixnedex.folo.apiResponseClasses.GetCardsApiResponsePOJO;
import com.ixnedex.folo.apiResponseClasses.GetProfileResponsePOJO;
import com.ixnedex.folo.apiResponseClasses.GetTimeStampResponsePOJO;
import com.ixnedex.folo.apiResponseClasses.LoginResponsePOJO;
import com.ixnedex.folo.apiResponseClasses.LogoutResponsePojo;
import com.ixnedex.folo.apiResponseClasses.SchoolAndGradeApiResponsePOJO;
import com.ixnedex.folo.apiResponseClasses.SetUserSettingsResponsePOJO;
import com.ixnedex.folo.apiResponseClasses.UpdateCardResponsePOJO;
import com.ixnedex.folo.apiResponseClasses.UpdateProfileResponsePOJO;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit reads only these annotations and signatures. Changing a path string changes the URL
 * that is sent, while renaming a method changes nothing on the wire.
 */
public interface ApiInterface {

    @POST("login")
    Call<LoginResponsePOJO> getLogin(@Body LoginApiRequestData obj);

    @POST("get-timestamp")
    Call<GetTimeStampResponsePOJO> getTimeStamp(@Body GetTimeStampRequestData obj);

    /**
     * Shares CategoryResponsePOJO with updateCategories, so that one class has to fit the replies
     * of both endpoints.
     */
    @POST("get-categories")
    Call<CategoryResponsePOJO> getCategory(@Body CategoryRequestData obj);

    @POST("update-categories")
    Call<CategoryResponsePOJO> updateCategories(@Body UpdateCategoryRequestData obj);

    @POST("logout")
    Call<LogoutResponsePojo> getLogout(@Body LogoutRequestData obj);

    @POST("get-cards")
    Call<GetCardsApiResponsePOJO> getCardsData(@Body GetCardsRequestData obj);

    @POST("create-category")
    Call<AddCategoryResponsePOJO> createCategory(@Body AddCategoryRequestData obj);

    @POST("get-school-grade")
    Call<SchoolAndGradeApiResponsePOJO> getSchoolAndGrade(@Body SchoolAndGradeApiRequestData obj);

    /**
     * Reading settings is parsed into SetUserSettingsResponsePOJO, the same type the update call
     * below returns, so both replies must match that one class.
     */
    @POST("get-user-settings")
    Call<SetUserSettingsResponsePOJO> getUserSettings(@Body GetUserSettingsRequestData obj);

    @POST("update-user-settings")
    Call<SetUserSettingsResponsePOJO> setUserSettings(@Body SetUserSettingsRequest obj);

    @POST("get-profile")
    Call<GetProfileResponsePOJO> getProfile(@Body GetProfileRequestData obj);

    @POST("delete-category")
    Call<DeleteCategoryResponsePOJO> deleteCategory(@Body DeleteCategoryApiRequest obj);

    @POST("add-card")
    Call<AddCardsResponsePOJO> getAddCards(@Body AddCardsRequestData obj);

    @POST("update-profile")
    Call<UpdateProfileResponsePOJO> getUpdatedProfile(@Body UpdateProfileApiRequest obj);

    @POST("update-card")
    Call<UpdateCardResponsePOJO> getUpdatedCard(@Body UpdateCardRequestData obj);

    /**
     * In every method here an HTTP error status still arrives as a Response. Only network or
     * conversion failures end in onFailure or an exception.
     */
    @POST("delete-card")
    Call<DeleteCardResponsePOJO> doDeleteCard(@Body DeleteCardRequestData obj);
}
