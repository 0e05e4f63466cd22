/*
 * Declares the session state that the SDK shares: transaction, client, agent, customer and OTP
 * values, document-scan results keyed by scan id, flow graphs, a transaction timer and helpers
 * that read content by Uri. It extends NetworkDataManager, so one injected object serves both
 * roles. The nested Dagger module binds both interfaces to their implementations as singletons, so
 * values written by one component are read back by later ones from the same instance. Some writers
 * are named add* rather than set*, each paired with a plain get* reader.
 */
package com.lantelio.base.data;

import android.graphics.Bitmap;
import android.net.Uri;

import com.lantelio.base.BaseConstants;
import com.lantelio.base.flow.LocalClientConfig;
import com.lantelio.base.flow.graph.FlowGraph;
import com.lantelio.base.flow.module.DocScanner;
import com.lantelio.vikycapi.api.model.FlowHierarchy;

import dagger.Binds;

import java.util.List;

import javax.inject.Singleton;

public interface DataManager extends NetworkDataManager {

    /**
     * The general result code is stored separately from the one set by setKycResultCode; setting
     * one does not change the other.
     */
    void setResultCode(int code);

    int getResultCode();

    void setClientConfig(LocalClientConfig localClientConfig);

    LocalClientConfig getClientConfig();

    void setShowClientLogo(boolean showClientLogo);

    boolean getShowClientLogo();

    void setAutoMobileNumber(String autoMobileNumber);

    String getAutoMobileNumber();

    void setAutoEmail(String autoEmail);

    String getAutoEmail();

    void setAutoOtpType(BaseConstants.OtpType otpType);

    BaseConstants.OtpType getAutoOtpType();

    void setOtpTimeout(int seconds);

    int getOtpTimeout();

    void setUIDAIOtpTimeout(int seconds);

    int getUIDAIOtpTimeout();

    void setKycResultCode(int code);

    int getKycResultCode();

    void setKycResultMessage(String message);

    String getKycResultMessage();

    DocScanner.DocScannerResult getLastDocScannerResult();

    DocScanner.DocScannerResult getDocScannerResult(int documentScanId);

    /**
     * Results are keyed by the int documentScanId; getDocScannerResult reads them back with that
     * same id.
     */
    void addDocScannerResult(int documentScanId, DocScanner.DocScannerResult docScannerResult);

    String getCustomerName();

    void setCustomerName(String customerName);

    void setKycResult(BaseConstants.KycResult result);

    BaseConstants.KycResult getKycResult();

    Bitmap getClientLogo();

    void setClientLogo(Bitmap clientLogo);

    void setTxnId(String txnId);

    void setAgentName(String agentName);

    void setAgentId(String agentId);

    void setClientName(String clientName);

    String getClientName();

    void setSelectedFlowId(Integer flowId);

    List<FlowHierarchy> getFlowHierarchy();

    /**
     * Takes a primitive int, so passing getSelectedFlowId directly unboxes it and throws
     * NullPointerException when no flow is selected.
     */
    FlowGraph getFlowGraph(int flowId);

    /**
     * Delay is in milliseconds; restarting replaces any running timer.
     */
    void resetTxnTimer(long delayMillis);

    /**
     * Stops the timer that resetTxnTimer started.
     */
    void cancelTxnTimer();

    void setOtpType(BaseConstants.OtpType otpType);

    BaseConstants.OtpType getOtpType();

    void destroyTxnManager();

    void setScreenTitle(String title);

    String getScreenTitle();

    /**
     * Boxed Integer, so it can return null; unboxing a null result into an int throws
     * NullPointerException.
     */
    Integer getSelectedFlowId();

    void addApiKey(String apiKey);

    String getApiKey();

    void addClientCode(String clientCode);

    String getClientCode();

    void setOptionCode(String optionCode);

    String getOptionCode();

    void setSubOptionCode(String subOptionCode);

    String getSubOptionCode();

    void addRequestId(String requestId);

    void addPurpose(String purpose);

    String getPurpose();

    void addMobileNumber(String mobileNumber);

    String getMobileNumber();

    void addLocation(String location);

    String getLocation();

    void addSalt(String salt);

    void setHash(String hash);

    void setCAFNumber(String cafNumber);

    void setSessionId(String sessionId);

    String getAgentId();

    String getAgentName();
    String getTxnId();

    String convertUriToBase64(Uri uri);
    String getFileName(Uri uri);
    /**
     * Returns a boxed Long; unboxing a null result throws NullPointerException.
     */
    Long getFileSize(Uri uri);
    String getFilePath(Uri uri);

    String getRequestId();

    String getSessionId();

    String getHash();

    String getSalt();

    String getCustomerId();

    String getUserId();

    String getCAFNumber();

    void addCustomerId(String customerId);

    void setUserId(String userId);

    String getFileExtension(Uri uri);

    String getEmail();

    void setEmail(String email);

    void setConsentMessage(String message);

    String getConsentMessage();

    void setTnc(String tnc);

    String getTnc();

    void setFrsScanLicenseKey(String frsScanLicenseKey);

    String getFrsScanLicenseKey();

    void setFrsFaceLicenseKey(String faceLicenseKey);

    String getFrsFaceLicenseKey();

    void setPlmaRequied(String plmaRequired);

    String getPlmaRequired();

    String getWedoUuid();

    void setWedoUuid(String wedoUuid);

    String getWedoConsentMsg();

    void setWedoConsentMsg(String msg);

    /**
     * Binds only maps each interface to its implementation; the implementation types themselves
     * must be providable by the component.
     */
    @dagger.Module
    abstract class DataManagerModule {

        @Singleton
        @Binds
        public abstract DataManager dm(DataManagerImpl dataManager);

        /**
         * Injecting NetworkDataManager yields the NetworkDataManagerImpl singleton, not the
         * DataManagerImpl instance, even though DataManager extends NetworkDataManager; state set
         * through one is not visible through the other unless the implementations share it.
         */
        @Singleton
        @Binds
        public abstract NetworkDataManager ndm(NetworkDataManagerImpl networkDataManager);
    }
}
