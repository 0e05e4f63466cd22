/*
 * Declares the Retrofit HTTP endpoints of the video KYC back end, one method per operation. Each
 * call POSTs a JSON body wrapped in ApiRequest and returns an RxJava Observable of ApiResponse.
 * Nothing is sent until that Observable is subscribed. Each relative path in @POST is resolved
 * against the base URL of the Retrofit instance that creates this interface. Three endpoints
 * return typed data (matchFace, initiateSdk and fetchKycInfo). The other seven use
 * ApiResponse.EmptyResponseData, because no payload is read from them.
 */
package com.lantelio.vikycapi.api;

import com.lantelio.vikycapi.api.model.AddDeclaredKycInfo;
import com.lantelio.vikycapi.api.model.AddOperationInfo;
import com.lantelio.vikycapi.api.model.FetchKycInfo;
import com.lantelio.vikycapi.api.model.IdentifyAndAuthenticateUser;
import com.lantelio.vikycapi.api.model.InitiateSdk;
import com.lantelio.vikycapi.api.model.MatchFace;
import com.lantelio.vikycapi.api.model.ProcessKycDocument;
import com.lantelio.vikycapi.api.model.RegisterVikClient;
import com.lantelio.vikycapi.api.model.StoreConsent;
import com.lantelio.vikycapi.api.model.UpdateTransactionStatus;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ApiService {

    /**
     * The Content-type and Accept headers are declared on each method separately, so a new
     * endpoint must repeat them to send and expect JSON.
     */
    @Headers({"Content-type: application/json", "Accept: application/json"})
    @POST("processKYCDocument")
    Observable<ApiResponse<ApiResponse.EmptyResponseData>> processKycDocument(@Body ApiRequest<ProcessKycDocument.Req> request);

    /**
     * The only endpoint here whose typed result comes from MatchFace.Res, so its response data is
     * parsed rather than ignored.
     */
    @Headers({"Content-type: application/json", "Accept: application/json"})
    @POST("matchFace")
    Observable<ApiResponse<MatchFace.Res>> matchFace(@Body ApiRequest<MatchFace.Req> request);

    @Headers({"Content-type: application/json", "Accept: application/json"})
    @POST("storeConsent")
    Observable<ApiResponse<ApiResponse.EmptyResponseData>> storeConsent(@Body ApiRequest<StoreConsent.Req> request);

    @Headers({"Content-type: application/json", "Accept: application/json"})
    @POST("registerVIKClient")
    Observable<ApiResponse<ApiResponse.EmptyResponseData>> registerVikClient(@Body ApiRequest<RegisterVikClient.Req> request);

    @Headers({"Content-type: application/json", "Accept: application/json"})
    @POST("initiateSDK")
    Observable<ApiResponse<InitiateSdk.Res>> initiateSdk(@Body ApiRequest<InitiateSdk.Req> request);

    /**
     * The result carries kyc_info as a string rather than a parsed object; FetchKycInfo.Res shows
     * how it is held.
     */
    @Headers({"Content-type: application/json", "Accept: application/json"})
    @POST("fetchKYCInfo")
    Observable<ApiResponse<FetchKycInfo.Res>> fetchKycInfo(@Body ApiRequest<FetchKycInfo.Req> request);

    @Headers({"Content-type: application/json", "Accept: application/json"})
    @POST("addDeclaredKYCInfo")
    Observable<ApiResponse<ApiResponse.EmptyResponseData>> addDeclaredKycInfo(@Body ApiRequest<AddDeclaredKycInfo.Req> request);

    @Headers({"Content-type: application/json", "Accept: application/json"})
    @POST("updateTransactionStatus")
    Observable<ApiResponse<ApiResponse.EmptyResponseData>> updateTransactionStatus(@Body ApiRequest<UpdateTransactionStatus.Req> request);

    @Headers({"Content-type: application/json", "Accept: application/json"})
    @POST("addOperationInfo")
    Observable<ApiResponse<ApiResponse.EmptyResponseData>> addOperationInfo(@Body ApiRequest<AddOperationInfo.Req> request);

    @Headers({"Content-type: application/json", "Accept: application/json"})
    @POST("identifyAndAuthenticateUser")
    Observable<ApiResponse<ApiResponse.EmptyResponseData>> identifyAndAuthenticateUser(@Body ApiRequest<IdentifyAndAuthenticateUser.Req> request);

}
