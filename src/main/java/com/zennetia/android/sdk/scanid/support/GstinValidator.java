/*
 * Checks a GSTIN's layout with a regular expression, then compares its last character with a check
 * character computed from the first fourteen. The result is left in the public valid field, while
 * gstin keeps the input untrimmed. Any exception, such as a null input failing at trim, is caught
 * and printed and leaves valid false.
 */
package com.zennetia.android.sdk.scanid.support;

public final class GstinValidator {
    public boolean valid;
    public String gstin;

    public GstinValidator(String gstin) {
        this.gstin = gstin;
        try {
            // Checks the 15-character layout: 2 digits, 5 letters, 4 digits, a letter, a non-zero
            // alphanumeric, a literal 'Z', then the check character. Surrounding spaces are
            // ignored.
            if (gstin.trim().matches("[0-9]{2}[a-zA-Z]{5}[0-9]{4}[a-zA-Z]{1}[1-9A-Za-z]{1}[Z]{1}[0-9a-zA-Z]{1}")) {
                String newgstin = computeCheckDigit(gstin.trim().substring(0, gstin.trim().length() - 1));
                this.valid = gstin.trim().equals(newgstin);
            } else {
                this.valid = false;
            }
            new StringBuilder().append(this.valid);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static String computeCheckDigit(String gstr) throws Exception {
        try {
            if (gstr == null) {
                throw new Exception("GSTIN supplied for checkdigit calculation is null");
            }
            // Code points run from 0 to 35 over the digits and then A to Z, and the input is
            // uppercased before lookup.
            char[] cpChars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
            char[] inputChars = gstr.trim().toUpperCase().toCharArray();
            int factor = 2;
            int sum = 0;
            int checkCodePoint = 0;

            int cpLen = cpChars.length;
            char checkDigit;
            for (int i = inputChars.length - 1; i >= 0; i--) {
                int codePoint = -1;
                for (int j = 0; j < cpChars.length; j++) {
                    if (cpChars[j] == inputChars[i]) {
                        codePoint = j;
                    }
                }
                // Working from the right, code points are multiplied by 2 and 1 in turn, and each
                // product is folded into quotient plus remainder by 36; for 'Z' (35) doubled, 70
                // becomes 1 + 34 = 35.
                int digit = codePoint * factor;

                if (factor == 2) {
                    factor = 1;
                } else {
                    factor = 2;
                }
                digit = (digit / cpLen) + (digit % cpLen);
                sum += digit;
            }
            // The result is the amount that brings the sum up to a multiple of 36; a sum of 72
            // gives (36 - 0) % 36 = 0, so the check character is '0'.
            checkCodePoint = (cpLen - (sum % cpLen)) % cpLen;
            checkDigit = cpChars[checkCodePoint];
            return gstr + checkDigit;
        } catch (Throwable th) {
            throw th;
        }
    }
}
