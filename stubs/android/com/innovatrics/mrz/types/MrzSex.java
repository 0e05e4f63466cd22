/*
 * Stand-in for com.innovatrics.mrz's sex type, which cannot be had: the MRZ's sex letter (M, F, or
 * X / '<' for unspecified).
 */
package com.innovatrics.mrz.types;

public enum MrzSex {
    Male('M'), Female('F'), Unspecified('X');

    public final char mrz;

    MrzSex(char mrz) {
        this.mrz = mrz;
    }

}
