package com.zennetia.android.sdk.scanid.Licence;

/**
 * The fields of a licence, as LicenceValidator reads them from the licence's signed JSON: who it is
 * for (an app's package for type "APP", a host SDK's package for type "SDK"), until when
 * (yyyy-MM-dd), and, for a transactional licence (1), where each scan is reported.
 */
public class SDKLicence {

    /**
     * There is no constructor or setter, so each field keeps its Java default (null or 0) unless
     * the reader fills it.
     */
    private String type;
    private String appId;
    private String expiryDate;
    /**
     * 1 marks a transactional licence. The three API fields below are the ones that go with it.
     */
    private int transactional;
    private String apiBaseURL;
    private String apiKey;
    private String apiSec;

    public String getType() {
        return type;
    }

    public String getAppId() {
        return appId;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public int getTransactional() {
        return transactional;
    }

    public String getApiBaseURL() {
        return apiBaseURL;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getApiSec() {
        return apiSec;
    }
}
