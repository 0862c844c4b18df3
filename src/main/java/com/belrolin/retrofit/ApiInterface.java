/*
 * Retrofit interface for the backend. Each method returns a Call<CommonResponse>, and nothing is
 * sent until the call is executed or enqueued; a Call runs only once, so a retry needs clone().
 * Paths have no leading "/", so they resolve under the base URL. Form methods send the map as
 * URL-encoded fields, multipart methods send each entry as a part, and GET methods take no input.
 */
package com.belrolin.retrofit;

import java.util.Map;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;

/**
 * The backend calls; each path is the method's own name.
 */
public interface ApiInterface {

    /**
     * Retrofit rejects a null map, or a null key or value in it, with IllegalArgumentException, so
     * every field must be filled before the call is made.
     */
    @FormUrlEncoded
    @POST("accessToken")
    Call<CommonResponse> accessToken(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("actionOnRequest")
    Call<CommonResponse> actionOnRequest(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("addDonorComments")
    Call<CommonResponse> addDonorComments(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("appVersionCheck")
    Call<CommonResponse> appVersionCheck(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("changePassword")
    Call<CommonResponse> changePassword(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("clearNotification")
    Call<CommonResponse> clearNotification(@FieldMap Map<String, String> map);

    @GET("contactUsApiHit")
    Call<CommonResponse> contactUsApiHit();

    @FormUrlEncoded
    @POST("deleteUserCard")
    Call<CommonResponse> deleteUserCard(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("facebookLogin")
    Call<CommonResponse> facebookLogin(@FieldMap Map<String, String> map);

    @GET("faqApiHit")
    Call<CommonResponse> faqApiHit();

    @FormUrlEncoded
    @POST("forgotPassword")
    Call<CommonResponse> forgotPassword(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getDonationDetail")
    Call<CommonResponse> getDonationDetail(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getDonationHistory")
    Call<CommonResponse> getDonationHistory(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getUserCards")
    Call<CommonResponse> getUserCards(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("login")
    Call<CommonResponse> login(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("logout")
    Call<CommonResponse> logout(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("makePayment")
    Call<CommonResponse> makePayment(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("notificationDetails")
    Call<CommonResponse> notificationDetails(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("notificationList")
    Call<CommonResponse> notificationList(@FieldMap Map<String, String> map);

    @GET("preferenceApi")
    Call<CommonResponse> preferenceApi();

    /**
     * The server sees the annotation's path string, not the method name, and the two are spelled
     * differently here.
     */
    @GET("privacyPoilcyApiHit")
    Call<CommonResponse> privacyPolicyApiHit();

    /**
     * Each map key becomes a part name and its RequestBody the part's content, so text fields and
     * files travel in one request.
     */
    @Multipart
    @POST("register")
    Call<CommonResponse> register(@PartMap Map<String, RequestBody> map);

    @FormUrlEncoded
    @POST("requestDetails")
    Call<CommonResponse> requestDetails(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("requestList")
    Call<CommonResponse> requestList(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("resendOTP")
    Call<CommonResponse> resendOTP(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("saveCard")
    Call<CommonResponse> saveCard(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("setDefaultCard")
    Call<CommonResponse> setDefaultCard(@FieldMap Map<String, String> map);

    @GET("tosApiHit")
    Call<CommonResponse> tosApiHit();

    /**
     * Built like register: one part per map entry.
     */
    @Multipart
    @POST("updateProfile")
    Call<CommonResponse> updateProfile(@PartMap Map<String, RequestBody> map);

    @FormUrlEncoded
    @POST("verifyOtp")
    Call<CommonResponse> verifyOtp(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("viewComments")
    Call<CommonResponse> viewComments(@FieldMap Map<String, String> map);
}
