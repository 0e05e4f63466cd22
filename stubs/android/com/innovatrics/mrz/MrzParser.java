/*
 * Stand-in for com.innovatrics.mrz's MrzParser, which cannot be had: it reads a machine-readable
 * zone (ICAO 9303) into an MrzRecord and checks its check digits. Sizes: TD1 (3 rows of 30),
 * TD2 and the small visa (2 of 36), TD3 and the large visa (2 of 44). A row read by OCR with a
 * few fillers too many or too few is brought to its width at its longest run of fillers '<'.
 */
package com.innovatrics.mrz;

import com.innovatrics.mrz.types.MrzDate;
import com.innovatrics.mrz.types.MrzDocumentCode;
import com.innovatrics.mrz.types.MrzSex;

import java.util.ArrayList;
import java.util.List;

public class MrzParser {
    private final List<String> rows = new ArrayList<>();

    public MrzParser(String mrz) {
        for (String row : mrz.split("\n")) {
            row = row.replaceAll("\\s", "");
            if (!row.isEmpty()) {
                rows.add(row);
            }
        }
    }

    /** The range's characters with fillers as spaces, trimmed; "" where the row is shorter. */
    public String parseString(MrzRange range) {
        String row = rows.get(range.row);
        if (range.column >= row.length()) {
            return "";
        }
        return row.substring(range.column, Math.min(range.columnTo, row.length())).replace('<', ' ').trim().replaceAll(" +", " ");
    }

    /** Throws IllegalArgumentException (or NumberFormatException for a date) when the text is no MRZ. */
    public static MrzRecord parse(String mrz) {
        List<String> rows = new MrzParser(mrz).rows;
        int width;
        if (rows.size() == 3) {
            width = 30;
        } else if (rows.size() == 2) {
            int length = Math.max(rows.get(0).length(), rows.get(1).length());
            width = Math.abs(length - 36) < Math.abs(length - 44) ? 36 : 44;
        } else {
            // The innovatrics parser throws its own MrzParseException for a zone it cannot read;
            // this stub throws IllegalArgumentException here and elsewhere.
            throw new IllegalArgumentException("An MRZ has 2 or 3 rows, not " + rows.size());
        }
        String[] r = new String[rows.size()];
        for (int i = 0; i < r.length; i++) {
            // Rows that are too long or too short are fitted to the width here, whereas the
            // innovatrics parser rejects a zone whose row lengths match none of its formats.
            r[i] = fit(rows.get(i), width);
        }
        MrzRecord record = new MrzRecord(width, r.length);
        record.code1 = r[0].charAt(0);
        record.code2 = r[0].charAt(1);
        record.code = documentCode(record.code1);
        record.issuingCountry = text(r[0].substring(2, 5));
        boolean valid;
        if (r.length == 3) {
            String number = r[0].substring(5, 14);
            char numberCheck = r[0].charAt(14);
            record.optional1 = r[0].substring(15, 30);
            if (numberCheck == '<' && record.optional1.indexOf('<') > 1) {
                // A number longer than nine: its rest and check digit lead the optional data.
                int end = record.optional1.indexOf('<');
                number += record.optional1.substring(0, end - 1);
                numberCheck = record.optional1.charAt(end - 1);
                record.optional1 = record.optional1.substring(end);
            }
            record.documentNumber = text(number).replace(" ", "");
            record.dateOfBirth = new MrzDate(r[1].substring(0, 6));
            record.sex = sex(r[1].charAt(7));
            record.expirationDate = new MrzDate(r[1].substring(8, 14));
            record.nationality = text(r[1].substring(15, 18));
            record.optional2 = r[1].substring(18, 29);
            valid = check(number, numberCheck) && check(r[1].substring(0, 6), r[1].charAt(6))
                    && check(r[1].substring(8, 14), r[1].charAt(14))
                    && check(r[0].substring(5, 30) + r[1].substring(0, 7) + r[1].substring(8, 15) + r[1].substring(18, 29), r[1].charAt(29));
            names(record, r[2]);
        } else {
            names(record, r[0].substring(5));
            String row = r[1];
            record.documentNumber = text(row.substring(0, 9)).replace(" ", "");
            record.nationality = text(row.substring(10, 13));
            record.dateOfBirth = new MrzDate(row.substring(13, 19));
            record.sex = sex(row.charAt(20));
            record.expirationDate = new MrzDate(row.substring(21, 27));
            valid = check(row.substring(0, 9), row.charAt(9)) && check(row.substring(13, 19), row.charAt(19))
                    && check(row.substring(21, 27), row.charAt(27));
            if (record.code == MrzDocumentCode.Visa) {
                record.optional1 = row.substring(28);
            } else if (width == 44) {
                record.optional1 = row.substring(28, 42);
                valid = valid && (row.charAt(42) == '<' && record.optional1.replace("<", "").isEmpty() || check(record.optional1, row.charAt(42)))
                        && check(row.substring(0, 10) + row.substring(13, 20) + row.substring(21, 43), row.charAt(43));
            } else {
                record.optional1 = row.substring(28, 35);
                valid = valid && check(row.substring(0, 10) + row.substring(13, 20) + row.substring(21, 35), row.charAt(35));
            }
        }
        // In this stub one flag covers every check digit. The innovatrics record also keeps
        // separate flags for the document number, the date of birth and the expiry date, and this
        // record has none of those.
        record.validComposite = valid;
        return record;
    }

    /** ICAO 9303 check digit: weights 7, 3, 1 over digits, letters (A = 10 ... Z = 35) and fillers (0). */
    static char checkDigit(String s) {
        int[] weights = {7, 3, 1};
        int sum = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int value = c >= '0' && c <= '9' ? c - '0' : c >= 'A' && c <= 'Z' ? c - 'A' + 10 : 0;
            sum += value * weights[i % 3];
        }
        return (char) ('0' + sum % 10);
    }

    private static boolean check(String field, char digit) {
        return checkDigit(field) == (digit == '<' ? '0' : digit);
    }

    /** Widens the row's longest run of fillers, or narrows it, until the row is width long. */
    private static String fit(String row, int width) {
        StringBuilder b = new StringBuilder(row);
        while (b.length() != width) {
            int bestStart = -1, bestLength = 0;
            for (int i = 0; i < b.length(); ) {
                int j = i;
                while (j < b.length() && b.charAt(j) == '<') j++;
                if (j - i > bestLength) {
                    bestStart = i;
                    bestLength = j - i;
                }
                i = j == i ? i + 1 : j;
            }
            if (b.length() < width) {
                b.insert(bestStart < 0 ? b.length() : bestStart, '<');
            } else if (bestLength > 1) {
                b.deleteCharAt(bestStart);
            } else {
                throw new IllegalArgumentException("MRZ row too long for width " + width + ": " + row);
            }
        }
        return b.toString();
    }

    private static void names(MrzRecord record, String field) {
        int split = field.indexOf("<<");
        record.surname = text(split < 0 ? field : field.substring(0, split));
        record.givenNames = split < 0 ? "" : text(field.substring(split + 2));
    }

    private static String text(String field) {
        return field.replace('<', ' ').trim().replaceAll(" +", " ");
    }

    private static MrzDocumentCode documentCode(char code1) {
        switch (code1) {
            case 'P': return MrzDocumentCode.Passport;
            case 'V': return MrzDocumentCode.Visa;
            case 'I': return MrzDocumentCode.TypeI;
            case 'A': return MrzDocumentCode.TypeA;
            case 'C': return MrzDocumentCode.TypeC;
            default: throw new IllegalArgumentException("Not an MRZ document code: " + code1);
        }
    }

    private static MrzSex sex(char c) {
        return c == 'M' ? MrzSex.Male : c == 'F' ? MrzSex.Female : MrzSex.Unspecified;
    }
}
