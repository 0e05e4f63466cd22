/*
 * Holds one transaction's data, shared by the SDK's screens through a single instance per
 * Application, and a main-thread timer that announces expiry. Screens store params, the client
 * config, the logo and banner flag, and scan results keyed by scan id. resetTxnTimer arms the
 * timer. destroy disarms it and clears everything, so the same instance serves the next
 * transaction.
 */
package com.lantelio.base.flow.txnmanager;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.lantelio.base.flow.LocalClientConfig;
import com.lantelio.base.flow.module.DocScanner;
import com.lantelio.base.ui.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * State of the current transaction, one per application, and its expiry timer, which tells the
 * SDK through SdkBus.transactionExpired.
 */
public class TxnManager {

    private static TxnManager instance;

    private final Application application;
    private final Map<String, String> txnParams = new HashMap<>();
    /**
     * Keyed by scan id; adding the same id again replaces the earlier result, and an unknown id
     * reads as null.
     */
    private final Map<Integer, DocScanner.DocScannerResult> docScannerResults = new HashMap<>();
    private DocScanner.DocScannerResult lastDocScannerResult;
    private LocalClientConfig localClientConfig;
    private Bitmap clientLogo;
    private boolean showLogoBanner;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs on the main looper, so the expiry event is sent on the main thread through the SdkBus
     * of this Application's component.
     */
    private final Runnable expiry = new Runnable() {
        @Override
        public void run() {
            BaseActivity.getSdkComponent(application).sdkBus().transactionExpired.onNext(true);
        }
    };

    private TxnManager(Application application) {
        this.application = application;
    }

    public static synchronized TxnManager getInstance(Application application) {
        // A different Application replaces the instance, so the earlier instance's params and
        // results are no longer reachable through here.
        if (instance == null || instance.application != application) {
            instance = new TxnManager(application);
        }
        return instance;
    }

    public void addTxnParam(String key, String value) {
        txnParams.put(key, value);
    }

    public String getTxnParam(String key) {
        return txnParams.get(key);
    }

    public void setLocalClientConfig(LocalClientConfig localClientConfig) {
        this.localClientConfig = localClientConfig;
    }

    public LocalClientConfig getLocalClientConfig() {
        return localClientConfig;
    }

    public void addDocScannerResult(int documentScanId, DocScanner.DocScannerResult docScannerResult) {
        docScannerResults.put(documentScanId, docScannerResult);
        // Tracks the latest addition whatever its id: adding scan 2, then scan 1 again, leaves
        // scan 1's new result as last.
        lastDocScannerResult = docScannerResult;
    }

    public DocScanner.DocScannerResult getDocScannerResult(int documentScanId) {
        return docScannerResults.get(documentScanId);
    }

    public DocScanner.DocScannerResult getLastDocScannerResult() {
        return lastDocScannerResult;
    }

    public void setClientLogo(Bitmap clientLogo) {
        this.clientLogo = clientLogo;
    }

    public Bitmap getClientLogo() {
        return clientLogo;
    }

    public void setShowLogoBanner(boolean showLogoBanner) {
        this.showLogoBanner = showLogoBanner;
    }

    public boolean getShowLogoBanner() {
        return showLogoBanner;
    }

    /**
     * Replaces any running timer.
     */
    public void resetTxnTimer(long timeoutInMillis) {
        // Removing first keeps at most one expiry pending: resetting to 60000 ms, then 10 s later
        // to 30000 ms, fires once, 40 s after the first call.
        handler.removeCallbacks(expiry);
        handler.postDelayed(expiry, timeoutInMillis);
    }

    public void cancelTxnTimer() {
        handler.removeCallbacks(expiry);
    }

    /**
     * Clears the transaction; the manager stays usable for the next one.
     */
    public void destroy() {
        // The timer is cancelled first, so no expiry event fires for a transaction that has
        // already been cleared.
        cancelTxnTimer();
        txnParams.clear();
        docScannerResults.clear();
        lastDocScannerResult = null;
        localClientConfig = null;
        clientLogo = null;
        showLogoBanner = false;
    }
}
