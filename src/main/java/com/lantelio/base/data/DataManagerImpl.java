/*
 * Implements DataManager by routing each call to one of three collaborators: transaction values go
 * to TxnManager as string parameters under fixed keys, Uri queries go to FileUtil, and remote
 * operations go to NetworkDataManager. This class holds no transaction values itself, so each
 * getter reads back from txnManager under the same key its setter wrote. Typed values become
 * strings on the way in and are parsed on the way out. Some numeric and enum getters fall back to
 * fixed values when nothing is stored. Network methods take every argument explicitly and return
 * the Rx type that NetworkDataManager gives back, without changing it.
 */
package com.lantelio.base.data;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import androidx.core.util.Pair;

import com.lantelio.base.BaseConstants;
import com.lantelio.base.flow.LocalClientConfig;
import com.lantelio.base.flow.graph.FlowGraph;
import com.lantelio.base.flow.module.DocScanner;
import com.lantelio.base.flow.txnmanager.TxnManager;
import com.lantelio.base.util.FileUtil;
import com.lantelio.base.util.Util;
import com.lantelio.vikycapi.api.model.FetchKycInfo;
import com.lantelio.vikycapi.api.model.FlowHierarchy;
import com.lantelio.vikycapi.api.model.InitiateSdk;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class DataManagerImpl implements DataManager {

    /**
     * Used only as the tag for the two Log.e calls in getFileName and getFileExtension.
     */
    private final String TAG = Util.getLogTag(this);

    /**
     * Every parameter getter and setter, the client config, doc scanner results, the logo, the
     * banner flag and the timer go through this one object.
     */
    private TxnManager txnManager;
    private FileUtil fileUtil;
    private NetworkDataManager networkDataManager;

    /**
     * The Application is used only to obtain the TxnManager and to build the FileUtil; it is not
     * kept as a field.
     */
    @Inject
    public DataManagerImpl(Application application, NetworkDataManager networkDataManager) {
        this.networkDataManager = networkDataManager;
        // Both fields are assigned once here and never replaced, so every method in this class
        // works against the same TxnManager and FileUtil.
        txnManager = TxnManager.getInstance(application);
        fileUtil = new FileUtil(application);
    }

    @Override
    public void addCustomerId(String customerId) {
        // Keys are matched as exact strings, so each getter must use the same literal as its
        // setter. The styles are mixed, such as "customer_id" here and "clientCode" below, and
        // renaming a key means changing both sides.
        txnManager.addTxnParam("customer_id", customerId);
    }

    @Override
    public String getCustomerId() {
        return txnManager.getTxnParam("customer_id");
    }

    @Override
    public void addLocation(String location) {
        txnManager.addTxnParam("location", location);
    }

    @Override
    public String getLocation() {
        return txnManager.getTxnParam("location");
    }

    @Override
    public void addSalt(String salt) {
        txnManager.addTxnParam("salt", salt);
    }

    @Override
    public String getSalt() {
        return txnManager.getTxnParam("salt");
    }

    @Override
    public void addClientCode(String clientCode) {
        txnManager.addTxnParam("clientCode", clientCode);
    }

    @Override
    public String getClientCode() {
        return txnManager.getTxnParam("clientCode");
    }

    @Override
    public void addApiKey(String apiKey) {
        txnManager.addTxnParam("apiKey", apiKey);
    }

    @Override
    public String getApiKey() {
        return txnManager.getTxnParam("apiKey");
    }

    @Override
    public void addPurpose(String purpose) {
        txnManager.addTxnParam("purpose", purpose);
    }

    @Override
    public String getPurpose() {
        return txnManager.getTxnParam("purpose");
    }

    @Override
    public void addRequestId(String requestId) {
        txnManager.addTxnParam("request_id", requestId);
    }

    @Override
    public String getRequestId() {
        return txnManager.getTxnParam("request_id");
    }

    @Override
    public void setHash(String hash) {
        txnManager.addTxnParam("hash", hash);
    }

    @Override
    public String getHash() {
        return txnManager.getTxnParam("hash");
    }

    @Override
    public void setCustomerName(String customerName) {
        txnManager.addTxnParam("cust_name", customerName);
    }

    @Override
    public String getCustomerName() {
        return txnManager.getTxnParam("cust_name");
    }

    @Override
    public void setPlmaRequied(String plmaRequired) {
        // This stores under "plma_required", the same key getPlmaRequired reads, whatever the
        // method's own spelling.
        txnManager.addTxnParam("plma_required", plmaRequired);
    }

    @Override
    public String getPlmaRequired() {
        return txnManager.getTxnParam("plma_required");
    }

    @Override
    public void setCAFNumber(String cafNumber) {
        txnManager.addTxnParam("caf_number", cafNumber);
    }

    @Override
    public String getCAFNumber() {
        return txnManager.getTxnParam("caf_number");
    }

    @Override
    public void setAgentName(String agentName) {
        txnManager.addTxnParam("agent_name", agentName);
    }

    @Override
    public String getAgentName() {
        return txnManager.getTxnParam("agent_name");
    }

    @Override
    public void setAgentId(String agentId) {
        txnManager.addTxnParam("agent_id", agentId);
    }

    @Override
    public String getAgentId() {
        return txnManager.getTxnParam("agent_id");
    }

    @Override
    public void setAutoOtpType(BaseConstants.OtpType type) {
        // A null type is stored as null instead of calling toString on it, so clearing the value
        // is allowed.
        txnManager.addTxnParam("auto_otp_type", type != null ? type.toString() : null);
    }

    @Override
    public BaseConstants.OtpType getAutoOtpType() {
        String autoOtpType = txnManager.getTxnParam("auto_otp_type");
        // valueOf needs the exact constant name, so the stored text must be what the setter
        // produced; any other string throws IllegalArgumentException. If nothing is stored, the
        // method returns null.
        return autoOtpType != null ? BaseConstants.OtpType.valueOf(autoOtpType) : null;
    }

    @Override
    public void setAutoEmail(String autoEmail) {
        txnManager.addTxnParam("auto_email", autoEmail);
    }

    @Override
    public String getAutoEmail() {
        return txnManager.getTxnParam("auto_email");
    }

    @Override
    public void setAutoMobileNumber(String autoMobileNumber) {
        txnManager.addTxnParam("auto_mobile", autoMobileNumber);
    }

    @Override
    public String getAutoMobileNumber() {
        return txnManager.getTxnParam("auto_mobile");
    }

    @Override
    public void addMobileNumber(String mobileNumber) {
        txnManager.addTxnParam("mobile", mobileNumber);
    }

    @Override
    public String getMobileNumber() {
        return txnManager.getTxnParam("mobile");
    }

    @Override
    public void setSessionId(String sessionId) {
        txnManager.addTxnParam("session_id", sessionId);
    }

    @Override
    public String getSessionId() {
        return txnManager.getTxnParam("session_id");
    }

    @Override
    public void setUserId(String userId) {
        txnManager.addTxnParam("user_id", userId);
    }

    @Override
    public String getUserId() {
        return txnManager.getTxnParam("user_id");
    }

    @Override
    public void setTxnId(String txnId) {
        txnManager.addTxnParam("txn_id", txnId);
    }

    @Override
    public String getTxnId() {
        return txnManager.getTxnParam("txn_id");
    }

    @Override
    public void setFrsScanLicenseKey(String frsScanLicenseKey) {
        txnManager.addTxnParam("frs_scan_license_key", frsScanLicenseKey);
    }

    @Override
    public String getFrsScanLicenseKey() {
        return txnManager.getTxnParam("frs_scan_license_key");
    }

    @Override
    public void setFrsFaceLicenseKey(String frsFaceLicenseKey) {
        txnManager.addTxnParam("frs_face_license_key", frsFaceLicenseKey);
    }

    @Override
    public String getFrsFaceLicenseKey() {
        return txnManager.getTxnParam("frs_face_license_key");
    }

    @Override
    public void setClientConfig(LocalClientConfig clientConfig) {
        // The config object is handed to TxnManager as it is, not split into string parameters.
        // getFlowHierarchy and getFlowGraph read from it later.
        txnManager.setLocalClientConfig(clientConfig);
    }

    @Override
    public LocalClientConfig getClientConfig() {
        return txnManager.getLocalClientConfig();
    }

    @Override
    public List<FlowHierarchy> getFlowHierarchy() {
        LocalClientConfig localClientConfig = txnManager.getLocalClientConfig();
        // The config is used without a null check, so setClientConfig must have stored one before
        // this is called.
        return localClientConfig.getFlowHierarchy();
    }

    @Override
    public FlowGraph getFlowGraph(int flowId) {
        // flowId is the key into the config's id-to-flow mapping. This method has the same
        // precondition as getFlowHierarchy: a config must already be set.
        return txnManager.getLocalClientConfig().getIdFlowMap().get(flowId);
    }

    @Override
    public Integer getSelectedFlowId() {
        String flowId = txnManager.getTxnParam("selected_flow_id");
        // The id is stored as decimal text, for example setSelectedFlowId(12) saves "12" and this
        // returns 12. If nothing is stored the result is null, and a non-numeric value makes
        // parseInt throw NumberFormatException.
        return flowId != null ? Integer.parseInt(flowId) : null;
    }

    @Override
    public void setSelectedFlowId(Integer flowId) {
        // A null id is stored as null rather than unboxed, which is why the parameter is Integer
        // and not int.
        txnManager.addTxnParam("selected_flow_id",
                flowId != null ? flowId.toString() : null);
    }

    @Override
    public void setOptionCode(String optionCode) {
        txnManager.addTxnParam("option_code", optionCode);
    }

    @Override
    public void setSubOptionCode(String subOptionCode) {
        txnManager.addTxnParam("sub_option_code", subOptionCode);
    }

    @Override
    public String getOptionCode() {
        return txnManager.getTxnParam("option_code");
    }

    @Override
    public String getSubOptionCode() {
        return txnManager.getTxnParam("sub_option_code");
    }

    @Override
    public DocScanner.DocScannerResult getLastDocScannerResult() {
        return txnManager.getLastDocScannerResult();
    }

    @Override
    public DocScanner.DocScannerResult getDocScannerResult(int requestCode) {
        return txnManager.getDocScannerResult(requestCode);
    }

    @Override
    public void addDocScannerResult(int requestCode, DocScanner.DocScannerResult docScannerResult) {
        // Results are filed in TxnManager under the given request code; getDocScannerResult reads
        // them back by that same code.
        txnManager.addDocScannerResult(requestCode, docScannerResult);
    }

    @Override
    public String getFileName(Uri fileUri) {
        String fileName = null;
        // Only IllegalStateException from FileUtil is caught, logged and turned into a null
        // return; any other exception reaches the caller.
        try {
            fileName = fileUtil.getFileName(fileUri);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.e(TAG, "getFileName: Could not get the file name for file uri " + fileUri + ".", e);
        }
        return fileName;
    }

    @Override
    public String getFileExtension(Uri fileUri) {
        String fileExtension = null;
        try {
            // This uses the same handling as getFileName: an IllegalStateException gives null and
            // other exceptions propagate.
            fileExtension = fileUtil.getFileExtension(fileUri);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.e(TAG, "getFileExtension: Could not get the file extension for file uri "
                    + fileUri + ".", e);
        }
        return fileExtension;
    }

    @Override
    public Long getFileSize(Uri fileUri) {
        // Unlike the two methods above, neither this method nor convertUriToBase64 catches
        // anything, so FileUtil's exceptions pass straight to the caller.
        return fileUtil.getFileSize(fileUri);
    }

    @Override
    public String convertUriToBase64(Uri fileUri) {
        return fileUtil.convertUriToBase64(fileUri);
    }

    @Override
    public void setWedoUuid(String wedoUuid) {
        txnManager.addTxnParam("wedo_uuid", wedoUuid);
    }

    @Override
    public String getWedoUuid() {
        return txnManager.getTxnParam("wedo_uuid");
    }

    @Override
    public void resetTxnTimer(long timeoutInMillis) {
        // The timer lives in TxnManager; this only forwards the timeout, and cancelTxnTimer below
        // forwards the cancel.
        txnManager.resetTxnTimer(timeoutInMillis);
    }

    @Override
    public void cancelTxnTimer() {
        txnManager.cancelTxnTimer();
    }

    @Override
    public void destroyTxnManager() {
        // This calls destroy on the same TxnManager instance that every parameter method here
        // uses.
        txnManager.destroy();
    }

    // Not supported here; always returns null.
    @Override
    public String getFilePath(Uri filerPath) {
        return null;
    }

    @Override
    public BaseConstants.KycResult getKycResult() {
        // If no result has been stored, this reports SUCCESS, not null. A stored value goes
        // through valueOf, which throws IllegalArgumentException for text that is not a KycResult
        // constant name.
        String kycResult = txnManager.getTxnParam("kyc_result");
        if (kycResult != null)
            return BaseConstants.KycResult.valueOf(kycResult);
        return BaseConstants.KycResult.SUCCESS;
    }

    @Override
    public void setKycResult(BaseConstants.KycResult kycResult) {
        // kycResult must be non-null, because there is no null guard like the one in the OTP-type
        // setters and toString would throw NullPointerException.
        txnManager.addTxnParam("kyc_result", kycResult.toString());
    }

    @Override
    public void setClientName(String clientName) {
        txnManager.addTxnParam("client_name", clientName);
    }

    @Override
    public String getClientName() {
        return txnManager.getTxnParam("client_name");
    }

    @Override
    public void setKycResultCode(int resulCode) {
        // The int is stored as text, for example 7 becomes "7", and getKycResultCode parses it
        // back to 7.
        txnManager.addTxnParam("kyc_result_code", resulCode + "");
    }

    @Override
    public void setKycResultMessage(String message) {
        txnManager.addTxnParam("kyc_result_message", message);
    }

    @Override
    public int getKycResultCode() {
        String resultCode = txnManager.getTxnParam("kyc_result_code");
        // If no code is stored this returns the fixed value 333, not 0 as getResultCode does.
        if (resultCode != null)
            return Integer.parseInt(resultCode);
        return 333;
    }

    @Override
    public String getKycResultMessage() {
        return txnManager.getTxnParam("kyc_result_message");
    }

    @Override
    public void setOtpType(BaseConstants.OtpType otpType) {
        txnManager.addTxnParam("otp_type", otpType != null ?
                otpType.toString() : null);
    }

    @Override
    public BaseConstants.OtpType getOtpType() {
        String otpType = txnManager.getTxnParam("otp_type");
        // Same round trip as getAutoOtpType but under the separate key "otp_type", so the two OTP
        // types are independent.
        return otpType != null ? BaseConstants.OtpType.valueOf(otpType) : null;
    }

    @Override
    public void setEmail(String email) {
        txnManager.addTxnParam("email", email);
    }

    @Override
    public String getEmail() {
        return txnManager.getTxnParam("email");
    }

    @Override
    public void setClientLogo(Bitmap logoUrl) {
        // The logo Bitmap and the banner flag are held by TxnManager as typed values, not as
        // string parameters.
        txnManager.setClientLogo(logoUrl);
    }

    @Override
    public void setShowClientLogo(boolean showClientLogo) {
        txnManager.setShowLogoBanner(showClientLogo);
    }

    @Override
    public boolean getShowClientLogo() {
        return txnManager.getShowLogoBanner();
    }

    @Override
    public Bitmap getClientLogo() {
        return txnManager.getClientLogo();
    }

    @Override
    public void setWedoConsentMsg(String wedoConsentMsg) {
        txnManager.addTxnParam("wedo_consent_msg", wedoConsentMsg);
    }

    @Override
    public String getWedoConsentMsg() {
        return txnManager.getTxnParam("wedo_consent_msg");
    }

    @Override
    public void setResultCode(int resultCode) {
        txnManager.addTxnParam("result_code", resultCode + "");
    }

    @Override
    public int getResultCode() {
        // The parameter is read twice, once for the null test and once to parse. With nothing
        // stored the result is 0.
        if (txnManager.getTxnParam("result_code") != null) {
            return Integer.parseInt(txnManager.getTxnParam("result_code"));
        }
        else
            return 0;
    }

    @Override
    public void setOtpTimeout(int otpTimeout) {
        txnManager.addTxnParam("otp_timeout", otpTimeout + "");
    }

    @Override
    public int getOtpTimeout() {
        // Falls back to 45 when no timeout was stored; a stored "30" returns 30.
        if (txnManager.getTxnParam("otp_timeout") != null) {
            return Integer.parseInt(txnManager.getTxnParam("otp_timeout"));
        }
        else
            return 45;
    }

    @Override
    public void setUIDAIOtpTimeout(int otpTimeout) {
        txnManager.addTxnParam("uidai_otp_timeout",
                otpTimeout + "");
    }

    @Override
    public int getUIDAIOtpTimeout() {
        // This uses a key separate from the one getOtpTimeout reads and has its own fallback of
        // 60, so the two timeouts can differ.
        if (txnManager.getTxnParam("uidai_otp_timeout") != null) {
            return Integer.parseInt(txnManager.getTxnParam(
                    "uidai_otp_timeout"));
        }
        else
            return 60;
    }

    @Override
    public void setConsentMessage(String consentMessage) {
        txnManager.addTxnParam("consent_msg", consentMessage);
    }

    @Override
    public String getConsentMessage() {
        return txnManager.getTxnParam("consent_msg");
    }

    @Override
    public void setTnc(String tnc) {
        txnManager.addTxnParam("tnc", tnc);
    }

    @Override
    public String getTnc() {
        return txnManager.getTxnParam("tnc");
    }

    @Override
    public void setScreenTitle(String screenTitle) {
        txnManager.addTxnParam("screen_title", screenTitle);
    }

    @Override
    public String getScreenTitle() {
        return txnManager.getTxnParam("screen_title");
    }

    @Override
    public Observable<FetchKycInfo.Res> fetchKycData(String clientCode, String userId, String hash,
                                                     String apiKey) {
        // Network methods forward their arguments unchanged and never fill gaps from txnManager,
        // so callers supply values such as getClientCode(), getApiKey() or getSessionId()
        // themselves.
        return networkDataManager.fetchKycData(clientCode, userId, hash, apiKey);
    }

    @Override
    public Observable<InitiateSdk.Res> initiateSdk(String clientCode, String apiKey, String requestId, String purpose,
                                                   String hash, String customerId,
                                                   Map<String, String> metadataParams) {
        return networkDataManager.initiateSdk(clientCode, apiKey, requestId, purpose,
                hash, customerId, metadataParams);
    }

    @Override
    public Completable generateMobileNoOtp(String clientCode, String apiKey, String
            sessionId, String mobileNo) {
        return networkDataManager.generateMobileNoOtp(clientCode, apiKey, sessionId, mobileNo);
    }

    @Override
    public Completable generateEmailOtp(String clientCode, String apiKey, String sessionId, String email) {
        return networkDataManager.generateEmailOtp(clientCode, apiKey, sessionId, email);
    }

    @Override
    public Observable<Boolean> validateOtp(String clientCode, String apiKey, String sessionId, String otp) {
        return networkDataManager.validateOtp(clientCode, apiKey, sessionId, otp);
    }

    @Override
    public Completable resendMobileOtp(String clientCode, String apiKey, String sessionId, String mobileNo) {
        return networkDataManager.resendMobileOtp(clientCode, apiKey, sessionId, mobileNo);
    }

    @Override
    public Completable resendEmailOtp(String clientCode, String apiKey, String sessionId, String email) {
        return networkDataManager.resendEmailOtp(clientCode, apiKey, sessionId, email);
    }

    @Override
    public Completable addKycInfo(String clientCode, String sessionId, String userId, String txnId,
                                  String optionCode, String subOptionCode, DocScanner.DocType docType,
                                  String partnerCode, String txnStartTime, String txnEndTime, int attemptNo,
                                  Map<String, String> docInfoMap) {
        return networkDataManager.addKycInfo(clientCode, sessionId, userId, txnId, optionCode, subOptionCode,
                docType, partnerCode, txnStartTime, txnEndTime, attemptNo, docInfoMap);
    }

    @Override
    public Completable addFailedOperation(String clientCode, String sessionId, String userId, String txnId,
                                          String optionCode, String subOptionCode, DocScanner.DocType docType,
                                          String partnerCode, String txnStartTime, String txnEndTime, int attemptNo) {
        // The two addFailedOperation overloads differ only by partnerResponseCode, which this one
        // leaves out. Each forwards to the NetworkDataManager overload with the same parameters.
        return networkDataManager.addFailedOperation(clientCode, sessionId, userId, txnId,
                optionCode, subOptionCode, docType, partnerCode, txnStartTime, txnEndTime, attemptNo);
    }

    @Override
    public Completable addFailedOperation(String clientCode, String sessionId, String userId, String txnId,
                                          String optionCode, String subOptionCode, DocScanner.DocType docType,
                                          String partnerCode, String txnStartTime, String txnEndTime, int partnerResponseCode,
                                          int attemptNo) {
        return networkDataManager.addFailedOperation(clientCode, sessionId, userId, txnId,
                optionCode, subOptionCode, docType, partnerCode, txnStartTime, txnEndTime, partnerResponseCode,
                attemptNo);
    }

    @Override
    public Completable addFaceScanFailedOperation(String clientCode, String sessionId, String userId, String txnId, String optionCode,
                                                  String subOptionCode, String partnerCode, String txnStartTime, String txnEndTime,
                                                  int partnerResponseCode, int attemptNo) {
        // Unlike addFailedOperation, this variant takes no DocType and forwards to its own
        // NetworkDataManager method.
        return networkDataManager.addFaceScanFailedOperation(clientCode, sessionId, userId, txnId, optionCode, subOptionCode,
                partnerCode, txnStartTime, txnEndTime, partnerResponseCode,
                attemptNo);
    }

    @Override
    public Completable uploadSelfieImage(String clientCode, String sessionId, String userId, String txnId,
                                         String selfieImageBase64, String imageFormat, String latitude, String longitude) {
        return networkDataManager.uploadSelfieImage(clientCode, sessionId, userId, txnId,
                selfieImageBase64, imageFormat, latitude, longitude);
    }

    @Override
    public Completable uploadDocument(String clientCode, String apiKey, String sessionId, String userId, String txnId,
                                      BaseConstants.AadhaarDocType aadhaarDocType, String document, String shareCode,
                                      String docFormat, String fileName, String mobile, String email) {
        return networkDataManager.uploadDocument(clientCode, apiKey, sessionId, userId, txnId,
                aadhaarDocType, document, shareCode, docFormat, fileName, mobile, email);
    }

    @Override
    public Observable<Pair<String, String>> initWedo() {
        // The Pair is returned exactly as NetworkDataManager emits it; its two strings are not
        // read here.
        return networkDataManager.initWedo();
    }

    @Override
    public Completable enterWedoInfo(String wedoUuid, String aadhaarNumber, String captcha, String otpMode) {
        // wedoUuid is an argument and is not read from getWedoUuid, so callers must pass the
        // stored value themselves if that is the one meant.
        return networkDataManager.enterWedoInfo(wedoUuid, aadhaarNumber, captcha, otpMode);
    }

    @Override
    public Observable<String> validateWedoOtp(String wedoUuid, String wedoOtp, String securityCode) {
        return networkDataManager.validateWedoOtp(wedoUuid, wedoOtp, securityCode);
    }

    @Override
    public Observable<String> fetchWedoCaptcha(String wedoUuid) {
        return networkDataManager.fetchWedoCaptcha(wedoUuid);
    }

    @Override
    public Observable<String> getNewWedoCaptcha(String wedoUuid) {
        return networkDataManager.getNewWedoCaptcha(wedoUuid);
    }

    @Override
    public Completable addEditedKycInfo(String clientCode, String apiKey, String sessionId, String userId,
                                        String txnId, int attemptNo, String documentNo, String name,
                                        String fatherName, String motherName, String gender,
                                        String dob, String address) {
        return networkDataManager.addEditedKycInfo(clientCode, apiKey, sessionId, userId, txnId, attemptNo,
                documentNo, name, fatherName, motherName, gender, dob, address);
    }

    @Override
    public Completable markTxnSuccessful(String location, String clientCode, String apiKey, String sessionId, String userId,
                                          String txnId) {
        return networkDataManager.markTxnSuccessful(location, clientCode, apiKey, sessionId, userId, txnId);
    }

    @Override
    public Completable storeKycConsent(String clientCode, String sessionId, String userId, String consentText) {
        return networkDataManager.storeKycConsent(clientCode, sessionId, userId, consentText);
    }

    @Override
    public Completable storeWedoConsent(String clientCode, String sessionId, String userId, String txnId, String consentText) {
        return networkDataManager.storeWedoConsent(clientCode, sessionId, userId, txnId, consentText);
    }
}
