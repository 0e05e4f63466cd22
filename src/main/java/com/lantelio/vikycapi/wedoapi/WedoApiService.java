/*
 * Declares the Wedo API's five POST calls for Retrofit to implement; each sends its Req as the
 * JSON body and yields its parsed Res through an RxJava Observable. Init's reply carries the uuid
 * that every other request takes.
 */
package com.lantelio.vikycapi.wedoapi;

import com.lantelio.vikycapi.wedoapi.model.EnterAadhaar;
import com.lantelio.vikycapi.wedoapi.model.EnterOtp;
import com.lantelio.vikycapi.wedoapi.model.FetchCaptcha;
import com.lantelio.vikycapi.wedoapi.model.GetNewCaptcha;
import com.lantelio.vikycapi.wedoapi.model.Init;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit endpoints of the Wedo API, relative to its base URL; each takes and returns JSON.
 */
public interface WedoApiService {

    /**
     * With Retrofit's RxJava adapter the request is sent only when the Observable is subscribed,
     * and again for each subscription.
     */
    @POST("init")
    Observable<Init.Res> init(@Body Init.Req request);

    @POST("enterAadhaar")
    Observable<EnterAadhaar.Res> enterAadhaar(@Body EnterAadhaar.Req request);

    @POST("enterOtp")
    Observable<EnterOtp.Res> enterOtp(@Body EnterOtp.Req request);

    @POST("fetchCaptcha")
    Observable<FetchCaptcha.Res> fetchCaptcha(@Body FetchCaptcha.Req request);

    @POST("getNewCaptcha")
    Observable<GetNewCaptcha.Res> getNewCaptcha(@Body GetNewCaptcha.Req request);
}
