package com.zennetia.android.sdk.scanid.support;

public final class ScanOption {
    public int code;
    public boolean primary;
    public boolean secondary;
    public boolean strict;
    public boolean debug;

    public ScanOption() {
    }

    public ScanOption(int code, boolean primary, boolean secondary, boolean strict) {
        this.code = code;
        this.primary = primary;
        this.secondary = secondary;
        this.strict = strict;
    }

    /**
     * The byte argument is ignored and primary is forced false; only the four-argument constructor
     * sets primary.
     */
    public ScanOption(int code, boolean secondary, boolean strict, boolean debug, byte b) {
        this.code = code;
        this.primary = false;
        this.secondary = secondary;
        this.strict = strict;
        this.debug = debug;
    }
}
