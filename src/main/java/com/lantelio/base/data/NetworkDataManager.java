/*
 * Declares the reactive calls the KYC SDK makes to its two servers, and in the nested Dagger
 * module builds the Retrofit services behind them. Calls that only need completion return
 * Completable, while those that fetch data return Observable, such as the KYC info, the SDK
 * initiation, OTP validation and the Wedo captcha. Session-bound calls take clientCode and
 * sessionId. Document and failure records also take txnId, optionCode and subOptionCode. The
 * module provides one ApiService and one WedoApiService per component, each built with Gson
 * conversion and RxJava 2 call adapters.
 */
package com.lantelio.base.data;

import androidx.core.util.Pair;

import com.lantelio.base.BaseConstants;
import com.lantelio.base.di.VersionName;
import com.lantelio.base.flow.module.DocScanner;
import com.lantelio.vikycapi.api.ApiService;
import com.lantelio.vikycapi.api.model.FetchKycInfo;
import com.lantelio.vikycapi.api.model.InitiateSdk;
import com.lantelio.vikycapi.wedoapi.WedoApiService;

import dagger.Provides;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.Map;

import javax.inject.Singleton;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Calls to the KYC API and the Wedo API.
 */
public interface NetworkDataManager {

    Observable<FetchKycInfo.Res> fetchKycData(String clientCode, String userId, String hash, String apiKey);

    Observable<InitiateSdk.Res> initiateSdk(String clientCode, String apiKey, String requestId, String purpose, String hash, String customerId, Map<String, String> metadataParams);

    Completable generateMobileNoOtp(String clientCode, String apiKey, String sessionId, String mobileNo);

    Completable generateEmailOtp(String clientCode, String apiKey, String sessionId, String email);

    /**
     * Emits a Boolean for the OTP check instead of just completing like the generate and resend
     * calls.
     */
    Observable<Boolean> validateOtp(String clientCode, String apiKey, String sessionId, String otp);

    Completable resendMobileOtp(String clientCode, String apiKey, String sessionId, String mobileNo);

    Completable resendEmailOtp(String clientCode, String apiKey, String sessionId, String email);

    Completable addKycInfo(String clientCode, String sessionId, String userId, String txnId, String optionCode, String subOptionCode, DocScanner.DocType docType, String partnerCode, String txnStartTime, String txnEndTime, int attemptNo, Map<String, String> docInfoMap);

    Completable addFailedOperation(String clientCode, String sessionId, String userId, String txnId, String optionCode, String subOptionCode, DocScanner.DocType docType, String partnerCode, String txnStartTime, String txnEndTime, int attemptNo);

    /**
     * The two addFailedOperation overloads differ only in partnerResponseCode, which this one
     * takes just before attemptNo.
     */
    Completable addFailedOperation(String clientCode, String sessionId, String userId, String txnId, String optionCode, String subOptionCode, DocScanner.DocType docType, String partnerCode, String txnStartTime, String txnEndTime, int partnerResponseCode, int attemptNo);

    Completable addFaceScanFailedOperation(String clientCode, String sessionId, String userId, String txnId, String optionCode, String subOptionCode, String partnerCode, String txnStartTime, String txnEndTime, int partnerResponseCode, int attemptNo);

    Completable uploadSelfieImage(String clientCode, String sessionId, String userId, String txnId, String selfieImageBase64, String imageFormat, String latitude, String longitude);

    Completable uploadDocument(String clientCode, String apiKey, String sessionId, String userId, String txnId, BaseConstants.AadhaarDocType aadhaarDocType, String document, String shareCode, String docFormat, String fileName, String mobile, String email);

    /**
     * The Wedo calls after this one are keyed by a uuid string, not by clientCode and sessionId.
     */
    Observable<Pair<String, String>> initWedo();

    Completable enterWedoInfo(String uuid, String aadhaarNo, String captcha, String otpMode);

    Observable<String> validateWedoOtp(String uuid, String otp, String securityCode);

    Observable<String> fetchWedoCaptcha(String uuid);

    Observable<String> getNewWedoCaptcha(String uuid);

    Completable addEditedKycInfo(String clientCode, String apiKey, String sessionId, String userId, String txnId, int attemptNo, String documentNo, String name, String fatherName, String motherName, String gender, String dob, String address);

    Completable markTxnSuccessful(String location, String clientCode, String apiKey, String sessionId, String userId, String txnId);

    Completable storeKycConsent(String clientCode, String sessionId, String userId, String consentText);

    Completable storeWedoConsent(String clientCode, String sessionId, String userId, String txnId, String consentText);

    /**
     * Both APIs are reached at base URLs that settings point at this machine: the system properties
     * vikyc.server and vikyc.wedo.server.
     */
    @dagger.Module
    class NetworkDataManagerModule {

        @Provides
        @Singleton
        public ApiService apiService() {
            // Retrofit rejects a base URL that does not end in "/", so a value set through the
            // property must keep the trailing slash like the default.
            return retrofit(System.getProperty("vikyc.server", "http://127.0.0.1:8090/")).create(ApiService.class);
        }

        @Provides
        @Singleton
        public WedoApiService wedoApiService() {
            // The same trailing-slash rule holds here; the default is the wedo/ path on the KYC
            // default's host and port.
            return retrofit(System.getProperty("vikyc.wedo.server", "http://127.0.0.1:8090/wedo/")).create(WedoApiService.class);
        }

        /**
         * Bound under the VersionName qualifier so injection sites can ask for this String apart
         * from any other String.
         */
        @Provides
        @Singleton
        @VersionName
        public String versionName() {
            return "4.2.0-GA";
        }

        /**
         * Shared by both providers: Gson maps JSON bodies to the model classes, and the RxJava 2
         * adapter lets the service interfaces return Observable and Completable.
         */
        private static Retrofit retrofit(String baseUrl) {
            return new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
    }
}
