/*
 * Stand-in for zbar's Config (com.yanzhenjie.zbar, whose served AAR carries only Android native
 * code): the settings ImageScanner.setConfig takes.
 */
package com.yanzhenjie.zbar;

public class Config {
    public static final int ENABLE = 0;
}
