/*
 * Stand-in for com.innovatrics.mrz's date type, which cannot be had: an MRZ date YYMMDD, its year
 * kept as the two digits written.
 */
package com.innovatrics.mrz.types;

public class MrzDate {
    public final int year;
    public final int month;
    public final int day;

    /** Reads six digits YYMMDD; throws NumberFormatException for anything else. */
    public MrzDate(String yymmdd) {
        if (!yymmdd.matches("\\d{6}")) {
            throw new NumberFormatException("Not an MRZ date: " + yymmdd);
        }
        year = Integer.parseInt(yymmdd.substring(0, 2));
        month = Integer.parseInt(yymmdd.substring(2, 4));
        day = Integer.parseInt(yymmdd.substring(4, 6));
    }

    public String toMrz() {
        return String.format("%02d%02d%02d", year, month, day);
    }

    @Override
    public String toString() {
        return String.format("%02d/%02d/%02d", day, month, year);
    }
}
