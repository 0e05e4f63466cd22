package com.zennetia.android.sdk.scanid.support;

/**
 * The steps the detector runs on one page: primary reads the MRZ, secondary the barcode, strict the
 * text (OCR), and code looks for the holder's photo.
 */
public final class ScanOption {
    public boolean code;
    public boolean primary;
    public boolean secondary;
    public boolean strict;
    public boolean debug;

    public ScanOption() {
    }

    /**
     * The activity marks each page with three flags, card, text and mark. Text is read by OCR, and
     * so is a card with no mark; a card with a mark and no text is read by its MRZ; a mark alone is
     * a barcode. A page with two flags carries the holder's photo. The page count is not kept.
     */
    public ScanOption(int pages, boolean card, boolean text, boolean mark) {
        this.code = card ? text || mark : text && mark;
        this.primary = card && mark && !text;
        this.secondary = mark && !card && !text;
        this.strict = text || card && !mark;
    }

    /**
     * The byte argument is ignored and the card flag is forced false; only the four-argument
     * constructor sets it.
     */
    public ScanOption(int pages, boolean text, boolean mark, boolean debug, byte unused) {
        this(pages, false, text, mark);
        this.debug = debug;
    }
}
