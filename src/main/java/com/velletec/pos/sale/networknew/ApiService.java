/*
 * Declares the HTTP calls the app makes, as a Retrofit interface that RetrofitClient turns into a
 * client. Every path starts with a caller-supplied fullUrl, which is resolved against the client's
 * base URL. Three methods post an APIRequest as a JSON body and get an APIResponse. Three others
 * upload one multipart file, send every other value as query parameters and get an
 * APIResponseAttach. The remaining three send a form or only query values and get a string list or
 * a BaseResponse subtype. Request and reply bodies pass through the Gson converter that
 * RetrofitClient installs.
 */
package com.velletec.pos.sale.networknew;

import java.util.ArrayList;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit creates an implementation of this interface at runtime in RetrofitClient.getApiService.
 * Each method returns an unexecuted Call, which the caller runs with execute or enqueue and may
 * run only once.
 */
public interface ApiService {
    /**
     * encoded = true inserts fullUrl as given, keeping its slashes instead of percent-encoding
     * them, so it can span several path segments. The APIRequest is written as JSON, with its
     * command name in Cs and its entries in the request list. This call posts to the page outside
     * the Android folder, unlike the next two.
     */
    @POST("{fullUrl}/CommanAjaxRequest4SMS.aspx/ReceiveRequest")
    Call<APIResponse> SMSapiCommonRequest(@Path(encoded = true, value = "fullUrl") String fullUrl, @Body APIRequest colour);

    /**
     * Same body and reply shape as the call above, but posted to the page under the Android
     * folder; the reply's d.Status decides success.
     */
    @POST("{fullUrl}/Android/CommanAjaxRequest.aspx/ReceiveRequest")
    Call<APIResponse> apiCommonRequest(@Path(encoded = true, value = "fullUrl") String fullUrl, @Body APIRequest colour);

    /**
     * Posts to the ReceiveRequestNew method of the same Android page, with the same APIRequest
     * body and APIResponse reply types.
     */
    @POST("{fullUrl}/Android/CommanAjaxRequest.aspx/ReceiveRequestNew")
    Call<APIResponse> apiCommonRequestWithServerID(@Path(encoded = true, value = "fullUrl") String fullUrl, @Body APIRequest colour);


    @FormUrlEncoded
    @POST("{fullUrl}//Mpos_registration.aspx")
    Call<ArrayList<String>> getRegistration(@Path(encoded = true, value = "fullUrl") String fullUrl, @Field("AppCode") String AppCode, @Field("DeviceCode") String DeviceCode, @Field("AppVersion") String AppVersion);

    @Multipart
    @POST("{fullUrl}/android/createNewPartywithAttachmentNew2.aspx")
    Call<APIResponseAttach> apiCreateNewPartyWithAttachmentNew(@Path(encoded = true, value = "fullUrl") String fullUrl,
                                                               @Query("type") String type,
                                                               @Query("customerId") String customerId,
                                                               @Query("companyId") String companyId,
                                                               @Query("userId") String userId,
                                                               @Query("LedgerName") String LedgerName,
                                                               @Query("Address") String Address,
                                                               @Query("Address2") String Address2,
                                                               @Query("Address3") String Address3,
                                                               @Query("Mobile") String Mobile,
                                                               @Query("Phone") String Phone,
                                                               @Query("Email") String Email,
                                                               @Query("GSTIN") String GSTIN,
                                                               @Query("State") String State,
                                                               @Query("StateCode") String StateCode,
                                                               @Query("Outstand") String Outstand,
                                                               @Query("Parent") String Parent,
                                                               @Query("PriceList") String PriceList,
                                                               @Query("TaxType") String TaxType,
                                                               @Query("filterPermission") String filterPermission,
                                                               @Query("hasLocation") String hasLocation,
                                                               @Query("latitude") String latitude,
                                                               @Query("longitude") String longitude,
                                                               @Query("accuracy") String accuracy,
                                                               @Query("hasUpdation") String hasUpdation,
                                                               @Query("OrderNo") String OrderNo,
                                                               @Query("Country") String Country,
                                                               @Query("PINCode") String PINCode,
                                                               @Query("UPID") String UPID,
                                                               @Query("hasImage") String hasImage,
                                                               @Query("ImageFile") String ImageFile,
                                                               @Query("ImagePath") String ImagePath,
                                                               @Query("FileType") String FileType,
                                                               @Part MultipartBody.Part file
    );

    /**
     * Same upload pattern as the party call: one caller-built file part plus query parameters. The
     * query key can differ from the Java parameter name, so LocAddress is sent as locAddress.
     */
    @Multipart
    @POST("{fullUrl}/android/createOtherVisitAttachment.aspx")
    Call<APIResponseAttach> apiCreateOtherVisitWithAttachmentNew(@Path(encoded = true, value = "fullUrl") String fullUrl,
                                                                 @Query("type") String type,
                                                                 @Query("customerId") String customerId,
                                                                 @Query("userId") String userId,
                                                                 @Query("TripId") String TripId,
                                                                 @Query("LID") String LID,
                                                                 @Query("LedgerName") String LedgerName,
                                                                 @Query("CheckStatus") String CheckStatus,
                                                                 @Query("Remarks") String Remarks,
                                                                 @Query("Active") String Active,
                                                                 @Query("PurposeOfVisit") String PurposeOfVisit,
                                                                 @Query("ContactNo") String ContactNo,
                                                                 @Query("ContactPerson") String ContactPerson,
                                                                 @Query("Designation") String Designation,
                                                                 @Query("Address1") String Address1,
                                                                 @Query("Address2") String Address2,
                                                                 @Query("Address3") String Address3,
                                                                 @Query("Pin") String Pin,
                                                                 @Query("Country") String Country,
                                                                 @Query("State") String State,
                                                                 @Query("City") String City,
                                                                 @Query("Email") String Email,
                                                                 @Query("hasImage") String hasImage,
                                                                 @Query("UID") String UID,
                                                                 @Query("Latitude") String Latitude,
                                                                 @Query("Longitude") String Longitude,
                                                                 @Query("Accuracy") String Accuracy,
                                                                 @Query("locAddress") String LocAddress,
                                                                 @Part MultipartBody.Part file
    );


    /**
     * Uses the same file-plus-query pattern. Several Java names differ from the keys sent:
     * godownId goes out as godown, deviceId as UID, companyId as CompanyId, and latitude,
     * longitude and accuracy as Latitude, Longitude and Accuracy.
     */
    @Multipart
    @POST("{fullUrl}/android/createTripWithAttachment.aspx")
    Call<APIResponseAttach> apiCreateTripWithAttachmentNew(@Path(encoded = true, value = "fullUrl") String fullUrl,
                                                           @Query("type") String type,
                                                           @Query("customerId") String customerId,
                                                           @Query("userId") String userId,
                                                           @Query("godown") String godownId,
                                                           @Query("startKm") String startKm,
                                                           @Query("endKm") String endKm,
                                                           @Query("Active") String Active,
                                                           @Query("UID") String deviceId,
                                                           @Query("CompanyId") String companyId,
                                                           @Query("VoucherNoByUserId") String VoucherNoByUserId,
                                                           @Query("GodownSwitch") String GodownSwitch,
                                                           @Query("hasImage") String hasImage,
                                                           @Query("Latitude") String latitude,
                                                           @Query("Longitude") String longitude,
                                                           @Query("Accuracy") String accuracy,
                                                           @Query("locAddress") String locAddress,
                                                           @Part MultipartBody.Part file
    );

    @POST("{fullUrl}/EInvoice/ReceiveEinvoiceReq.aspx")
    Call<APIResponse.IEInvoiceResponse> apiEInvoiceRequest(@Path(encoded = true, value = "fullUrl") String fullUrl, @Query("SERVERID") String SERVERID, @Query("CMPID") String CMPID, @Query("VCHTYPE") String VCHTYPE, @Query("ACTCODE") String ACTCODE);

    /**
     * A GET whose reply fills GetCountryState, with countries in data and states in data2. As with
     * the other calls, a null customerId or masterFilter is dropped from the query.
     */
    @GET("{fullUrl}//getmasterdatas.aspx")
    Call<APIResponse.GetCountryState> getcountrystate(@Path(encoded = true, value = "fullUrl") String fullUrl, @Query("customerId") String customerId, @Query("masterFilter") String masterFilter);


}
