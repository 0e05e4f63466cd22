/*
 * Turns each data-layer call into a request to one of two backends and returns the result as an
 * RxJava stream. ApiService calls wrap a request body in an ApiRequest whose headers carry the
 * client code. Every such call except fetchKycData also repeats that code as the sub-client code
 * and sends the injected version name as the channel version. Each ApiService reply passes through
 * apiResponseInterceptor, which turns a FAIL status into an ApiException error. WedoApiService
 * calls send bare bodies, and wedoApiResponseInterceptor turns any nonzero reply code into a
 * WedoApiException. Completable methods drop the reply body, while Observable methods map it to a
 * payload; initWedo returns a uuid, and the other Wedo methods each take a uuid argument.
 */
package com.lantelio.base.data;

import androidx.core.util.Pair;

import com.lantelio.base.BaseConstants;
import com.lantelio.base.di.VersionName;
import com.lantelio.base.flow.module.DocScanner;
import com.lantelio.base.util.TimeUtil;
import com.lantelio.vikycapi.api.ApiException;
import com.lantelio.vikycapi.api.ApiRequest;
import com.lantelio.vikycapi.api.ApiResponse;
import com.lantelio.vikycapi.api.ApiService;
import com.lantelio.vikycapi.api.model.AddDeclaredKycInfo;
import com.lantelio.vikycapi.api.model.AddOperationInfo;
import com.lantelio.vikycapi.api.model.FetchKycInfo;
import com.lantelio.vikycapi.api.model.IdentifyAndAuthenticateUser;
import com.lantelio.vikycapi.api.model.InitiateSdk;
import com.lantelio.vikycapi.api.model.MatchFace;
import com.lantelio.vikycapi.api.model.ProcessKycDocument;
import com.lantelio.vikycapi.api.model.StoreConsent;
import com.lantelio.vikycapi.api.model.UpdateTransactionStatus;
import com.lantelio.vikycapi.wedoapi.WedoApiException;
import com.lantelio.vikycapi.wedoapi.WedoApiService;
import com.lantelio.vikycapi.wedoapi.model.EnterAadhaar;
import com.lantelio.vikycapi.wedoapi.model.EnterOtp;
import com.lantelio.vikycapi.wedoapi.model.FetchCaptcha;
import com.lantelio.vikycapi.wedoapi.model.GetNewCaptcha;
import com.lantelio.vikycapi.wedoapi.model.Init;
import com.lantelio.vikycapi.wedoapi.model.WedoApiRes;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.Map;

import javax.inject.Inject;

/**
 * Keeps no per-call state: each method builds a new request body, header set and stream from its
 * arguments and the three injected fields.
 */
public class NetworkDataManagerImpl implements NetworkDataManager {

    private ApiService apiService;
    private WedoApiService wedoApiService;
    private String versionName;


    @Inject
    public NetworkDataManagerImpl(ApiService apiService, WedoApiService wedoApiService, @VersionName String versionName) {
        this.apiService = apiService;
        this.wedoApiService = wedoApiService;
        this.versionName = versionName;
    }

    /**
     * The check is deferred with fromCallable, so it runs when flatMap subscribes, and a thrown
     * ApiException reaches the subscriber as onError instead of escaping the flatMap function.
     * Only FAIL counts as an error; any other status passes the same response object on. The
     * status code and message become the exception's fields, so a FAIL with code C and message M
     * ends the stream with ApiException(C, M).
     */
    private <T> Observable<ApiResponse<T>> apiResponseInterceptor(ApiResponse<T> response) {
        return Observable.fromCallable(() -> {
            if (response.getResponseStatus().getStatus() == ApiResponse.ResponseStatus.Status.FAIL) {
                throw new ApiException(response.getResponseStatus().getCode(),
                        response.getResponseStatus().getMessage());
            }
            return response;
        });
    }

    /**
     * Uses the same deferred check as apiResponseInterceptor, but success means code 0 and nothing
     * else. A response with code 0 is passed on unchanged, while code 5 ends the stream with
     * WedoApiException(5, message).
     */
    private <T extends WedoApiRes> Observable<T> wedoApiResponseInterceptor(T response) {
        return Observable.fromCallable(() -> {
            if (response.getCode() != 0) {
                throw new WedoApiException(response.getCode(),
                        response.getMessage());
            }
            return response;
        });
    }


    @Override
    public Observable<FetchKycInfo.Res> fetchKycData(String clientCode, String userId, String hash, String apiKey) {

        // Only clientCode is set in the headers for this call.
        FetchKycInfo.Req reqData = new FetchKycInfo.Req(userId, hash, apiKey);

        ApiRequest<FetchKycInfo.Req> request = new ApiRequest<>(
                new ApiRequest.Headers
                        .Builder()
                        .clientCode(clientCode)
                        .build(),
                reqData);

        // flatMap runs the status check on each reply, and map then strips the envelope so that
        // subscribers see only the payload. A FAIL reply ends the stream before map runs.
        return apiService.fetchKycInfo(request).flatMap(response -> apiResponseInterceptor(response)).map(response -> response.getResponseData());
    }

    @Override
    public Observable<InitiateSdk.Res> initiateSdk(String clientCode, String apiKey, String requestId,
                                                   String purpose, String hash,
                                                   String customerId, Map<String, String> metadataParams) {
        // The third constructor slot is always null here; the other five arguments follow the
        // method's own parameter order.
        InitiateSdk.Req reqData = new InitiateSdk.Req(
                apiKey, requestId, null, purpose,
                hash, customerId);
        // A null map adds no metadata. Otherwise, every key is copied through addMetadataParam in
        // the map's iteration order, and a key mapped to null is passed on with a null value.
        if (metadataParams != null) {
            for (String key : metadataParams.keySet()) {
                reqData.addMetadataParam(key, metadataParams.get(key));
            }
        }

        ApiRequest<InitiateSdk.Req> request = new ApiRequest<>(new ApiRequest.Headers.Builder()
                .clientCode(clientCode)
                .subClientCode(clientCode)
                .channelVersion(versionName)
                .build(), reqData);

        return apiService.initiateSdk(request).flatMap(response -> apiResponseInterceptor(response)).map(response -> response.getResponseData());
    }

    @Override
    public Completable generateMobileNoOtp(String clientCode, String apiKey, String sessionId, String mobileNo) {
        // All four OTP request methods use the same identifyAndAuthenticateUser endpoint. The
        // functionCode header (GENERATE_OTP or RESEND_OTP) picks the action, and the identifier
        // type (MOBILE or EMAIL) picks the channel. The last slot holds the OTP, so it stays null
        // when one is only being requested.
        IdentifyAndAuthenticateUser.Req reqData = new IdentifyAndAuthenticateUser.Req(
                apiKey, sessionId, "MOBILE", mobileNo, null);

        ApiRequest<IdentifyAndAuthenticateUser.Req> request = new ApiRequest<>(new ApiRequest.Headers.Builder()
                .functionCode("GENERATE_OTP")
                .clientCode(clientCode)
                .subClientCode(clientCode)
                .channelVersion(versionName)
                .build(), reqData);

        // ignoreElements discards the reply, so the caller sees only completion or the
        // ApiException from a FAIL status.
        return apiService.identifyAndAuthenticateUser(request).flatMap(response -> apiResponseInterceptor(response)).ignoreElements();
    }

    @Override
    public Completable generateEmailOtp(String clientCode, String apiKey, String sessionId, String email) {
        // Builds the same request as generateMobileNoOtp, except that the identifier type is EMAIL
        // and the email address takes the place of the mobile number.
        IdentifyAndAuthenticateUser.Req reqData = new IdentifyAndAuthenticateUser.Req(
                apiKey, sessionId, "EMAIL", email, null);

        ApiRequest<IdentifyAndAuthenticateUser.Req> request = new ApiRequest<>(new ApiRequest.Headers.Builder()
                .functionCode("GENERATE_OTP")
                .clientCode(clientCode)
                .subClientCode(clientCode)
                .channelVersion(versionName)
                .build(), reqData);

        return apiService.identifyAndAuthenticateUser(request).flatMap(response -> apiResponseInterceptor(response)).ignoreElements();
    }

    @Override
    public Observable<Boolean> validateOtp(String clientCode, String apiKey, String sessionId, String otp) {

        // In validation the identifier type and value are null and only the OTP is filled in. The
        // server ties it to the earlier request through apiKey and sessionId.
        IdentifyAndAuthenticateUser.Req reqData = new IdentifyAndAuthenticateUser.Req(
                apiKey, sessionId, null, null, otp);

        // The VALIDATE_OTP function code selects validation on the shared endpoint.
        ApiRequest<IdentifyAndAuthenticateUser.Req> request = new ApiRequest<>(new ApiRequest.Headers.Builder()
                .functionCode("VALIDATE_OTP")
                .clientCode(clientCode)
                .subClientCode(clientCode)
                .channelVersion(versionName)
                .build(), reqData);

        // Emits true for any reply whose status is not FAIL. A FAIL reply becomes an ApiException
        // error, so false is never emitted, and callers learn about a rejected OTP only through
        // onError.
        return apiService.identifyAndAuthenticateUser(request).flatMap(response -> apiResponseInterceptor(response)).map(response -> true);
    }

    @Override
    public Completable resendMobileOtp(String clientCode, String apiKey, String sessionId, String mobileNo) {
        // The body matches generateMobileNoOtp; only the RESEND_OTP function code differs.
        IdentifyAndAuthenticateUser.Req reqData = new IdentifyAndAuthenticateUser.Req(
                apiKey, sessionId, "MOBILE", mobileNo, null);

        ApiRequest<IdentifyAndAuthenticateUser.Req> request = new ApiRequest<>(new ApiRequest.Headers.Builder()
                .functionCode("RESEND_OTP")
                .clientCode(clientCode)
                .subClientCode(clientCode)
                .channelVersion(versionName)
                .build(), reqData);

        return apiService.identifyAndAuthenticateUser(request).flatMap(response -> apiResponseInterceptor(response)).ignoreElements();
    }

    @Override
    public Completable resendEmailOtp(String clientCode, String apiKey, String sessionId, String email) {
        // Identical to generateEmailOtp apart from the RESEND_OTP function code.
        IdentifyAndAuthenticateUser.Req reqData = new IdentifyAndAuthenticateUser.Req(
                apiKey, sessionId, "EMAIL", email, null);

        ApiRequest<IdentifyAndAuthenticateUser.Req> request = new ApiRequest<>(new ApiRequest.Headers.Builder()
                .functionCode("RESEND_OTP")
                .clientCode(clientCode)
                .subClientCode(clientCode)
                .channelVersion(versionName)
                .build(), reqData);

        return apiService.identifyAndAuthenticateUser(request).flatMap(response -> apiResponseInterceptor(response)).ignoreElements();
    }

    @Override
    public Completable addKycInfo(String clientCode, String sessionId, String userId, String
            txnId, String optionCode, String subOptionCode, DocScanner.DocType docType, String partnerCode, String txnStartTime,
                                  String txnEndTime,
                                  int attemptNo, Map<String, String> docInfoMap) {
        // Both docType and docInfoMap are dereferenced while the request is built, so a null for
        // either throws at call time rather than inside the stream. The operation code is the
        // DocType's string form plus _SCAN: a DocType that prints as X gives X_SCAN. A key missing
        // from docInfoMap leaves that field null, and the docType field is filled from optionCode.
        AddOperationInfo.Req.Builder reqDataBuilder = new AddOperationInfo.Req.Builder(sessionId, userId, txnId)
                .optionCode(optionCode)
                .subOptionCode(subOptionCode)
                .optionStatus("INPROGRESS")
                .operationCode(docType.toString() + "_SCAN")
                .operationStatus("SUCCESS")
                .attemptNo(attemptNo)
                .partnerCode(partnerCode)
                .txnStartTime(txnStartTime)
                .txnEndTime(txnEndTime)
                .name(docInfoMap.get("name"))
                .fatherName(docInfoMap.get("father_name"))
                .motherName(docInfoMap.get("mother_name"))
                .docType(optionCode)
                .documentId(docInfoMap.get("doc_no_1"))
                .gender(docInfoMap.get("gender"))
                .dob(docInfoMap.get("dob"))
                .address(docInfoMap.get("address"))
                .dateOfIssue(docInfoMap.get("doi"))
                .placeOfIssue(docInfoMap.get("poi"))
                .dateOfExpiry(docInfoMap.get("doe"))
                .docFace(docInfoMap.get("doc_face"))
                .phone(docInfoMap.get("phone"))
                .email(docInfoMap.get("email"));

        // Each image is attached only when its key maps to a non-null value, so zero to three PNG
        // entries are added, named after the DocType with _FRONT, _BACK or _FACE. doc_face serves
        // twice: once as the docFace field above and once as this image entry.
        if (docInfoMap.get("doc_front") != null) {
            reqDataBuilder.operationData(docType.toString() + "_FRONT", "PNG", docInfoMap.get("doc_front"), null);
        }
        if (docInfoMap.get("doc_back") != null) {
            reqDataBuilder.operationData(docType.toString() + "_BACK", "PNG", docInfoMap.get("doc_back"), null);
        }
        if (docInfoMap.get("doc_face") != null) {
            reqDataBuilder.operationData(docType.toString() + "_FACE", "PNG", docInfoMap.get("doc_face"), null);
        }

        ApiRequest<AddOperationInfo.Req> request = new ApiRequest<>(new ApiRequest.Headers.Builder()
                .clientCode(clientCode)
                .subClientCode(clientCode)
                .channelVersion(versionName)
                .build(), reqDataBuilder.build());

        return apiService.addOperationInfo(request).flatMap(response -> apiResponseInterceptor(response)).ignoreElements();
    }

    @Override
    public Completable addFailedOperation(String clientCode, String sessionId, String userId, String
            txnId, String optionCode, String subOptionCode, DocScanner.DocType docType, String partnerCode, String txnStartTime,
                                          String txnEndTime, int attemptNo) {
        // Delegates with partnerResponseCode 0, placed before attemptNo in the longer overload's
        // arguments. The request therefore carries operationStatusCode 0 and partnerResponseCode
        // "0".
        return addFailedOperation(clientCode, sessionId, userId, txnId,
                optionCode, subOptionCode, docType, partnerCode, txnStartTime,
                txnEndTime, 0, attemptNo);
    }

    @Override
    public Completable addFailedOperation(String clientCode, String sessionId, String
            userId, String txnId, String optionCode, String subOptionCode,
                                          DocScanner.DocType docType, String partnerCode, String txnStartTime,
                                          String txnEndTime, int partnerResponseCode, int attemptNo) {
        // Uses the same envelope as addKycInfo, but with operationStatus FAIL and no document
        // fields or images. partnerResponseCode is sent twice, as the numeric operationStatusCode
        // and as its decimal String: 7 gives 7 and "7". docType must be non-null because its
        // toString is called here.
        AddOperationInfo.Req.Builder reqDataBuilder = new AddOperationInfo.Req.Builder(sessionId, userId, txnId)
                .optionCode(optionCode)
                .subOptionCode(subOptionCode)
                .optionStatus("INPROGRESS")
                .operationCode(docType.toString() + "_SCAN")
                .operationStatus("FAIL")
                .operationStatusCode(partnerResponseCode)
                .attemptNo(attemptNo)
                .partnerCode(partnerCode)
                .txnStartTime(txnStartTime)
                .txnEndTime(txnEndTime)
                .partnerResponseCode(String.valueOf(partnerResponseCode))
                .partnerResponseStatus("FAIL");

        ApiRequest<AddOperationInfo.Req> request = new ApiRequest<>(new ApiRequest.Headers.Builder()
                .clientCode(clientCode)
                .subClientCode(clientCode)
                .channelVersion(versionName)
                .build(), reqDataBuilder.build());

        return apiService.addOperationInfo(request).flatMap(response -> apiResponseInterceptor(response)).ignoreElements();
    }

    @Override
    public Completable addFaceScanFailedOperation(String clientCode, String sessionId, String
            userId, String txnId, String optionCode, String subOptionCode, String
                                                          partnerCode, String txnStartTime, String txnEndTime, int
                                                          partnerResponseCode, int attemptNo) {
        // Mirrors the failure record of addFailedOperation, but takes no DocType and uses the
        // fixed operation code SELFIE, so nothing here can throw on a null document type.
        AddOperationInfo.Req.Builder reqDataBuilder = new AddOperationInfo.Req.Builder(sessionId, userId, txnId)
                .optionCode(optionCode)
                .subOptionCode(subOptionCode)
                .optionStatus("INPROGRESS")
                .operationCode("SELFIE")
                .operationStatus("FAIL")
                .operationStatusCode(partnerResponseCode)
                .attemptNo(attemptNo)
                .partnerCode(partnerCode)
                .txnStartTime(txnStartTime)
                .txnEndTime(txnEndTime)
                .partnerResponseCode(String.valueOf(partnerResponseCode))
                .partnerResponseStatus("FAIL");

        ApiRequest<AddOperationInfo.Req> request = new ApiRequest<>(new ApiRequest.Headers.Builder()
                .clientCode(clientCode)
                .subClientCode(clientCode)
                .channelVersion(versionName)
                .build(), reqDataBuilder.build());

        return apiService.addOperationInfo(request).flatMap(response -> apiResponseInterceptor(response)).ignoreElements();
    }


    @Override
    public Completable uploadSelfieImage(String clientCode, String sessionId, String
            userId, String txnId, String selfieImageBase64, String imageFormat, String
                                                 latitude, String longitude) {
        // The Base64 image, its format and the latitude and longitude strings go into the body
        // unchanged. ignoreElements drops the matchFace reply body, so the caller learns only
        // completion or a FAIL-status ApiException.
        MatchFace.Req reqData = new MatchFace.Req(sessionId, userId,
                txnId, selfieImageBase64, imageFormat, latitude, longitude);

        ApiRequest<MatchFace.Req> request = new ApiRequest<>(new ApiRequest.Headers.Builder()
                .clientCode(clientCode)
                .subClientCode(clientCode)
                .channelVersion(versionName)
                .build(), reqData);
        return apiService.matchFace(request).flatMap(response -> apiResponseInterceptor(response)).ignoreElements();
    }

    @Override
    public Completable uploadDocument(String clientCode, String apiKey, String
            sessionId, String userId, String txnId,
                                      BaseConstants.AadhaarDocType aadhaarDocType, String document, String shareCode,
                                      String docFormat, String fileName, String mobile, String email) {
        // aadhaarDocType is converted with String.valueOf, so a null type becomes the text "null"
        // instead of throwing. The same text fills both the body field and the functionSubCode
        // header, next to the fixed AADHAAR function code.
        ProcessKycDocument.Req reqData = new ProcessKycDocument.Req(apiKey,
                sessionId, userId, txnId, String.valueOf(aadhaarDocType),
                document, shareCode, docFormat, fileName, mobile, email);

        ApiRequest<ProcessKycDocument.Req> request = new ApiRequest<>(new ApiRequest.Headers.Builder()
                .functionCode("AADHAAR")
                .functionSubCode(String.valueOf(aadhaarDocType))
                .clientCode(clientCode)
                .subClientCode(clientCode)
                .channelVersion(versionName)
                .build(), reqData);

        return apiService.processKycDocument(request).flatMap(response -> apiResponseInterceptor(response)).ignoreElements();
    }

    @Override
    public Observable<Pair<String, String>> initWedo() {
        // The request's only field is the current time in milliseconds, written as a decimal
        // string.
        Init.Req reqData = new Init.Req(TimeUtil.getCurTimeMilisec() + "");
        // On success, the reply's uuid and captcha are emitted together as one Pair, with the uuid
        // first and the captcha second.
        return wedoApiService.init(reqData).flatMap(response -> wedoApiResponseInterceptor(response)).map(response -> new Pair<>(response.getUuid(), response.getCaptcha()));
    }

    @Override
    public Completable enterWedoInfo(String uuid, String aadhaarNo, String captcha, String otpMode) {
        // Passes all four arguments into the request unchanged. The reply is dropped, so success
        // shows only as completion without a WedoApiException.
        EnterAadhaar.Req reqData = new EnterAadhaar.Req(uuid, aadhaarNo, captcha, otpMode);
        return wedoApiService.enterAadhaar(reqData).flatMap(response -> wedoApiResponseInterceptor(response)).ignoreElements();
    }

    @Override
    public Observable<String> validateWedoOtp(String uuid, String otp, String securityCode) {
        EnterOtp.Req reqData = new EnterOtp.Req(uuid, otp, securityCode);
        // The result is the reply's XML text; a nonzero code ends the stream with WedoApiException
        // before getXml is read.
        return wedoApiService.enterOtp(reqData).flatMap(response -> wedoApiResponseInterceptor(response)).map(response -> response.getXml());
    }

    @Override
    public Observable<String> fetchWedoCaptcha(String uuid) {
        // Takes only the uuid and emits the reply's captcha field; getNewWedoCaptcha works the
        // same way against a different endpoint.
        FetchCaptcha.Req reqData = new FetchCaptcha.Req(uuid);
        return wedoApiService.fetchCaptcha(reqData).flatMap(response -> wedoApiResponseInterceptor(response)).map(response -> response.getCaptcha());

    }

    @Override
    public Observable<String> getNewWedoCaptcha(String uuid) {
        // Differs from fetchWedoCaptcha only in calling getNewCaptcha on the service.
        GetNewCaptcha.Req reqData = new GetNewCaptcha.Req(uuid);
        return wedoApiService.getNewCaptcha(reqData).flatMap(response -> wedoApiResponseInterceptor(response)).map(response -> response.getCaptcha());
    }

    @Override
    public Completable addEditedKycInfo(String clientCode, String apiKey, String
            sessionId, String userId, String txnId, int attemptNo, String documentNo,
                                        String name, String fatherName, String motherName, String
                                                gender, String dob, String address) {
        // Sends the user-edited KYC fields. attemptNo and txnId go to the builder constructor
        // and are therefore always included.
        AddDeclaredKycInfo.Req reqData = new AddDeclaredKycInfo.Req.Builder(apiKey, sessionId,
                userId, txnId, attemptNo)
                .documentId(documentNo)
                .name(name)
                .fatherName(fatherName)
                .motherName(motherName)
                .gender(gender)
                .dob(dob)
                .address(address)
                .build();

        ApiRequest<AddDeclaredKycInfo.Req> request = new ApiRequest<>(new ApiRequest.Headers.Builder()
                .clientCode(clientCode)
                .subClientCode(clientCode)
                .channelVersion(versionName)
                .build(), reqData);
        return apiService.addDeclaredKycInfo(request).flatMap(response -> apiResponseInterceptor(response)).ignoreElements();
    }

    @Override
    public Completable markTxnSuccessful(String location, String clientCode, String apiKey, String
            sessionId, String userId, String txnId) {
        // The constructor takes apiKey last, which differs from the order of the method's
        // own parameters.
        UpdateTransactionStatus.Req reqData = new UpdateTransactionStatus.Req(location,
                sessionId, userId, txnId, apiKey);

        ApiRequest<UpdateTransactionStatus.Req> request = new ApiRequest<>(new ApiRequest.Headers.Builder()
                .clientCode(clientCode)
                .subClientCode(clientCode)
                .channelVersion(versionName)
                .build(), reqData);


        // Completes once the status update returns a non-FAIL reply; a FAIL status ends it with
        // ApiException.
        return apiService.updateTransactionStatus(request).flatMap(response -> apiResponseInterceptor(response)).ignoreElements();
    }

    /**
     * The txnId slot is null for KYC consent, while storeWedoConsent fills it. Apart from that
     * slot, the two methods differ only in their ConsentFor value.
     */
    @Override
    public Completable storeKycConsent(String clientCode, String sessionId, String userId, String
            consentText) {
        StoreConsent.Req req = new StoreConsent.Req(sessionId, userId, null, consentText, StoreConsent.ConsentFor.KYC);
        ApiRequest<StoreConsent.Req> request = new ApiRequest<>(new ApiRequest.Headers.Builder()
                .clientCode(clientCode)
                .subClientCode(clientCode)
                .channelVersion(versionName)
                .build(), req);
        return apiService.storeConsent(request).flatMap(response -> apiResponseInterceptor(response)).ignoreElements();
    }

    @Override
    public Completable storeWedoConsent(String clientCode, String sessionId, String userId, String
            txnId, String consentText) {
        // Same call as storeKycConsent, but with the transaction id filled in and the consent
        // tagged WEDO.
        StoreConsent.Req req = new StoreConsent.Req(sessionId, userId, txnId, consentText,
                StoreConsent.ConsentFor.WEDO);
        ApiRequest<StoreConsent.Req> request = new ApiRequest<>(new ApiRequest.Headers.Builder()
                .clientCode(clientCode)
                .subClientCode(clientCode)
                .channelVersion(versionName)
                .build(), req);
        return apiService.storeConsent(request).flatMap(response -> apiResponseInterceptor(response)).ignoreElements();
    }
}
