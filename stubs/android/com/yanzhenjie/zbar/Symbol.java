/*
 * Stand-in for zbar's Symbol (com.yanzhenjie.zbar, whose served AAR carries only Android native
 * code): the symbologies ImageScanner reads, and one decoded symbol's data.
 */
package com.yanzhenjie.zbar;

public class Symbol {
    public static final int PDF417 = 1;
    public static final int QRCODE = 2;

    private final String data;

    Symbol(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
