/*
 * Stand-in for com.innovatrics.mrz's MrzDocumentCode, which cannot be had: the kind of document an
 * MRZ's first letter names (ICAO 9303: P passport, V visa, I, A and C identity cards).
 */
package com.innovatrics.mrz.types;

public enum MrzDocumentCode {
    Passport, Visa, TypeI, TypeA, TypeC
}
