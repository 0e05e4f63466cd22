/*
 * Stand-in for com.innovatrics.mrz's MrzRecord, which cannot be had: the fields MrzParser reads
 * from a machine-readable zone (ICAO 9303 TD1, TD2, TD3 and the two visa sizes), whether its
 * check digits hold, and toMrz, which writes the zone again from the fields.
 */
package com.innovatrics.mrz;

import com.innovatrics.mrz.types.MrzDate;
import com.innovatrics.mrz.types.MrzDocumentCode;
import com.innovatrics.mrz.types.MrzSex;

/**
 * One concrete class serves every size here, whereas the library's MrzRecord is abstract, with one
 * subclass per format.
 */
public class MrzRecord {
    public MrzDocumentCode code;
    public char code1;
    public char code2;
    public String issuingCountry;
    public String documentNumber;
    public String surname;
    public String givenNames;
    public String nationality;
    public MrzDate dateOfBirth;
    public MrzSex sex;
    public MrzDate expirationDate;
    /** True when every check digit of the zone holds (for a visa, which has no composite digit, the others). */
    public boolean validComposite;

    /** Row width (30, 36 or 44) and row count (2 or 3) of the zone read. */
    final int width;
    final int rows;
    /** The optional data fields as written, '<' kept: TD1's two; the other sizes' one (for TD3 the personal number). */
    String optional1 = "";
    String optional2 = "";

    MrzRecord(int width, int rows) {
        this.width = width;
        this.rows = rows;
    }

    /** The zone written from the fields, its rows joined by "\n", with the check digits worked out again. */
    public String toMrz() {
        String head = "" + code1 + code2 + pad(issuingCountry, 3);
        String name = pad(surname.trim().replace(' ', '<') + "<<" + givenNames.trim().replace(' ', '<'), width);
        String dob = dateOfBirth.toMrz();
        String expiry = expirationDate.toMrz();
        if (rows == 3) {
            String number = documentNumber.length() <= 9 ? pad(documentNumber, 9) + MrzParser.checkDigit(pad(documentNumber, 9))
                    : documentNumber.substring(0, 9) + "<" + documentNumber.substring(9) + MrzParser.checkDigit(documentNumber);
            String row0 = pad(head + number + optional1, 30);
            String row1 = dob + MrzParser.checkDigit(dob) + sex.mrz + expiry + MrzParser.checkDigit(expiry) + pad(nationality, 3) + pad(optional2, 11);
            row1 += MrzParser.checkDigit(row0.substring(5) + row1.substring(0, 7) + row1.substring(8, 15) + row1.substring(18, 29));
            return row0 + "\n" + row1 + "\n" + name.substring(0, 30);
        }
        String row0 = (head + name).substring(0, width);
        String number = pad(documentNumber, 9);
        String row1 = number + MrzParser.checkDigit(number) + pad(nationality, 3) + dob + MrzParser.checkDigit(dob) + sex.mrz
                + expiry + MrzParser.checkDigit(expiry);
        if (code == MrzDocumentCode.Visa) {
            row1 = pad(row1 + optional1, width);
        } else if (width == 44) {
            String personal = pad(optional1, 14);
            row1 += personal + (personal.replace("<", "").isEmpty() ? '<' : MrzParser.checkDigit(personal));
            row1 += MrzParser.checkDigit(row1.substring(0, 10) + row1.substring(13, 20) + row1.substring(21, 43));
        } else {
            row1 += pad(optional1, 7);
            row1 += MrzParser.checkDigit(row1.substring(0, 10) + row1.substring(13, 20) + row1.substring(21, 35));
        }
        return row0 + "\n" + row1;
    }

    private static String pad(String s, int length) {
        StringBuilder b = new StringBuilder(s.replace(' ', '<'));
        while (b.length() < length) {
            b.append('<');
        }
        return b.substring(0, length);
    }

    @Override
    public String toString() {
        return "MrzRecord{code=" + code + ", code1=" + code1 + ", code2=" + code2 + ", issuingCountry=" + issuingCountry
                + ", documentNumber=" + documentNumber + ", surname=" + surname + ", givenNames=" + givenNames
                + ", nationality=" + nationality + ", dateOfBirth=" + dateOfBirth + ", sex=" + sex
                + ", expirationDate=" + expirationDate + ", validComposite=" + validComposite + "}";
    }
}
