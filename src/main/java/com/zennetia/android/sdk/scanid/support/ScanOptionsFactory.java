package com.zennetia.android.sdk.scanid.support;

import java.util.ArrayList;
import java.util.List;

public final class ScanOptionsFactory {

    public static List<ScanOption> createDefaults() {
        List<ScanOption> scanOptions = new ArrayList<>();
        // One text page, read by OCR (the five-argument constructor never sets the card flag).
        scanOptions.add(new ScanOption(1, true, false, false, (byte) 0));

        return scanOptions;
    }
}
