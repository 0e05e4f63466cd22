/*
 * Turns the text of a scanned Aadhaar QR code into fields on a shared OctusResult and reports that
 * result through the ScanStepCallback. The entry point is processEncryptedAadhaar. An all-digit
 * string longer than two characters is read as a decimal big integer whose bytes are gzip data;
 * the unzipped data is split on 0xFF bytes into text records, trailing hashes, a JPEG 2000 photo
 * and a 256-byte SHA256withRSA signature, which is checked against a certificate loaded from raw
 * resources. Any other string goes to processScannedAadhaarXml, which reads attributes from known
 * element names with an XmlPullParser. Both paths write into the result given to the constructor
 * and save the decoded face through the IdDocumentDetector.
 */
package com.zennetia.android.sdk.scanid.parser;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.Base64;

import com.zennetia.android.sdk.scanid.R;
import com.zennetia.android.sdk.scanid.activities.IDScannerActivity;
import com.zennetia.android.sdk.scanid.response.OctusResult;
import com.zennetia.android.sdk.scanid.support.TempDataPoint;
import com.zennetia.android.sdk.scanid.support.AadhaarNumberValidator;
import com.zennetia.android.sdk.scanid.util.Country;
import com.zennetia.android.sdk.scanid.util.Document;
import com.zennetia.android.sdk.scanid.util.Utility;
import com.zennetia.android.sdk.scanid.callback.ScanStepCallback;
import com.zennetia.android.sdk.scanid.detection.IdDocumentDetector;
import com.gemalto.jp2.JP2Decoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Decode AadhaarQr Data
 */
public final class AadhaarQrDecoder {

    /**
     * Used to save decoded face bitmaps. In the XML path its maskStatus decides whether the
     * Aadhaar number is masked.
     */
    private IdDocumentDetector idDetector;
    private ScanStepCallback callback;
    private TempDataPoint helper;
    /**
     * Shared output object: every decode overwrites its fields, so values from an earlier scan
     * remain wherever a later scan sets nothing.
     */
    private OctusResult result;
    /**
     * Needed only to reach the app resources that hold the certificate.
     */
    private IDScannerActivity activity;

    public AadhaarQrDecoder(IdDocumentDetector idDetector, OctusResult result, ScanStepCallback callback, IDScannerActivity activity) {
        this.idDetector = idDetector;
        this.callback = callback;
        this.result = result;
        this.activity = activity;
    }

    /**
     * Reads an attribute with no namespace and turns a missing one into "", so callers can chain
     * isEmpty() fallbacks without null checks.
     */
    private static String attributeOrEmpty(String element, XmlPullParser parser) {
        return parser.getAttributeValue(null, element) != null ? parser.getAttributeValue(null, element) : "";
    }

    /**
     * Encodes exactly the first 32 bytes as two lowercase hex digits each, giving 64 characters;
     * for example 0x0a, 0xff gives "0aff", because %x prints a negative byte as its unsigned
     * value.
     */
    private static String toHexString(byte[] bytes) {
        StringBuilder hexValue = new StringBuilder(64);
        int len = 32;
        for (int j = 0; j < len; j++) {
            hexValue.append(String.format("%02x", bytes[j]));
        }
        return hexValue.toString();
    }

    /**
     * Loads the UIDAI certificate from the res/raw folder.
     *
     * @return X509Certificate
     */
    private X509Certificate certificate() {
        try {
            // The raw resource is parsed as a single X.509 certificate. On CertificateException
            // the stack trace is printed and null is returned.
            InputStream caInput = activity.getResources().openRawResource(R.raw.uidai_prod_cdup);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Certificate ca = cf.generateCertificate(caInput);
            return (X509Certificate) ca;
        } catch (CertificateException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Process AadhaarXml data
     *
     * @param qrCodeResult String  QrResult
     */
    private void processScannedAadhaarXml(String qrCodeResult) {
        String data;
        try {
            /*Instance of Xml parser*/
            XmlPullParserFactory parserFactory = null;
            try {
                parserFactory = XmlPullParserFactory.newInstance();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            // Without DOTALL the greedy pattern keeps, on one line, the span from the first '<' to
            // the last '>', dropping text around the XML. The matcher runs on the original string,
            // so when several lines match, the last span wins. The replacement turns
            // encoding="utf-8?"> into encoding="UTF-8"?>.
            Pattern pattern = Pattern.compile("((<)(.)*(>))");
            Matcher matcher = pattern.matcher(qrCodeResult);
            while (matcher.find()) {
                data = matcher.group().replaceAll("utf-8\\?\\\"", "UTF-8\"\\?");
                qrCodeResult = data;
            }
            /*Stream of QrResult with Encoding UTF -8*/
            InputStream stream = new ByteArrayInputStream(
                    qrCodeResult.getBytes(StandardCharsets.UTF_8));
            // If newInstance failed above, parserFactory is still null here; the exception this
            // throws is caught by the outer catch, and control goes straight to the final field
            // check.
            XmlPullParser parser = parserFactory.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(stream, "UTF-8");

            int type = parser.getEventType();

            new StringBuilder("processScannedAdhaarData: eventType ").append(type).append(" ").append(XmlPullParser.END_DOCUMENT).toString();

            // Walks every parser event. Whenever the current name is one of the five Aadhaar
            // element names, its attributes are copied into result, so a later matching element
            // overwrites an earlier one.
            while (type != XmlPullParser.END_DOCUMENT) {
                new StringBuilder("processScannedAdhaarData:  parser name ").append(parser.getName()).toString();
                if ("PrintLetterBarcodeData".equals(parser.getName()) || "QDA".equals(parser.getName()) || "QDB".equals(parser.getName())
                        || "QPDA".equals(parser.getName()) || "QPDB".equals(parser.getName())) {
                    new StringBuilder("KEY_ADQ Format: ").append(parser.getName()).toString();
                    String uid = attributeOrEmpty("uid", parser);
                    String name = attributeOrEmpty("name", parser);
                    String gender = attributeOrEmpty("gender", parser);
                    String yob = attributeOrEmpty("yob", parser);

                    String dob = attributeOrEmpty("dob", parser);
                    // Each field tries its first attribute name, then an alternative name when the
                    // first is absent, so one loop covers several element layouts.
                    dob = dob.isEmpty() ? attributeOrEmpty("dateOfBirth", parser) : dob;
                    String co = attributeOrEmpty("co", parser);
                    co = co.isEmpty() ? attributeOrEmpty("gname", parser) : co;
                    String vtc = attributeOrEmpty("vtc", parser);
                    vtc = vtc.isEmpty() ? attributeOrEmpty("vtcName", parser) : vtc;
                    String po = attributeOrEmpty("po", parser);
                    po = po.isEmpty() ? attributeOrEmpty("poName", parser) : po;
                    String dist = attributeOrEmpty("dist", parser);
                    dist = dist.isEmpty() ? attributeOrEmpty("districtName", parser) : dist;
                    String state = attributeOrEmpty("state", parser);
                    state = state.isEmpty() ? attributeOrEmpty("stateName", parser) : state;
                    String pc = attributeOrEmpty("pc", parser);
                    pc = pc.isEmpty() ? attributeOrEmpty("pincode", parser) : pc;
                    String house = attributeOrEmpty("house", parser);
                    String street = attributeOrEmpty("street", parser);
                    street = (street == null || street.isEmpty()) ? "" : street;
                    String lm = attributeOrEmpty("lm", parser);
                    String loc = attributeOrEmpty("loc", parser);
                    new StringBuilder("processScannedAdhaarData: data ").append("1: ").append(street).append(" ").append("2: ").append(lm).append(" ").append("3: ").append(loc).toString();

                    // Joins street into lm: if both are set, lm becomes "street, lm"; if only
                    // street is set, lm becomes street; otherwise lm is kept. For example, street
                    // "MG Road" and lm "Near Park" give "MG Road, Near Park".
                    lm = (lm == null || lm.isEmpty() || !street.isEmpty()) ? ((lm != null && !lm.isEmpty() && !street.isEmpty()) ? street + ", " + lm : street) : lm;
                    // Joins lm into loc in the same way, so loc "Sector 5" in the example above
                    // becomes "MG Road, Near Park, Sector 5", which is written to Address2.
                    loc = (loc == null || loc.isEmpty() || !lm.isEmpty()) ? ((loc != null && !loc.isEmpty() && !lm.isEmpty()) ? lm + ", " + loc : lm) : loc;
                    loc = loc != null ? loc : "";
                    /*Fallback attribute names*/
                    if (name.isEmpty())
                        name = attributeOrEmpty("n", parser);
                    if (uid.isEmpty())
                        uid = attributeOrEmpty("u", parser);
                    if (gender.isEmpty())
                        gender = attributeOrEmpty("g", parser);
                    if (dob.isEmpty())
                        dob = attributeOrEmpty("d", parser);
                    if (house.isEmpty())
                        house = attributeOrEmpty("a", parser);

                    String i = attributeOrEmpty("i", parser);
                    // Base64.decode is outside the inner try, so a malformed photo string throws
                    // to the outer catch and skips writing every field below.
                    byte[] decodedBytes = Base64.decode(i.trim(), Base64.DEFAULT);
                    String facePath = "";
                    // Any exception from JPEG 2000 decoding or saving is caught here and leaves
                    // facePath empty, so the text fields are still written.
                    try {
                        JP2Decoder decoder = new JP2Decoder(decodedBytes);
                        Bitmap faceBitmap = decoder.decode();
                        facePath = idDetector.saveBitmap(faceBitmap);
                        new StringBuilder("processScannedAdhaarData: facePath: ").append(facePath).append(" ").append("data: ").append(faceBitmap).toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The number counts as valid only if it is exactly 12 digits with no spaces
                    // and also passes AadhaarNumberValidator; for example "1234 5678 9012" fails
                    // the regex.
                    Pattern p = Pattern.compile("\\d{12}");
                    Matcher m = p.matcher(uid);
                    boolean isValid = m.matches();
                    if (isValid) {
                        isValid = AadhaarNumberValidator.validate(uid);
                    }
                    /*Output*/
                    result.setAadhaarNumberValidation(isValid ? "Success" : "Fail");
                    // With masking on and more than 8 characters, "123456789012" becomes "XXXX
                    // XXXX 9012". Otherwise a value shorter than 12 characters is kept as it is,
                    // and a longer one is grouped as "1234 5678 9012", dropping anything past
                    // index 12.
                    String formattedUid = idDetector.maskStatus.equals(Utility.Status.YES.toString()) && uid.length() > 8 ? "XXXX XXXX " + uid.substring(8) : uid.length() < 12 ? uid : uid.substring(0, 4) + " " + uid.substring(4, 8) + " " + uid.substring(8, 12);

                    result.setCode(Utility.SubType.QR_CODE.toString());
                    result.setDocumentType(Document.ADR.toString());
                    // Code1 records which element supplied the data, for example "QDA".
                    result.setCode1(parser.getName());
                    result.setDocumentNumber1(formattedUid);
                    result.setName1(name);
                    result.setName2(co);
                    result.setGender(gender);
                    // When no full date is present, the year of birth is stored in its place.
                    result.setDateOfBirth(dob.isEmpty() ? yob : dob);
                    result.setAddress1(house);
                    result.setAddress2(loc);
                    result.setAddress3(vtc);
                    result.setAddress4(po);
                    result.setCity(dist);
                    result.setState(state);
                    result.setCountry(Country.IN.toString());
                    result.setPostCode(pc);
                    result.setFace(facePath);
                    result.getDocumentNumber1();
                    result.getName1();
                    result.getName2();
                    result.getDateOfBirth();
                    result.getGender();
                } else {
                    switch (type) {
                        case XmlPullParser.END_TAG:
                            new StringBuilder("End tag ").append(parser.getName()).toString();
                            break;
                        case XmlPullParser.TEXT:
                            new StringBuilder("Text ").append(parser.getText()).toString();
                            break;

                    }
                }
                type = parser.next();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after parsing or after any caught exception. If name, date of birth, gender or
        // number is empty, error code 812 is set and the callback is not invoked; because result
        // is shared, values from an earlier scan count here too.
        if (result.getName1().isEmpty() || result.getDateOfBirth().isEmpty() || result.getGender().isEmpty() || result.getDocumentNumber1().isEmpty()) {
            result.setErrorCode("812");
        } else {
            callback.onAuxFinished(result);
        }
    }

    // check if the signature is valid

    /**
     * @param signedData Signed data from barcode
     * @param signature  signature from barcode
     * @param certificate certificate issued by UIDAI
     * @return true or false
     */
    private static boolean verifySignature(byte[] signedData, byte[] signature, X509Certificate certificate) {
        boolean result = false;
        // Verifies the signature with SHA256withRSA using the public key of the certificate. Any
        // exception while setting up or verifying leaves result false instead of propagating.
        try {
            Signature signer = Signature.getInstance("SHA256withRSA");
            signer.initVerify(certificate);
            signer.update(signedData);
            result = signer.verify(signature);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Proceess Aadhaar Encrypted Data
     *
     * @param QRCodeResult raw QR content, numeric or XML
     * @param helper       helper kept by this decoder
     */
    public final void processEncryptedAadhaar(String QRCodeResult, final TempDataPoint helper) {
        // Stored for later use; the decoding below never reads it.
        this.helper = helper;
        /*Numeric data is the gzip-compressed, big-integer encoded format*/
        if (QRCodeResult.matches("[0-9]+") && QRCodeResult.length() > 2) {
            final String rawQr = QRCodeResult;
            /*BigInteger format QrData*/
            BigInteger bigInteger = new BigInteger(rawQr, 10);
            byte[] rawData = bigInteger.toByteArray();
            /*byteStream of aadhaar Data*/
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            try {
                InputStream inputStream = new ByteArrayInputStream(rawData);
                // A non-gzip byte stream makes this throw IOException. data then stays short or
                // empty, record[1] below is out of range, and the inner catch sets error code 812.
                GZIPInputStream gzipIn = new GZIPInputStream(inputStream);
                byte[] buffer = new byte[1024];
                int n;
                while ((n = gzipIn.read(buffer)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, n);
                }
                byteArrayOutputStream.close();
                gzipIn.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            byte[] data = byteArrayOutputStream.toByteArray();
            try {
                String records = new String(data, StandardCharsets.ISO_8859_1);
                byte[] photoBytes = new byte[0];
                byte[] phoneHashCal = new byte[32];
                byte[] emailHashCal = new byte[32];
                byte[] signature = new byte[256];
                int fmtVersion = 0, len = 0, count = 0, i = 0;
                // Scans byte by byte for the 0xFF delimiter (-1 as a signed byte). entry holds the
                // bytes since the previous delimiter, and i points just past the current one.
                while (len < data.length) {
                    if (data[len] == -1) {
                        count++;
                        String entry = new String(Arrays.copyOfRange(data, i, len), StandardCharsets.ISO_8859_1);
                        i = len + 1;
                        if (count == 1) {
                            // The first field is the format version; a non-numeric value throws
                            // NumberFormatException to the outer catch, which sets error code 812.
                            fmtVersion = Integer.parseInt(entry);
                        } else if (count == 16) {
                            int phIndex = -1, offset = -1;
                            /*256 bytes signature*/
                            for (int m = data.length - 256; m < data.length; m++) {
                                offset++;
                                signature[offset] = data[m];
                            }
                            // In version 3, the 32 bytes before the signature are the phone hash
                            // and the 32 before those are the email hash. With 1000 bytes:
                            // signature 744–999, phone 712–743, email 680–711, photo from i to
                            // 679.
                            if (fmtVersion == 3) {
                                 /*32 bytes Phone hash*/
                                phIndex = -1;
                                // The loop walks backward from the byte just before the signature
                                // and fills from index 31 down, so the hash keeps its stored byte
                                // order.
                                for (int m = data.length - 1 - 256; m > data.length - 1 - 256 - 32; m--) {
                                    phIndex++;
                                    phoneHashCal[31 - phIndex] = data[m];
                                }
                                phIndex = -1;
                                /*32 bytes Email hash*/
                                for (int m = data.length - 1 - 256 - 32; m > data.length - 1 - 256 - 32 - 32; m--) {
                                    phIndex++;
                                    emailHashCal[31 - phIndex] = data[m];
                                }
                                new StringBuilder("processScannedAadhaarEncyptedData: len: ").append(i).append(" : ").append(data.length - 1 - 256 - 32 - 32).toString();

                                // The photo is taken only if its region is non-empty; copyOfRange
                                // excludes the end index, so the example above copies bytes i to
                                // 679.
                                if (data.length - 1 - 256 - 32 - 32 > i) {
                                    /*Image data*/
                                    photoBytes = Arrays.copyOfRange(data, i, data.length - 256 - 32 - 32);
                                }
                            } else if (fmtVersion == 1) {
                                /*32 bytes Phone hash*/
                                phIndex = -1;
                                // Version 1 has only a phone hash, so the photo ends 288 bytes
                                // before the end.
                                for (int m = data.length - 1 - 256; m > data.length - 1 - 256 - 32; m--) {
                                    phIndex++;
                                    phoneHashCal[31 - phIndex] = data[m];
                                }
                                if (data.length - 1 - 256 - 32 > i) {
                                    /*Image data*/
                                    photoBytes = Arrays.copyOfRange(data, i, data.length - 256 - 32);
                                }
                            } else if (fmtVersion == 2) {
                                /*32 bytes Email hash*/
                                phIndex = -1;
                                // Version 2 puts the email hash in the same position that version
                                // 1 uses for the phone hash.
                                for (int m = data.length - 1 - 256; m > data.length - 1 - 256 - 32; m--) {
                                    phIndex++;
                                    emailHashCal[31 - phIndex] = data[m];
                                }
                                if (data.length - 1 - 256 - 32 > i) {
                                    /*Image data*/
                                    photoBytes = Arrays.copyOfRange(data, i, data.length - 256 - 32);
                                }
                            } else if (fmtVersion == 0) {
                                phIndex = -1;
                                for (int m = data.length - 1 - 256; m > data.length - 32; m--) {
                                    phIndex++;
                                    emailHashCal[phIndex] = data[m];
                                }
                                if (data.length - 1 - 256 > i) {
                                    /*Image data*/
                                    photoBytes = Arrays.copyOfRange(data, i, data.length - 256);
                                }
                            }

                            // Both hashes are hex-encoded whatever the version; a hash the version
                            // does not carry stays as allocated.
                            result.setMobileHash(toHexString(phoneHashCal));
                            result.setEmailHash(toHexString(emailHashCal));

                            // The JP2Decoder call here has no local try, so a decoding exception
                            // reaches the outer catch, which sets error code 812 and skips writing
                            // the text fields.
                            if (photoBytes.length > 1) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    new StringBuilder(" : Photo ").append(new String(photoBytes, StandardCharsets.ISO_8859_1)).toString();
                                }
                                /*Format : JPEG2000 codec*/
                                new StringBuilder(" : Photo len ").append(photoBytes.length).toString();
                                JP2Decoder decoder = new JP2Decoder(photoBytes);
                                Bitmap faceBitmap = decoder.decode();
                                if (faceBitmap != null) {
                                    String facePath = idDetector.saveBitmap(faceBitmap);
                                    result.setFace(facePath);
                                    new StringBuilder("processScannedAadhaarEncyptedData: photo Dim ").append(faceBitmap.getWidth()).append(" ").append(faceBitmap.getHeight()).toString();
                                }
                            }

                            // The certificate is loaded fresh from resources on each scan.
                            X509Certificate certificate = certificate();
                            /*Data*/
                            byte[] bits = Arrays.copyOfRange(data, 0, data.length - 256);
                            if (verifySignature(bits, signature, certificate)) {
                                result.setSignatureValidation(Utility.Status.YES.toString());
                            } else {
                                result.setSignatureValidation(Utility.Status.NO.toString());
                            }
                            // Stops the scan so 0xFF bytes inside the photo or signature are not
                            // counted as delimiters.
                            break;
                        }
                    }
                    len++;
                }

                String referenceId = "";
                String name = "";
                String gender = "";
                String dob = "";
                String co = "";
                String vtc = "";
                String house = "";
                String street = "";
                String lm = "";
                String loc = "";
                String pin = "";
                String postOffice = "";
                String dis = "";
                String state = "";
                String subDistrict = "";
                String maskedAadhaar = "";

                try {
                    // Index 0 is the version and indices 1–15 are the text fields. Fewer than 16
                    // pieces throw ArrayIndexOutOfBoundsException, which the catch below turns
                    // into error code 812.
                    String[] record = records.split("\u00FF");
                    referenceId = record[1];
                    name = record[2];
                    dob = record[3];
                    gender = record[4];
                    co = record[5];
                    dis = record[6];
                    lm = record[7];
                    house = record[8];
                    loc = record[9];
                    pin = record[10];
                    postOffice = record[11];
                    state = record[12];
                    street = record[13];
                    subDistrict = record[14];
                    vtc = record[15];
                    // Only the first four characters of the reference id are shown; a non-empty id
                    // shorter than four characters throws and ends in error code 812.
                    maskedAadhaar = !referenceId.isEmpty() ? "XXXX XXXX " + referenceId.substring(0, 4) : "";
                    house = house != null ? house : "";
                    // Produces "house, street" when both are set, otherwise whichever one is
                    // non-empty.
                    street = !street.isEmpty() && !house.isEmpty() ? house + ", " + street : (street.isEmpty() || !house.isEmpty()) ? house : street;
                    lm = lm != null ? lm : "";
                    // Produces "lm, loc" when both are set, otherwise whichever one is non-empty.
                    loc = !loc.isEmpty() && !lm.isEmpty() ? lm + ", " + loc : (loc.isEmpty() || !lm.isEmpty()) ? lm : loc;
                    // Builds on the merged loc, so lm "Near Park", loc "Sector 5" and post office
                    // "Central" give "Near Park, Sector 5, Central" in Address2.
                    postOffice = !postOffice.isEmpty() && !loc.isEmpty() ? loc + ", " + postOffice : postOffice.isEmpty() ? loc : postOffice;
                    vtc = !vtc.isEmpty() ? vtc : "";
                    subDistrict = !subDistrict.isEmpty() ? subDistrict : "";

                    result.setDocumentType(Document.ADR.toString());
                    result.setCode(Utility.SubType.QR_CODE.toString());
                    result.setCode1("EncryptedQR");
                    result.setDocumentNumber1(maskedAadhaar);
                    result.setName1(name);
                    result.setGender(gender);
                    result.setDateOfBirth(dob);
                    result.setName2(co);
                    result.setAddress1(street.trim());
                    result.setAddress2(postOffice.trim());
                    result.setAddress3(vtc.trim());
                    result.setAddress4(subDistrict.trim());
                    result.setCity(dis);
                    result.setState(state);
                    result.setCountry(Country.IN.toString());
                    result.setPostCode(pin);

                    // The callback is invoked only for a 21-character reference id and a non-empty
                    // name. Otherwise the error code is left as it was and nothing is reported.
                    if (referenceId.length() == 21 && !result.getName1().isEmpty()) {
                        result.setErrorCode("");
                        callback.onAuxFinished(result);
                    }
                } catch (Exception e) {
                    new StringBuilder("Exception:").append(e).toString();
                    result.setErrorCode("812");
                }
            } catch (Exception e) {
                e.printStackTrace();
                result.setErrorCode("812");
            }
        } else {
            /*processXML Data*/
            processScannedAadhaarXml(QRCodeResult);
        }
    }
}
