/*
 * Holds the detector, result, callback and scan info of one scan session in public fields, and
 * offers a static helper that renders a Calendar as day/month/year text.
 */
package com.zennetia.android.sdk.scanid.parser;

import com.zennetia.android.sdk.scanid.callback.ScanStepCallback;
import com.zennetia.android.sdk.scanid.detection.IdDocumentDetector;
import com.zennetia.android.sdk.scanid.response.OctusResult;
import com.zennetia.android.sdk.scanid.support.TempDataPoint;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class ScanSession {
    public static String formatDate(Calendar calendar) {
        String date;
        // A date the barcode does not carry is given as empty.
        if (calendar == null) return "";
        // A new formatter per call keeps SimpleDateFormat, which is not thread-safe, out of shared
        // use; it formats in the default locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        date = formatter.format(calendar.getTime());
        return date;
    }
    public TempDataPoint scanInfo;
    public IdDocumentDetector detector;
    public ScanStepCallback callback;
    public OctusResult result;
    public ScanSession() {
    }
    public ScanSession(IdDocumentDetector scanner, OctusResult result, ScanStepCallback callback) {
        this.detector = scanner;
        this.callback = callback;
        this.result = result;
    }
}
