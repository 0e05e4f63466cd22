package com.zennetia.android.sdk.scanid.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zennetia.android.sdk.scanid.parse.front.VietnamIdFrontParser;
import com.zennetia.android.sdk.scanid.parser.ScanSession;
import com.zennetia.android.sdk.scanid.parser.id.IdTypeResolver;
import com.zennetia.android.sdk.scanid.response.OctusResult;

import org.junit.Test;

/** The rules the document parsers rest on: check characters, the MRZ country-code repair, licence dates and names. */
public class ParserRulesTest {

    @Test
    public void aadhaarNumbersCarryAVerhoeffCheckDigit() {
        assertTrue(AadhaarNumberValidator.validate("234123412346"));
        assertFalse(AadhaarNumberValidator.validate("234123412347"));
        assertFalse(AadhaarNumberValidator.validate("234123412364"));
    }

    @Test
    public void gstinsCarryABase36CheckCharacter() {
        assertTrue(new GstinValidator("27AAPFU0939F1ZV").valid);
        assertFalse(new GstinValidator("27AAPFU0939F1ZW").valid);
        assertTrue(new GstinValidator("23ABCDE1234F1Z8").valid);
        assertFalse(new GstinValidator("23ABCDE1234F1Y8").valid);
    }

    @Test
    public void mrzCountryCodesMisreadForIndiaAreRepairedOthersKept() {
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
    public void licenceBarcodeFirstNameComesFromItsFieldOrTheFullName() {
        assertEquals("RAVI", new ScanResultParser("DLDACRAVI\nDAAADEBAYO RAVI KUMAR").getFirstName());
        assertEquals("ADEBAYO", new ScanResultParser("DLDAAADEBAYO RAVI KUMAR").getFirstName());
        assertEquals("ADEBAYO RAVI KUMAR", new ScanResultParser("DLDAAMR ADEBAYO RAVI KUMAR").getFirstName());
        assertEquals("", new ScanResultParser("DLDAQNG12345678").getFirstName());
    }

    @Test
    public void vietnamIdFrontReadsAMaleHolderAnAccentedNameAndLabelsWithoutValues() {
        OctusResult result = new OctusResult();
        result.setName1("");
        result.setDateOfBirth("");
        new VietnamIdFrontParser(null, result, null).parseFrontText("NGUYỄN VĂN AN\nGiới tính: Nam\nQuê quán\nNúi Thành\nNơi thường trú", null, new TempDataPoint());
        assertEquals("Nam", result.getGender());
        assertEquals("NGUYỄN", result.getName1());
    }
}
