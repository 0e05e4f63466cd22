package com.zennetia.android.sdk.scanid.support;

import java.util.ArrayList;
import java.util.List;

public final class ScanOptionsFactory {

    public static List<ScanOption> createDefaults() {
        List<ScanOption> scanOptions = new ArrayList<>();
        // This uses the five-argument constructor, which always sets primary to false. The list
        // holds code 1 with secondary true and strict and debug false.
        scanOptions.add(new ScanOption(1, true, false, false, (byte) 0));

        return scanOptions;
    }
}
