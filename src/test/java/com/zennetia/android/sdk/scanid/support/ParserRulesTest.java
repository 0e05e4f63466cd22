/*
 * Runs on the plain JVM without Robolectric. Each test gives a validator, a date or name reader,
 * or a document parser one short string, then checks the value or result fields it produces. The
 * parsers are built with null for their first and third arguments and fill the OctusResult passed
 * in. Some result fields are set to empty strings before parsing.
 */
package com.zennetia.android.sdk.scanid.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zennetia.android.sdk.scanid.parsers.licence.NswLicenceParser;
import com.zennetia.android.sdk.scanid.parsers.licence.UkLicenceParser;
import com.zennetia.android.sdk.scanid.parse.front.VietnamIdFrontParser;
import com.zennetia.android.sdk.scanid.parser.DrivingLicenceDecoder;
import com.zennetia.android.sdk.scanid.parser.ScanSession;
import com.zennetia.android.sdk.scanid.parser.id.IdTypeResolver;
import com.zennetia.android.sdk.scanid.response.OctusResult;

import org.junit.Test;

/** The rules the document parsers rest on: check characters, the MRZ country-code repair, licence dates and names. */
public class ParserRulesTest {

    @Test
    public void aadhaarNumbersCarryAVerhoeffCheckDigit() {
        // One valid number, the same number with its last digit changed, and the same number with
        // its last two digits swapped; a Verhoeff check digit catches both kinds of change.
        assertTrue(AadhaarNumberValidator.validate("234123412346"));
        assertFalse(AadhaarNumberValidator.validate("234123412347"));
        assertFalse(AadhaarNumberValidator.validate("234123412364"));
    }

    @Test
    public void gstinsCarryABase36CheckCharacter() {
        assertTrue(new GstinValidator("27AAPFU0939F1ZV").valid);
        assertFalse(new GstinValidator("27AAPFU0939F1ZW").valid);
        // The fourth case changes only the fourteenth character and keeps the same check
        // character, so the check must cover every position.
        assertTrue(new GstinValidator("23ABCDE1234F1Z8").valid);
        assertFalse(new GstinValidator("23ABCDE1234F1Y8").valid);
    }

    @Test
    public void aGstinWithSurroundingSpacesIsStillValid() {
        // The padded value must pass, which shows the spaces are trimmed before checking.
        assertTrue(new GstinValidator(" 27AAPFU0939F1ZV ").valid);
    }

    @Test
    public void mrzCountryCodesMisreadForIndiaAreRepairedOthersKept() {
        // A first letter misread as 1 or J before ND becomes IND. IDN and IRN, which differ from
        // IND by one letter elsewhere, are kept as read.
        assertEquals("IND", IdTypeResolver.countryName("1ND"));
        assertEquals("IND", IdTypeResolver.countryName("JND"));
        assertEquals("IDN", IdTypeResolver.countryName("IDN"));
        assertEquals("IRN", IdTypeResolver.countryName("IRN"));
        assertEquals("GBR", IdTypeResolver.countryName("GBR"));
    }

    @Test
    public void licenceBarcodeDatesReadDayFirst() {
        assertEquals("15/08/1990", ScanSession.formatDate(ScanResultParser.parseDate("15081990")));
        assertEquals("01/12/2030", ScanSession.formatDate(ScanResultParser.parseDate("01122030")));
    }

    @Test
    public void licenceBarcodeDatesInYearMonthDayOrderAreReadSo() {
        assertEquals("15/08/1990", ScanSession.formatDate(ScanResultParser.parseDate("19900815")));
    }

    @Test
    public void licenceBarcodeFirstNameComesFromItsFieldOrTheFullName() {
        // A DAC field wins over the full name in DAA. Without DAC, the first word of DAA is used,
        // except that a name starting MR yields the rest whole. With no name field at all, the
        // result is empty.
        assertEquals("RAVI", new ScanResultParser("DLDACRAVI\nDAAADEBAYO RAVI KUMAR").getFirstName());
        assertEquals("ADEBAYO", new ScanResultParser("DLDAAADEBAYO RAVI KUMAR").getFirstName());
        assertEquals("ADEBAYO RAVI KUMAR", new ScanResultParser("DLDAAMR ADEBAYO RAVI KUMAR").getFirstName());
        assertEquals("", new ScanResultParser("DLDAQNG12345678").getFirstName());
    }

    @Test
    public void ukLicenceKeepsEveryGivenNameAndSurname() {
        OctusResult result = new OctusResult();
        result.setDocumentNumber1("");
        new UkLicenceParser(null, result, null).parseText("1. SMITH JONES\n2. JOHN PAUL\n3. 01.02.1990 UNITED KINGDOM", null, new TempDataPoint());
        assertEquals("JOHN PAUL", result.getName1());
        assertEquals("SMITH JONES", result.getName2());
    }

    @Test
    public void nswLicenceNameLineGivesFirstAndLastNameAndIsNoAddress() {
        OctusResult result = new OctusResult();
        TempDataPoint fields = new TempDataPoint();
        fields.documentNumber1 = "";
        new NswLicenceParser(null, result, null).parseText("JOHN SMITH\n12 GEORGE STREET\nSYDNEY NSW 2000\nDate of Birth 15 AUG 1990\nExpiry 14 AUG 2030",
                null, fields);
        assertEquals("JOHN", result.getName1());
        assertEquals("SMITH", result.getName2());
        // The name line is not taken as the first address line; the two lines after it are.
        assertEquals("12 GEORGE STREET", result.getAddress1());
        assertEquals("SYDNEY NSW 2000", result.getAddress2());
    }

    @Test
    public void licenceQrIssueDateIsTheBareDateField() {
        OctusResult result = new OctusResult();
        result.setDocumentNumber1("");
        new DrivingLicenceDecoder(null, result, null).decodePdf417Data(
                "Name:RAVI KUMAR,DOB:15-08-1990,COV1:LMV,COV2:MCWG,Validity:14-08-2030,15-08-2011,Blood:O+ve");
        assertEquals("15-08-2011", result.getIssueDate());
    }

    @Test
    public void vietnamIdFrontReadsAMaleHolderAnAccentedNameAndLabelsWithoutValues() {
        OctusResult result = new OctusResult();
        result.setName1("");
        result.setDateOfBirth("");
        // Giới tính is read with its value on the same line. Quê quán and Nơi thường trú have no
        // value after them, and Name1 keeps only the first word of the accented name line.
        new VietnamIdFrontParser(null, result, null).parseFrontText("ĐẶNG VĂN AN\nGiới tính: Nam\nQuê quán\nNúi Thành\nNơi thường trú", null, new TempDataPoint());
        assertEquals("Nam", result.getGender());
        assertEquals("ĐẶNG", result.getName1());
    }
}
