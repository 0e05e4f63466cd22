/*
 * Drives the detector through whole scans and through single parsers, under Robolectric with
 * native graphics and with shadows replacing YuvImage and the RenderScript allocation and 3x3
 * convolution. Most tests build a ScanRig from a list of ScanOption pages, a Document, a sub-type,
 * a Country and a side. They then call scan with a frame count and rendered pages or barcodes, and
 * check the OctusResult it returns, or rig.detector.result when scan returns null. Parser tests
 * build one parser on the rig's detector, screen and result and call it directly, some inside
 * rig.onCamera. The Handed callback counts hand-ons, which is how the rules that need a reading
 * confirmed across frames are checked.
 */
package com.zennetia.android.sdk.scanid.detection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.google.zxing.BarcodeFormat;
import com.zennetia.android.sdk.scanid.callback.ScanStepCallback;
import com.zennetia.android.sdk.scanid.ocr.driving.DrivingLicenceParser;
import com.zennetia.android.sdk.scanid.ocr.driving.LicenceTextParser;
import com.zennetia.android.sdk.scanid.ocr.parse.KarnatakaLicenceParser;
import com.zennetia.android.sdk.scanid.parse.front.AadhaarFrontParser;
import com.zennetia.android.sdk.scanid.parse.front.AddressParser;
import com.zennetia.android.sdk.scanid.parse.front.NationalIdParser;
import com.zennetia.android.sdk.scanid.parse.front.VoterCardParser;
import com.zennetia.android.sdk.scanid.parse.front.VoterIdOcrParser;
import com.zennetia.android.sdk.scanid.parse.pan.PanCardParser;
import com.zennetia.android.sdk.scanid.parser.AadhaarQrDecoder;
import com.zennetia.android.sdk.scanid.parser.Pdf417Parser;
import com.zennetia.android.sdk.scanid.parser.document.BankDetailsParser;
import com.zennetia.android.sdk.scanid.parser.document.FormSixteenParser;
import com.zennetia.android.sdk.scanid.parsers.licence.karnataka.KarnatakaLicenceBackParser;
import com.zennetia.android.sdk.scanid.parsers.licence.union.UnionLicenceFrontParser;
import com.zennetia.android.sdk.scanid.response.OctusResult;
import com.zennetia.android.sdk.scanid.settings.OctusConfig;
import com.zennetia.android.sdk.scanid.support.ScanOption;
import com.zennetia.android.sdk.scanid.support.TempDataPoint;
import com.zennetia.android.sdk.scanid.util.Country;
import com.zennetia.android.sdk.scanid.util.Document;
import com.zennetia.android.sdk.scanid.util.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

/**
 * Each document family through the scanner's detector, built as IDScannerActivity builds it with
 * the pages that activity lists for the document, and fed camera frames of the document; some
 * parsers' rules are shown with the text a frame reads, handed to the parser on the camera thread.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowYuvImage.class, ShadowRenderScriptData.ShadowAllocation.class, ShadowRenderScriptData.ShadowConvolve3x3.class})
public class IdDocumentDetectorTest {

    // secureQr signs its payload with the pk8 resource key, so the "YES" shows the detector checks
    // that signature. The masked number ends in 2346, the first four digits of the payload's
    // second field. The address joins the "12" and "MG Road" fields with a comma. The JPEG 2000
    // photo comes out as a face file on disk.
    @Test
    public void aadhaarSecureQrIsReadAndItsSignatureChecked() throws Exception {
        ScanRig rig = new ScanRig(List.of(new ScanOption(1, false, false, true)), Document.ADR, Utility.SubType.QR_CODE, Country.IN, Utility.Side.FRONT);
        OctusResult result = rig.scan(6, ScanRig.code(BarcodeFormat.QR_CODE, secureQr(), 1000, 1000));
        assertEquals("XXXX XXXX 2346", result.getDocumentNumber1());
        assertEquals("Asha Verma", result.getName1());
        assertEquals("F", result.getGender());
        assertEquals("15-08-1990", result.getDateOfBirth());
        assertEquals("12, MG Road", result.getAddress1());
        assertEquals("452001", result.getPostCode());
        assertEquals("YES", result.getSignatureValidation());
        assertTrue(new File(result.getFace()).isFile());
    }

    @Test
    public void aadhaarXmlQr() throws Exception {
        ScanRig rig = new ScanRig(List.of(new ScanOption(1, false, false, true)), Document.ADR, Utility.SubType.QR_CODE, Country.IN, Utility.Side.FRONT);
        // Unlike the secure QR, the plain XML form gives the full uid, shown in groups of four,
        // and its dob is kept with slashes as written. The uid passes the detector's number check,
        // hence "Success".
        OctusResult result = rig.scan(6, ScanRig.code(BarcodeFormat.QR_CODE, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><PrintLetterBarcodeData"
                + " uid=\"234123412346\" name=\"Asha Verma\" gender=\"F\" yob=\"1990\" co=\"D/O Ramesh Verma\" house=\"12\""
                + " street=\"MG Road\" vtc=\"Indore\" po=\"Indore GPO\" dist=\"Indore\" state=\"Madhya Pradesh\" pc=\"452001\""
                + " dob=\"15/08/1990\"/>", 600, 600));
        assertEquals("2341 2341 2346", result.getDocumentNumber1());
        assertEquals("Asha Verma", result.getName1());
        assertEquals("15/08/1990", result.getDateOfBirth());
        assertEquals("Success", result.getAadhaarNumberValidation());
    }

    // There is no assertion: the test passes if setup, pause and resume run without an exception.
    // The intent carries the three extras the screen reads: SETTINGS, CLASS_REFERENCE and
    // CALLBACK.
    @Test
    public void theScanScreenLeftAndResumedBeforeItsCameraIsSetUpBuildsNone() {
        // The licence check (refused here, as no key is signed) comes before the camera, like the instructions.
        OctusConfig settings = new OctusConfig.Builder().setLicenseKey("unsigned").setScanMode(Utility.ScanMode.MANUAL)
                .setLanguage(Utility.Language.EN).setDocumentCountry(Country.IN).setDocumentType(Document.PAN).build();
        Intent intent = new Intent().putExtra("SETTINGS", settings).putExtra("CLASS_REFERENCE", getClass().getName())
                .putExtra("CALLBACK", new ResultReceiver(new Handler(Looper.getMainLooper())));
        Robolectric.buildActivity(ScanRig.Screen.class, intent).setup().pause().resume();
    }

    @Test
    public void aadhaarFrontAndBackByOcr() throws Exception {
        ScanRig rig = new ScanRig(List.of(new ScanOption(2, false, true, true), new ScanOption(2, false, true, false)),
                Document.ADR, Utility.SubType.OCR, Country.IN, Utility.Side.FRONT_BACK);
        // Both pages are given across up to 40 frames. The front yields the number, name, date and
        // gender as printed, and the back yields the address.
        OctusResult result = rig.scan(40,
                ScanRig.page(856, 540, "Government of India", "Asha Verma", "DOB: 15/08/1990", "FEMALE", "2341 2341 2346"),
                ScanRig.page(856, 540, "Unique Identification Authority of India", "Address: D/O Ramesh Verma, 12 MG Road,",
                        "Indore, Madhya Pradesh 452001"));
        assertEquals("2341 2341 2346", result.getDocumentNumber1());
        assertEquals("Asha Verma", result.getName1());
        assertEquals("15/08/1990", result.getDateOfBirth());
        assertEquals("FEMALE", result.getGender());
        // Only the end of the address is fixed, so the test holds whether or not the care-of text
        // ahead of it is kept.
        assertTrue(result.getAddress1(), result.getAddress1().endsWith("Indore, Madhya Pradesh 452001"));
    }

    @Test
    public void aBlankSideReadsNothingAndItsTimeoutMovesTheScanToTheNextSide() throws Exception {
        ScanRig rig = new ScanRig(List.of(new ScanOption(2, false, true, true), new ScanOption(2, false, true, false)),
                Document.ADR, Utility.SubType.OCR, Country.IN, Utility.Side.FRONT_BACK);
        // Two frames of an empty page complete nothing, so scan returns null. The result's number
        // and name are then empty strings, not null.
        assertNull(rig.scan(2, ScanRig.page(856, 540)));
        assertEquals("", rig.detector.result.getDocumentNumber1());
        assertEquals("", rig.detector.result.getName1());
        // The activity's side timer fires (any data points allowed): it moves the detector on between frames.
        Thread timer = new Thread(rig.detector::advancePage);
        // join makes the page change finish before the next scan starts, so the back page is read
        // as the second side.
        timer.start();
        timer.join();
        OctusResult result = rig.scan(6, ScanRig.page(856, 540, "Unique Identification Authority of India",
                "Address: D/O Ramesh Verma, 12 MG Road,", "Indore, Madhya Pradesh 452001"));
        // The number stays empty because the skipped front never gave one, yet the back still
        // reaches "Success" on its own.
        assertEquals("", result.getDocumentNumber1());
        assertEquals("Success", result.getBackIdScanStatus());
    }

    @Test
    public void panCard() throws Exception {
        ScanRig rig = new ScanRig(List.of(new ScanOption(1, true, true, false)), Document.PAN, Utility.SubType.OCR, Country.IN, Utility.Side.FRONT);
        // The number line has the shape five letters, four digits, one letter. Name2 is the line
        // after the "Father's Name" label.
        OctusResult result = rig.scan(30, ScanRig.page(856, 540, "INCOME TAX DEPARTMENT", "Permanent Account Number Card",
                "ABCPK1234F", "Name", "RAVI KUMAR", "Father's Name", "SURESH KUMAR", "Date of Birth", "15/08/1990"));
        assertEquals("ABCPK1234F", result.getDocumentNumber1());
        assertEquals("RAVI KUMAR", result.getName1());
        assertEquals("SURESH KUMAR", result.getName2());
        assertEquals("15/08/1990", result.getDateOfBirth());
    }

    @Test
    public void panCardNeverConfirmsAnEmptyNumberAndPassesOverAFrameWithoutImage() throws Exception {
        ScanRig rig = new ScanRig(List.of(new ScanOption(1, true, true, false)), Document.PAN, Utility.SubType.OCR, Country.IN, Utility.Side.FRONT);
        // "ABCDEF123G" has six letters and three digits, so no frame in 16 confirms a number and
        // scan returns null.
        assertNull(rig.scan(16, ScanRig.page(856, 540, "INCOME TAX DEPARTMENT", "Permanent Account Number Card",
                "ABCDEF123G", "Name", "RAVI KUMAR", "Father's Name", "SURESH KUMAR", "Date of Birth", "15/08/1990")));
        // A well-shaped number with a null bitmap must be passed over without throwing; the test
        // has no other check.
        rig.onCamera(() -> new PanCardParser(rig.detector, rig.screen, rig.detector.result, rig.detector).parsePanText("ABCPK1234F", null, new TempDataPoint()));
    }

    @Test
    public void passportMrzAndIndianBack() throws Exception {
        ScanRig rig = new ScanRig(List.of(new ScanOption(2, true, false, true), new ScanOption(2, false, true, false)),
                Document.PPT, Utility.SubType.MRZ, Country.IN, Utility.Side.FRONT_BACK);
        // The two mono: lines are the MRZ. From J8369854<4IND8507158M3501140, 850715 becomes
        // 15-07-1985 and 350114 becomes 14-01-2035, and the given names have their < filler turned
        // to spaces.
        OctusResult result = rig.scan(40,
                ScanRig.page(1000, 700, "REPUBLIC OF INDIA", "Passport No. J8369854", "Surname SHARMA", "Given Names RAVI KUMAR", "", "", "",
                        "mono:P<INDSHARMA<<RAVI<KUMAR<<<<<<<<<<<<<<<<<<<<<", "mono:J8369854<4IND8507158M3501140<<<<<<<<<<<<<<00"),
                ScanRig.page(1000, 700, "Name of Father", "SURESH SHARMA", "Name of Mother", "GEETA SHARMA", "Name of Spouse", "ANITA SHARMA",
                        "Address", "12 MG ROAD", "INDORE", "MADHYA PRADESH 452001"));
        assertEquals("J8369854", result.getDocumentNumber1());
        assertEquals("RAVI KUMAR", result.getName1());
        assertEquals("15-07-1985", result.getDateOfBirth());
        assertEquals("14-01-2035", result.getExpiryDate());
        assertEquals("SURESH SHARMA", result.getParent1());
        // The back's address lines after the "Address" label are joined with single spaces, and
        // parent1 takes the line after "Name of Father".
        assertEquals("12 MG ROAD INDORE MADHYA PRADESH 452001", result.getAddress1());
    }

    @Test
    public void indianVoterIdFrontAndBack() throws Exception {
        ScanRig rig = new ScanRig(List.of(new ScanOption(2, false, true, true), new ScanOption(2, false, true, false)),
                Document.VID, Utility.SubType.OCR, Country.IN, Utility.Side.FRONT_BACK);
        // Both pages are portrait (540 wide, 856 high). The number has the shape three letters,
        // seven digits, and the name follows the "Elector's Name :" label.
        OctusResult result = rig.scan(40,
                ScanRig.page(540, 856, "ELECTION COMMISSION OF INDIA", "IDENTITY CARD", "ABC1234567", "Elector's Name : RAVI KUMAR",
                        "Father's Name : SURESH KUMAR", "Sex : Male", "Date of Birth : 15/08/1990"),
                ScanRig.page(540, 856, "Sex : Male", "Date of Birth : 15/08/1990", "Address : S/O Suresh Kumar,", "12 MG Road, Indore,",
                        "Madhya Pradesh 452001"));
        assertEquals("ABC1234567", result.getDocumentNumber1());
        assertEquals("RAVI KUMAR", result.getName1());
        assertEquals("15/08/1990", result.getDateOfBirth());
        assertTrue(result.getAddress1(), result.getAddress1().endsWith("452001"));
    }

    @Test
    public void indianVoterIdAgeCardGivesTheBirthYearWhateverTheReferenceDateSeparators() throws Exception {
        ScanRig rig = new ScanRig(List.of(new ScanOption(2, false, true, false)), Document.VID, Utility.SubType.OCR, Country.IN, Utility.Side.FRONT);
        VoterIdOcrParser parser = new VoterIdOcrParser(rig.detector, rig.detector.result, rig.detector);
        String card = "ABC1234567\nElector's Name : RAVI KUMAR\nFather's Name : SURESH KUMAR\nSex : Male\n";
        // An age card gives a year, not a date: reference year 2000 minus 35 gives 1965.
        rig.onCamera(() -> parser.parseFrontSide(card + "Age as on 1-1-2000\n35\nYears", null, new TempDataPoint()));
        assertEquals("1965", rig.detector.result.getDateOfBirth());
        // With commas as separators, and "Age 36 Years" on one line, 2000 minus 36 gives 1964.
        rig.onCamera(() -> parser.parseFrontSide(card + "Age as on 1,1,2000\nAge 36 Years", null, new TempDataPoint()));
        assertEquals("1964", rig.detector.result.getDateOfBirth());
    }

    @Test
    public void indianDrivingLicenceQr() throws Exception {
        ScanRig rig = new ScanRig(List.of(new ScanOption(1, false, false, true)), Document.DRV, Utility.SubType.QR_CODE, Country.IN, Utility.Side.FRONT);
        OctusResult result = rig.scan(6, ScanRig.code(BarcodeFormat.QR_CODE,
                "DLNO:MP19 20110012345,Name:RAVI KUMAR,DOB:15-08-1990,COV1:LMV,COV2:MCWG,Validity:14-08-2030,Issued:15-08-2011", 600, 600));
        assertEquals("MP19 20110012345", result.getDocumentNumber1());
        assertEquals("RAVI KUMAR", result.getName1());
        assertEquals("LMV, MCWG", result.getLicenceType());
        assertEquals("14-08-2030", result.getExpiryDate());
    }

    @Test
    public void nigerianVoterIdAndLicenceBacksByPdf417() throws Exception {
        ScanRig voter = new ScanRig(List.of(new ScanOption(2, false, false, true)), Document.VID, Utility.SubType.PDF417, Country.NG, Utility.Side.BACK);
        // The stacked image holds a PDF417 and a Code 128. The number comes from the Code 128, and
        // the name and address from the first and last PDF417 lines.
        OctusResult result = voter.scan(6, ScanRig.stack(
                ScanRig.code(BarcodeFormat.PDF_417, "ADEBAYO RAVI\n15-08-1990\nMALE\nLAGOS\n12 MARINA ROAD LAGOS", 900, 300),
                ScanRig.code(BarcodeFormat.CODE_128, "90F5B1234567890123", 700, 160)));
        assertEquals("90F5B1234567890123", result.getDocumentNumber1());
        assertEquals("ADEBAYO RAVI", result.getName1());
        assertEquals("12 MARINA ROAD LAGOS", result.getAddress1());
        assertEquals("VID", result.getDocumentType());

        ScanRig licence = new ScanRig(List.of(new ScanOption(2, false, false, true)), Document.DRV, Utility.SubType.PDF417, Country.NG, Utility.Side.BACK);
        // Each line after the DL prefix starts with a three-letter element code. DCS gives name2
        // and DAC gives name1, and the eight-digit dates in DBB and DBA are reformatted, so
        // 15081990 becomes 15/08/1990.
        result = licence.scan(6, ScanRig.code(BarcodeFormat.PDF_417, "DLDAQABC12345AA01\nDCSADEBAYO\nDACRAVI\nDBC1\nDBB15081990"
                + "\nDBA14082030\nDAG12 MARINA ROAD\nDAILAGOS", 900, 300));
        assertEquals("ABC12345AA01", result.getDocumentNumber1());
        assertEquals("RAVI", result.getName1());
        assertEquals("ADEBAYO", result.getName2());
        assertEquals("15/08/1990", result.getDateOfBirth());
        assertEquals("14/08/2030", result.getExpiryDate());
        // No element in the payload gives an issue date, so it stays an empty string.
        assertEquals("", result.getIssueDate());
    }

    @Test
    public void gstCertificateForm16AndCheque() throws Exception {
        ScanRig gst = new ScanRig(List.of(new ScanOption(1, true, false, false)), Document.GST, Utility.SubType.OCR, Country.IN, Utility.Side.FRONT);
        OctusResult result = gst.scan(4, ScanRig.page(800, 400, "Government of India", "Form GST REG-06", "Registration Certificate",
                "Registration Number: 27AAPFU0939F1ZV"));
        // The registration number is read from the text after its label and stored as the GSTN.
        assertEquals("27AAPFU0939F1ZV", result.getGSTN());

        ScanRig form16 = new ScanRig(List.of(new ScanOption(1, true, false, false)), Document.FRM16, Utility.SubType.OCR, Country.IN, Utility.Side.FRONT);
        result = form16.scan(4, ScanRig.page(760, 900, "FORM NO. 16", "Name and address of the Employer", "ACME SOFTWARE LTD PUNE acme.com",
                "Name and address of the Employee", "RAVI KUMAR MG ROAD PUNE 411001", "PAN of the Employee", "ABCPK1234F",
                "Assessment Year", "2023-24", "Amount paid/credited", "850000.00"));
        // Form 16 fields reuse result slots. The employer line goes to name1, the employee line to
        // name2 and the PAN to the first document number.
        assertEquals("ACME SOFTWARE LTD PUNE acme.com", result.getName1());
        assertEquals("RAVI KUMAR MG ROAD PUNE 411001", result.getName2());
        assertEquals("ABCPK1234F", result.getDocumentNumber1());
        // dateOfBirth holds the assessment year and expiryDate holds the amount paid, as read.
        assertEquals("2023-24", result.getDateOfBirth());
        assertEquals("850000.00", result.getExpiryDate());

        ScanRig cheque = new ScanRig(List.of(new ScanOption(1, true, false, false)), Document.CQL, Utility.SubType.OCR, Country.IN, Utility.Side.FRONT);
        result = cheque.scan(6, ScanRig.page(1100, 480, "STATE BANK OF INDIA", "IFSC: SBIN0001234", "PAY", "A/c No. 30274615892"));
        // The account number comes from the "A/c No." line and the IFS code from the "IFSC:" line.
        assertEquals("30274615892", result.getBankAccountNumber());
        assertEquals("SBIN0001234", result.getBankIfsCode());
    }

    @Test
    public void drivingLicencesByOcr() throws Exception {
        ScanRig gb = new ScanRig(List.of(new ScanOption(1, false, true, true)), Document.DRV, Utility.SubType.OCR, Country.GB, Utility.Side.FRONT);
        // The lines are numbered fields: 1 is the surname (name2), 2 the given name (name1), 3
        // starts with the birth date and 5 is the licence number.
        OctusResult result = gb.scan(20, ScanRig.page(856, 540, "DRIVING LICENCE", "1. SMITH", "2. JOHN", "3. 01.02.1990 UNITED KINGDOM",
                "4b. 01.02.2030", "5. SMITH901020AB9CD"));
        assertEquals("SMITH901020AB9CD", result.getDocumentNumber1());
        assertEquals("JOHN", result.getName1());
        assertEquals("SMITH", result.getName2());
        assertEquals("01.02.1990", result.getDateOfBirth());

        ScanRig nsw = new ScanRig(List.of(new ScanOption(2, false, true, false)), Document.DRV, Utility.SubType.OCR, Country.AU, Utility.Side.FRONT);
        result = nsw.scan(4, ScanRig.page(856, 540, "NEW SOUTH WALES", "Driver Licence", "JOHN SMITH", "12 GEORGE STREET", "SYDNEY NSW 2000",
                "Licence No. 2 123 456 789", "Date of Birth 15 AUG 1990", "Expiry 14 AUG 2030"));
        // The number keeps its spaces. Name2 is the last word of the name line, and both dates
        // keep their month-name form.
        assertEquals("2 123 456 789", result.getDocumentNumber1());
        assertEquals("SMITH", result.getName2());
        assertEquals("15 AUG 1990", result.getDateOfBirth());
        assertEquals("14 AUG 2030", result.getExpiryDate());

        ScanRig union = new ScanRig(List.of(new ScanOption(2, false, true, false), new ScanOption(2, false, true, false)),
                Document.DRV, Utility.SubType.OCR, Country.IN, Utility.Side.FRONT_BACK);
        result = union.scan(12,
                ScanRig.page(856, 540, "UNION OF INDIA", "DRIVING LICENCE", "MP19 20110012345", "RAVI KUMAR", "Son of", "SURESH KUMAR",
                        "Date of Birth 15-08-1990", "Issued 15-08-2011", "Valid Till 14-08-2030"),
                ScanRig.page(856, 540, "Class of Vehicle LMV MCWG", "Address 12 MG Road, Indore,", "Madhya Pradesh 452001"));
        // The front gives number, name and dates, and the back adds the vehicle classes and
        // address.
        assertEquals("MP19 20110012345", result.getDocumentNumber1());
        assertEquals("RAVI KUMAR", result.getName1());
        assertEquals("15-08-1990", result.getDateOfBirth());
        assertEquals("14-08-2030", result.getExpiryDate());
        assertTrue(result.getLicenceType(), result.getLicenceType().contains("LMV"));
        assertTrue(result.getAddress1(), result.getAddress1().endsWith("452001"));
    }

    @Test
    public void nationalIdCards() throws Exception {
        ScanRig mrz = new ScanRig(List.of(new ScanOption(2, false, true, true), new ScanOption(2, true, false, true)),
                Document.NID, Utility.SubType.MRZ, Country.PL, Utility.Side.FRONT_BACK);
        // Front page first, then the back, whose three lines form a TD1 MRZ of 30 characters each.
        OctusResult result = mrz.scan(40, ScanRig.page(856, 540, "IDENTITY CARD", "ERIKSSON ANNA MARIA", "Date of birth 12-08-1974"),
                ScanRig.page(856, 540, "Address: UL. ZLOTA 44", "00-120 WARSZAWA", "", "", "", "", "", "mono:I<POLD231458907<<<<<<<<<<<<<<<",
                        "mono:7408122F1204159POL<<<<<<<<<<<6", "mono:ERIKSSON<<ANNA<MARIA<<<<<<<<<<"));
        assertEquals("Success", result.getFrontIdScanStatus());
        // From I<POLD231458907 the number is D23145890: the nine characters after the country
        // code, with check digit 7 dropped.
        assertEquals("D23145890", result.getDocumentNumber1());
        assertEquals("ANNA MARIA", result.getName1());
        assertEquals("12-08-1974", result.getDateOfBirth());
        // 740812 gives 12-08-1974 and 120415 gives 15-04-2012; "yes" is lower case as the detector
        // sets it.
        assertEquals("15-04-2012", result.getExpiryDate());
        assertEquals("yes", result.getMrzChecksumValidityStatus());

        ScanRig egypt = new ScanRig(List.of(new ScanOption(2, false, true, true)), Document.NID, Utility.SubType.OCR, Country.EG, Utility.Side.FRONT);
        // This Egypt front yields only the number, which the card text gives on its own line.
        assertEquals("AB1234567", egypt.scan(20, ScanRig.page(856, 540, "ARAB REPUBLIC OF EGYPT", "AB1234567")).getDocumentNumber1());

        // This ScanOption takes a fifth, byte argument, here 0.
        ScanRig singapore = new ScanRig(List.of(new ScanOption(1, true, false, false, (byte) 0)), Document.NID, Utility.SubType.OCR, Country.SG, Utility.Side.FRONT);
        result = singapore.scan(4, ScanRig.page(856, 540, "TAN, WEI MING", "9123 4567 8901 2345 678", "DATE OF BIRTH 15-08-1990", "MALE",
                "ADDRESS", "12 ORCHARD ROAD SINGAPORE"));
        assertEquals("9123 4567 8901 2345 678", result.getDocumentNumber1());
        assertEquals("TAN, WEI MING", result.getName1());
        assertEquals("12 ORCHARD ROAD SINGAPORE", result.getAddress1());

        ScanRig vietnam = new ScanRig(List.of(new ScanOption(1, true, true, false)), Document.NID, Utility.SubType.OCR, Country.VN, Utility.Side.FRONT);
        result = vietnam.scan(20, ScanRig.page(856, 540, "CAN CUOC CONG DAN", "So: 001090012345", "Ho va ten:", "NGUYEN VAN AN",
                "Ngay sinh: 15/08/1990", "Gioi tinh: Nu", "Que quan: Ha Noi", "Noi thuong tru: 12 Hang Bac, Ha Noi", "Co gia tri den: 15/08/2035"));
        assertEquals("001090012345", result.getDocumentNumber1());
        // Only the first word of the name line below "Ho va ten:" lands in name1.
        assertEquals("NGUYEN", result.getName1());
        assertEquals("15/08/1990", result.getDateOfBirth());
        assertEquals("15/08/2035", result.getExpiryDate());
    }

    @Test
    public void nationalIdFrontTakesNoDigitRunForTheBirthDate() throws Exception {
        ScanRig rig = new ScanRig(List.of(new ScanOption(2, false, true, true)), Document.NID, Utility.SubType.MRZ, Country.PL, Utility.Side.FRONT);
        TempDataPoint state = new TempDataPoint();
        // Presetting the field to "" lets the assert show the parser left it unchanged.
        state.dateOfBirth = "";
        Bitmap card = Bitmap.createBitmap(856, 540, Bitmap.Config.ARGB_8888);
        // The PESEL digit run opens with six digits shaped like a date, yet the parser must not
        // take them as the birth date.
        rig.onCamera(() -> new NationalIdParser(rig.detector, rig.detector.result, rig.detector).parseNationalId("IDENTITY CARD\nPESEL 74081212345", card, state));
        assertEquals("", state.dateOfBirth);
    }

    @Test
    public void singaporeVoterCardConfirmsEveryFieldAgainAndTakesABetterAddressReading() throws Exception {
        ScanRig rig = new ScanRig(List.of(new ScanOption(1, true, false, false, (byte) 0)), Document.NID, Utility.SubType.OCR, Country.SG, Utility.Side.FRONT);
        VoterCardParser parser = new VoterCardParser(rig.detector, rig.detector.result, rig.detector);
        TempDataPoint state = new TempDataPoint();
        Bitmap card = Bitmap.createBitmap(856, 540, Bitmap.Config.ARGB_8888);
        String fields = "TAN, WEI MING\n9123 4567 8901 2345 678\nDATE OF BIRTH 15-08-1990\nMALE\nADDRESS\n";
        rig.onCamera(() -> {
            // The first call has a misread address and the second only the name line, so no field
            // is read the same twice and the status stays empty.
            parser.parseVoterCard(fields + "12 0RCHXRD RQAD SlNGAP0RE", card, state);
            parser.parseVoterCard("TAN, WEI MING", card, state);
        });
        assertEquals("", rig.detector.result.getFrontIdScanStatus());
        rig.onCamera(() -> {
            // Two identical clean readings confirm every field, and the front status becomes
            // "Success".
            parser.parseVoterCard(fields + "12 ORCHARD ROAD SINGAPORE", card, state);
            parser.parseVoterCard(fields + "12 ORCHARD ROAD SINGAPORE", card, state);
        });
        assertEquals("Success", rig.detector.result.getFrontIdScanStatus());
    }

    @Test
    public void karnatakaAndTamilNaduLicencesFrontAndBack() throws Exception {
        // The Karnataka front is read only where the card shows the holder's photo; its back has none.
        ScanRig karnataka = new ScanRig(List.of(new ScanOption(2, false, true, false), new ScanOption(2, false, true, false)),
                Document.DRV, Utility.SubType.OCR, Country.IN, Utility.Side.FRONT_BACK);
        OctusResult result = karnataka.scan(14,
                ScanRig.withFace(ScanRig.page(856, 540, "KARNATAKA STATE", "DRIVING LICENCE", "12345/19-20", "RAVI KUMAR",
                        "S/O SURESH KUMAR", "DOB 15/08/1990", "#12 1ST MAIN ROAD", "BANGALORE 560 001")),
                ScanRig.page(856, 540, "Class of Vehicle LMV MCWG", "Issued 15/08/2011", "Valid Till 14/08/2030"));
        // Name2 drops the "S/O " prefix, and the address joins its two lines with a space.
        assertEquals("12345/19-20", result.getDocumentNumber1());
        assertEquals("RAVI KUMAR", result.getName1());
        assertEquals("SURESH KUMAR", result.getName2());
        assertEquals("15/08/1990", result.getDateOfBirth());
        // The face file exists only because withFace draws a photo onto the front page.
        assertEquals("#12 1ST MAIN ROAD BANGALORE 560 001", result.getAddress1());
        assertTrue(new File(result.getFace()).isFile());
        assertEquals("14/08/2030", result.getExpiryDate());
        assertTrue(result.getLicenceType(), result.getLicenceType().contains("LMV"));

        ScanRig tamil = new ScanRig(List.of(new ScanOption(2, false, true, false), new ScanOption(2, false, true, false)),
                Document.DRV, Utility.SubType.OCR, Country.IN, Utility.Side.FRONT_BACK);
        result = tamil.scan(10,
                ScanRig.page(856, 540, "TAMIL NADU", "DRIVING LICENCE", "TN22 2011 0012345", "RAVI KUMAR", "Son of", "SURESH KUMAR",
                        "Date of Birth 15-08-1990", "Issue Date 15-08-2011", "Validity 14-08-2030"),
                ScanRig.page(856, 540, "Class of Vehicle LMV MCWG", "Present Address 12 Anna Salai,", "Chennai 600002"));
        assertEquals("TN22 2011 0012345", result.getDocumentNumber1());
        assertEquals("RAVI KUMAR", result.getName1());
        assertEquals("15-08-1990", result.getDateOfBirth());
        assertEquals("14-08-2030", result.getExpiryDate());
        // The text after "Present Address" is joined with the next line.
        assertEquals("12 Anna Salai, Chennai 600002", result.getAddress1());
        assertTrue(result.getLicenceType(), result.getLicenceType().contains("LMV"));
    }

    @Test
    public void nigerianVoterIdAndLicenceFrontsByOcrWithTheHoldersPhoto() throws Exception {
        ScanRig voter = new ScanRig(List.of(new ScanOption(2, true, true, false)), Document.VID, Utility.SubType.OCR, Country.NG, Utility.Side.FRONT);
        // Each Nigerian front carries a drawn photo; the voter front's success is shown by the
        // status and a saved face file.
        OctusResult result = voter.scan(8, ScanRig.withFace(ScanRig.page(856, 540, "FEDERAL REPUBLIC OF NIGERIA", "VOTER'S CARD",
                "ADEBAYO RAVI", "15-08-1990 MALE")));
        assertEquals("Success", result.getFrontIdScanStatus());
        assertTrue(new File(result.getFace()).isFile());

        ScanRig licence = new ScanRig(List.of(new ScanOption(2, true, true, false)), Document.DRV, Utility.SubType.OCR, Country.NG, Utility.Side.FRONT);
        result = licence.scan(8, ScanRig.withFace(ScanRig.page(856, 540, "FEDERAL REPUBLIC OF NIGERIA", "NATIONAL DRIVERS LICENCE",
                "ADEBAYO RAVI", "15-08-1990 MALE")));
        // The licence front saves both a photo1 file and a face file.
        assertTrue(new File(result.getPhoto1()).isFile());
        assertTrue(new File(result.getFace()).isFile());
    }

    // The licence parsers below are handed a frame's read text directly, with the rig's detector and screen.
    @Test
    public void tamilNaduLicenceFrontChecksItsNumberOnTheNextFrameAndTakesAShortRelationLine() throws Exception {
        ScanRig rig = new ScanRig(List.of(new ScanOption(2, false, true, false)), Document.DRV, Utility.SubType.OCR, Country.IN, Utility.Side.FRONT);
        Handed handed = new Handed();
        DrivingLicenceParser parser = new DrivingLicenceParser(rig.detector, rig.screen, rig.detector.result, handed);
        TempDataPoint state = new TempDataPoint();
        Bitmap card = Bitmap.createBitmap(856, 540, Bitmap.Config.ARGB_8888);
        String front = "TAMIL NADU\nDRIVING LICENCE\nRAVI KUMAR\nSURESH KUMAR\nDate of Birth 15-08-1990\nIssue Date 15-08-2011\nValidity 14-08-2030\n";
        // The first two frames read different last digits, so the number is not confirmed and
        // nothing is handed on.
        parser.parseOcrTypeB(front + "TN22 2011 0012345", card, state);
        parser.parseOcrTypeB(front + "TN22 2011 0012346", card, state);
        assertEquals(0, handed.count);
        // The third frame repeats the second's number, which confirms it and hands the result on
        // once.
        parser.parseOcrTypeB(front + "TN22 2011 0012346", card, state);
        assertEquals(1, handed.count);

        // A name line followed by a bare S/D/W relation line is still taken as name1.
        parser.parseOcrTypeB("ASHA VERMA\nS/D/W", card, state);
        assertEquals("ASHA VERMA", rig.detector.result.getName1());
    }

    @Test
    public void tamilNaduLicenceBackTakesTheLatestOfFourDatesAsExpiry() {
        OctusResult result = new OctusResult();
        result.setLicenceType("");
        // The parser is built with nulls and given a null bitmap; the licence type is preset to ""
        // first. Of four dates, the latest, 2031, becomes the expiry, ahead of the 2014 one.
        new LicenceTextParser(null, result, null).parseOcrText("DOB 15/08/1990\nIssued 15/08/2011\nValid Till (NT) 14/08/2031\nValid Till (TR) 14/08/2014",
                null, new TempDataPoint());
        assertEquals("14/08/2031", result.getExpiryDate());
    }

    @Test
    public void unionLicenceFrontChecksItsNumberOnTheNextFrameAndReadsMixedDates() throws Exception {
        ScanRig rig = new ScanRig(List.of(new ScanOption(2, false, true, false)), Document.DRV, Utility.SubType.OCR, Country.IN, Utility.Side.FRONT);
        Handed handed = new Handed();
        UnionLicenceFrontParser parser = new UnionLicenceFrontParser(rig.detector, rig.screen, rig.detector.result, handed);
        TempDataPoint state = new TempDataPoint();
        Bitmap card = Bitmap.createBitmap(856, 540, Bitmap.Config.ARGB_8888);
        String front = "UNION OF INDIA\nDRIVING LICENCE\nRAVI KUMAR\nSURESH KUMAR\nDate of Birth 15-08-1990\nIssued 15-08-2011\nValid Till 14/08/2030\n";
        // Same confirmation rule as the Tamil Nadu front: a number must match on the next frame
        // before the result is handed on.
        parser.parseLicence(front + "MP19 20110012345", card, state);
        parser.parseLicence(front + "MP19 20110012346", card, state);
        assertEquals(0, handed.count);
        parser.parseLicence(front + "MP19 20110012346", card, state);
        assertEquals(1, handed.count);
        // The expiry keeps its slashes though the other dates on the card use dashes.
        assertEquals("14/08/2030", rig.detector.result.getExpiryDate());
    }

    @Test
    public void karnatakaLicenceFrontTakesTheEarliestDateAsBirthAndKeepsDoInNames() throws Exception {
        ScanRig rig = new ScanRig(List.of(new ScanOption(2, false, true, false)), Document.DRV, Utility.SubType.OCR, Country.IN, Utility.Side.FRONT);
        Handed handed = new Handed();
        TempDataPoint state = new TempDataPoint();
        state.address1 = "";
        Bitmap card = bitmap(ScanRig.withFace(ScanRig.page(856, 540)));
        // A new parser each frame still hands on only once in three frames, so the confirming
        // state is kept outside the parser object.
        for (int frame = 0; frame < 3; frame++) {
            new KarnatakaLicenceParser(rig.detector, rig.screen, rig.detector.result, handed).setOcrText("KARNATAKA STATE\nDRIVING LICENCE\n12345/19-20"
                    + "\nRAVI KUMAR\nS/O SURESH DORAISWAMY\nDOB 15/08/1990\nValid Till 14/08/2030\n#12 1ST MAIN ROAD\nBANGALORE 560 001", card, state);
        }
        assertEquals(1, handed.count);
        // The earliest of the card's dates is the birth date, not the later Valid Till one.
        assertEquals("15/08/1990", rig.detector.result.getDateOfBirth());
        // "DORAISWAMY" begins with DO, yet it is kept whole in name2.
        assertEquals("SURESH DORAISWAMY", rig.detector.result.getName2());
    }

    @Test
    public void karnatakaLicenceBackAddsAMisreadMotorcycleCategoryOnce() throws Exception {
        ScanRig rig = new ScanRig(List.of(new ScanOption(2, false, true, false)), Document.DRV, Utility.SubType.OCR, Country.IN, Utility.Side.FRONT);
        KarnatakaLicenceBackParser parser = new KarnatakaLicenceBackParser(rig.detector, rig.screen, rig.detector.result, new Handed());
        TempDataPoint state = new TempDataPoint();
        Bitmap withFace = bitmap(ScanRig.withFace(ScanRig.page(856, 540))), plain = Bitmap.createBitmap(856, 540, Bitmap.Config.ARGB_8888);
        // Two frames with a photo, then two without.
        for (Bitmap card : new Bitmap[]{withFace, withFace, plain, plain}) {
            parser.setOcrText("Class of Vehicle MICY", card, state);
        }
        // The misread MICY is taken as motorcycle categories and added once, though four frames
        // read it.
        assertEquals("M/CY WG", rig.detector.result.getLicenceType());
    }

    /** Counts the results a parser hands on. */
    private static final class Handed implements ScanStepCallback {
        int count;

        @Override
        public void onOcrFinished(OctusResult result) {
            count++;
        }

        @Override
        public void onMrzFinished(OctusResult result) {
        }

        @Override
        public void onAuxFinished(OctusResult result) {
        }
    }

    private static Bitmap bitmap(BufferedImage image) {
        int w = image.getWidth(), h = image.getHeight();
        // getRGB with scansize w packs the image row by row as ARGB ints, the layout createBitmap
        // takes.
        return Bitmap.createBitmap(image.getRGB(0, 0, w, h, null, 0, w), w, h, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void aadhaarFrontFrameWithTheFullNumberIsMaskedThoughAnEarlierFrameReadItMasked() throws Exception {
        ScanRig rig = new ScanRig(List.of(new ScanOption(2, false, true, true)), Document.ADR, Utility.SubType.OCR, Country.IN, Utility.Side.FRONT);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(ScanRig.page(856, 540, "Asha Verma", "DOB: 15/08/1990", "FEMALE", "2341 2341 2346"), "png", png);
        // The page goes through PNG and BitmapFactory, then copy gives a mutable ARGB_8888 bitmap
        // for the parser to draw on.
        Bitmap card = BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size()).copy(Bitmap.Config.ARGB_8888, true);
        AadhaarFrontParser parser = new AadhaarFrontParser(rig.detector, rig.detector.result, rig.detector);
        TempDataPoint state = new TempDataPoint();
        rig.onCamera(() -> {
            // The masked reading comes first and the full number second. Status "Success" with
            // mask status "Y,N" shows the full-number frame was masked, though an earlier frame
            // read the number masked.
            parser.parseAadhaarFront("Asha Verma\nDOB: 15/08/1990\nFEMALE\nXXXX XXXX 2346", card, state);
            parser.parseAadhaarFront("Asha Verma\nDOB: 15/08/1990\nFEMALE\n2341 2341 2346", card, state);
        });
        assertEquals("Success", rig.detector.result.getFrontIdScanStatus());
        assertEquals("Y,N", rig.detector.result.getAadhaarMaskStatus());
    }

    @Test
    public void aadhaarBackAddressIsReadWhereItsLabelComesLateInTheText() throws Exception {
        ScanRig rig = new ScanRig(List.of(new ScanOption(2, false, true, false)), Document.ADR, Utility.SubType.OCR, Country.IN, Utility.Side.BACK);
        TempDataPoint state = new TempDataPoint();
        state.address1 = "";
        // The "Address:" label comes after a help line full of other text, and only the text after
        // the label becomes the address.
        new AddressParser(rig.detector, rig.detector.result, rig.detector).parseAddress("Unique Identification Authority of India\n"
                + "Help 1947 help@uidai.gov.in www.uidai.gov.in PO Box 1947 Bengaluru\nAddress: 12 MG Road, Indore 452001",
                Bitmap.createBitmap(856, 540, Bitmap.Config.ARGB_8888), state);
        assertEquals("12 MG Road, Indore 452001", rig.detector.result.getAddress1());
    }

    @Test
    public void aadhaarQrWithoutUidIsReadHashesKeepTheirByteOrderAndABadPayloadIsReported() throws Exception {
        ScanRig rig = new ScanRig(List.of(new ScanOption(1, false, false, true)), Document.ADR, Utility.SubType.QR_CODE, Country.IN, Utility.Side.FRONT);
        OctusResult result = rig.detector.result;
        AadhaarQrDecoder decoder = new AadhaarQrDecoder(rig.detector, result, rig.detector, rig.screen);
        // XML with no uid still yields the name.
        decoder.processEncryptedAadhaar("<PrintLetterBarcodeData name=\"Asha Verma\" gender=\"F\" dob=\"15/08/1990\"/>", null);
        assertEquals("Asha Verma", result.getName1());
        // secureQr() puts bytes 0-31 as the email hash and 32-63 as the mobile hash.
        decoder.processEncryptedAadhaar(secureQr(), null);
        // Hashes are hex in byte order: bytes 0, 1, 2 give 000102, and the mobile hash starts at
        // byte 32 (0x20), giving 202122.
        assertTrue(result.getEmailHash(), result.getEmailHash().startsWith("000102"));
        assertTrue(result.getMobileHash(), result.getMobileHash().startsWith("202122"));
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
            gzip.write("V2\u00ffAsha Verma\u00ff".getBytes(StandardCharsets.ISO_8859_1));
        }
        // A gzip of only a version and one field, sent as a decimal number, is reported as error
        // code "812".
        decoder.processEncryptedAadhaar(new BigInteger(1, zipped.toByteArray()).toString(), null);
        assertEquals("812", result.getErrorCode());
    }

    @Test
    public void pdf417VoterTextOfFewerLinesIsReadAsFarAsItGoes() throws Exception {
        ScanRig rig = new ScanRig(List.of(new ScanOption(2, false, false, true)), Document.VID, Utility.SubType.PDF417, Country.NG, Utility.Side.BACK);
        OctusResult result = rig.detector.result;
        // The date line carries a trailing M, which gives gender "MALE", and the third line is the
        // address.
        new Pdf417Parser(rig.detector, result, rig.detector).decodePdf417("ADEBAYO RAVI\n15-08-1990M\n12 MARINA ROAD LAGOS\nLAGOS", "");
        assertEquals("12 MARINA ROAD LAGOS", result.getAddress1());
        assertEquals("MALE", result.getGender());
        Pdf417Parser parser = new Pdf417Parser(rig.detector, result, rig.detector);
        // A one-line payload is read only as far as the name.
        parser.decodePdf417("OKAFOR CHIDI", "");
        assertEquals("OKAFOR CHIDI", result.getName1());
        // A date followed by " MALE" still yields the bare date.
        parser.decodePdf417("ADEBAYO RAVI\n16-08-1990 MALE", "");
        assertEquals("16-08-1990", result.getDateOfBirth());
        // With three lines, the third is again the address.
        parser.decodePdf417("ADEBAYO RAVI\n17-08-1990\n14 MARINA ROAD LAGOS", "");
        assertEquals("14 MARINA ROAD LAGOS", result.getAddress1());
    }

    @Test
    public void form16EmployeeIsReadBelowTheEmployersPostcode() throws Exception {
        ScanRig rig = new ScanRig(List.of(new ScanOption(1, true, false, false)), Document.FRM16, Utility.SubType.OCR, Country.IN, Utility.Side.FRONT);
        // The employer line holds its own postcode, 411001, and the employee is the line below the
        // second label, not text after that postcode.
        rig.onCamera(() -> new FormSixteenParser(rig.detector, rig.detector.result, rig.detector).parse("FORM NO. 16\n"
                + "Name and address of the Employer\nACME SOFTWARE LTD PUNE 411001 acme.com\n"
                + "Name and address of the Employee\nRAVI KUMAR MG ROAD PUNE 411038", new TempDataPoint()));
        assertEquals("RAVI KUMAR MG ROAD PUNE 411038", rig.detector.result.getName2());
    }

    @Test
    public void chequeIfscWithTheLetterOInItsBankCodeIsRead() throws Exception {
        ScanRig rig = new ScanRig(List.of(new ScanOption(1, true, false, false)), Document.CQL, Utility.SubType.OCR, Country.IN, Utility.Side.FRONT);
        // The two letters O after the fifth character become zeros: IOBA0OO1234 gives IOBA0001234.
        new BankDetailsParser(rig.detector, rig.detector.result, rig.detector).parse("INDIAN OVERSEAS BANK\nIFSC: IOBA0OO1234", null, new TempDataPoint());
        assertEquals("IOBA0001234", rig.detector.result.getBankIfsCode());
    }

    /** UIDAI's secure QR layout: fields split by 255, a JPEG 2000 photo, two hashes, the RSA signature; gzip, as a decimal number. */
    private static String secureQr() throws Exception {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (String field : new String[]{"3", "234620190101120000123", "Asha Verma", "15-08-1990", "F", "D/O Ramesh Verma", "Indore",
                "Near Clock Tower", "12", "Old Palasia", "452001", "Indore GPO", "Madhya Pradesh", "MG Road", "Indore", "Indore"}) {
            // Each field is followed by byte 255, which the decoder splits on.
            data.write(field.getBytes(StandardCharsets.ISO_8859_1));
            data.write(255);
        }
        BufferedImage face = new BufferedImage(40, 48, BufferedImage.TYPE_3BYTE_BGR);
        face.getGraphics().fillOval(8, 8, 24, 30);
        ImageIO.write(face, "jpeg2000", data);
        // Bytes 0 to 63 fill the two 32-byte hash slots, so each hash's expected hex prefix can be
        // checked.
        for (int b = 0; b < 64; b++) {
            data.write(b);
        }
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
                IdDocumentDetectorTest.class.getResourceAsStream("/com/zennetia/android/sdk/scanid/uidai_stand_in_key.pk8").readAllBytes())));
        // The signature covers every byte written so far, so all fields, the photo and the hashes
        // must be in place before signing.
        signer.update(data.toByteArray());
        // The signature is appended after the signed bytes, which places it at the payload's end.
        data.write(signer.sign());
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
            data.writeTo(gzip);
        }
        // Signum 1 reads the gzip bytes as a non-negative number, and the decimal string is the QR
        // text the decoder receives.
        return new BigInteger(1, zipped.toByteArray()).toString();
    }
}
