/*
 * Extracts an address from one frame's OCR text, starting at an "ADDRESS" label or a relation
 * marker such as "/O" and ending at the first six-digit postcode. A misread relation prefix such
 * as "SIO" is rewritten to "S/O". The address is compared by StringSimilarity with the one
 * TempDataPoint kept from an earlier frame, after spaces, commas, slashes and relation prefixes
 * are removed. Above 50 percent, with a crop ratio strictly between 1.34 and 1.80, the crop is
 * saved. At 95 percent or more a masked copy is saved, the back status is set to Success and the
 * callback runs. Otherwise the current address becomes the next reference.
 */
package com.zennetia.android.sdk.scanid.parse.front;

import android.graphics.Bitmap;

import com.zennetia.android.sdk.scanid.callback.ScanStepCallback;
import com.zennetia.android.sdk.scanid.detection.IdDocumentDetector;
import com.zennetia.android.sdk.scanid.response.OctusResult;
import com.zennetia.android.sdk.scanid.support.StringSimilarity;
import com.zennetia.android.sdk.scanid.support.TempDataPoint;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AddressParser {

    private IdDocumentDetector imageHelper;
    private OctusResult result;
    private TempDataPoint sessionState;
    private ScanStepCallback resultCallback;


    public AddressParser(IdDocumentDetector imageHelper, OctusResult result, ScanStepCallback resultCallback) {
        this.imageHelper = imageHelper;
        this.resultCallback = resultCallback;
        this.result = result;
    }

    public final void parseAddress(String ocrResult, Bitmap croppedBitmap, TempDataPoint sessionState) {
        this.sessionState = sessionState;

        // Cleared first so a frame without a postcode leaves no address from an earlier frame.
        result.setAddress1("");
        // Joins lines with spaces so an address spread over several lines is one string and all
        // indices below refer to it.
        String tempOcrResult = ocrResult.replaceAll("\\r\\n|\\n", " ");
        int index;
        String address1 = null;

        //Regex strings
        String postCodeString = "\\b\\d{6}\\b";
        Pattern postCodePattern = Pattern.compile(postCodeString);

        index = tempOcrResult.toUpperCase().indexOf("ADDRESS");
        if (index == -1) {
            if (tempOcrResult.toUpperCase().contains("/O")) {
                // Steps back one character to include the relation letter, e.g. "S/O" has "/O" at
                // 1, so the slice starts at 0; "/O" at position 0 gives -1 and the frame is
                // skipped.
                index = tempOcrResult.toUpperCase().indexOf("/O") - 1;
            } else if (tempOcrResult.toUpperCase().contains("IO")) {
                index = tempOcrResult.toUpperCase().indexOf("IO") - 1;
            }
        }

        if (index >= 0) {

            int adrIndex = index;
            new StringBuilder().append(index);
            address1 = tempOcrResult.substring(index, tempOcrResult.length());

            Matcher postCodeMatcher = postCodePattern.matcher(address1);
            if (adrIndex >= 0) {
                // Reset so that a missing postcode leaves zero and the address is not set.
                index = 0;
                String addressPostCode = null;

                if (postCodeMatcher.find()) {
                    addressPostCode = postCodeMatcher.group().trim();
                    // The start is relative to address1, which begins at the label.
                    index = postCodeMatcher.start();
                    new StringBuilder().append(index);
                }

                // Zero means no postcode, or one at the very start of the slice; either way
                // Address1 stays empty.
                if (index > 0) {
                    // index + 6 keeps the postcode, e.g. "Address 12 Main Rd 560001 ..." with the
                    // postcode at 19 keeps characters 0 to 24.
                    address1 = address1.substring(0, index + 6).trim();
                    // Only the exact spellings "Address" and "AddresS" are removed along with the
                    // listed symbols.
                    address1 = address1.replaceAll("[+.^:;#|@]", "")
                            .replaceAll("Address", "")
                            .replaceAll("AddresS", "");
                    address1 = address1.replaceFirst("^ *", "").trim();
                    // At least six characters remain because the postcode digits survive the
                    // removals, so the three-character slices below stay in range.
                    int len = 3;

                    String initials3 = address1.trim().substring(0, len).trim();
                    // A three-character misreading of a relation prefix, compared
                    // case-insensitively, is replaced and the rest kept, e.g. "SIO Abc" becomes
                    // "S/O Abc"; the D, C, W and H branches work the same way.
                    if (address1.substring(0, 1).equalsIgnoreCase("S")) {
                        if (address1.substring(0, len).equalsIgnoreCase("SIO")
                                || address1.substring(0, len).equalsIgnoreCase("S1O")
                                || address1.substring(0, len).equalsIgnoreCase("s|o")
                                || address1.substring(0, len).equalsIgnoreCase("s10")
                                || address1.substring(0, len).equalsIgnoreCase("so")) {
                            new StringBuilder("Parse: initials3 - ").append(address1.substring(0, len));
                            // Only the leading prefix is swapped.
                            address1 = "S/O" + address1.substring(len);
                        }
                    }
                    else if (address1.substring(0, 1).equalsIgnoreCase("D")) {
                        if (address1.substring(0, len).equalsIgnoreCase("DIO")
                                || address1.substring(0, len).equalsIgnoreCase("D1O")
                                || address1.substring(0, len).equalsIgnoreCase("d|o")
                                || address1.substring(0, len).equalsIgnoreCase("d10")
                                || address1.substring(0, len).equalsIgnoreCase("do")) {
                            new StringBuilder("Parse: initials3 - ").append(address1.substring(0, len));
                            address1 = "D/O" + address1.substring(len);
                        }
                    } else if (address1.substring(0, 1).equalsIgnoreCase("C")) {
                        if (address1.substring(0, len).equalsIgnoreCase("CIO")
                                || address1.substring(0, len).equalsIgnoreCase("C1O")
                                || address1.substring(0, len).equalsIgnoreCase("c|o")
                                || address1.substring(0, len).equalsIgnoreCase("c10")
                                || address1.substring(0, len).equalsIgnoreCase("co")) {
                            new StringBuilder("Parse: initials3 - ").append(address1.substring(0, len));
                            address1 = "C/O" + address1.substring(len);
                        }
                    } else if (address1.substring(0, 1).equalsIgnoreCase("W")) {
                        if (address1.substring(0, len).equalsIgnoreCase("WIO")
                                || address1.substring(0, len).equalsIgnoreCase("W1O")
                                || address1.substring(0, len).equalsIgnoreCase("w|o")
                                || address1.substring(0, len).equalsIgnoreCase("w10")
                                || address1.substring(0, len).equalsIgnoreCase("wo")) {
                            new StringBuilder("parseADRIdBackSideResult: initials3 - ").append(address1.substring(0, len));
                            address1 = "W/O" + address1.substring(len);
                        }
                    } else if (address1.substring(0, 1).equalsIgnoreCase("H")) {
                        if (address1.substring(0, len).equalsIgnoreCase("HIO")
                                || address1.substring(0, len).equalsIgnoreCase("H1O")
                                || address1.substring(0, len).equalsIgnoreCase("h|o")
                                || address1.substring(0, len).equalsIgnoreCase("h10")
                                || address1.substring(0, len).equalsIgnoreCase("ho")) {
                            new StringBuilder("parseADRIdBackSideResult: initials3 - ").append(address1.substring(0, len));
                            address1 = "H/O" + address1.substring(len);
                        }
                    }

                    address1 = address1.trim();
                    result.setAddress1(address1);
                }
            }
            if (!result.getAddress1().isEmpty()) {
                // Normalized for comparison, e.g. "S/O Abc, 560001" becomes "ABC560001".
                String tempCurrent = result.getAddress1()
                        .toUpperCase()
                        .replaceAll(" ", "")
                        .replaceAll("S/O", "")
                        .replaceAll("D/O", "")
                        .replaceAll("C/O", "")
                        .replaceAll("W/O", "")
                        .replaceAll("H/O", "")
                        .replaceAll("/", "")
                        .replaceAll(",", "");

                // sessionState.address1 must be non-null, even on the first frame.
                String tempDataPoint =
                        sessionState.address1.toUpperCase()
                                .replaceAll(" ", "")
                                .replaceAll("S/O", "")
                                .replaceAll("D/O", "")
                                .replaceAll("C/O", "")
                                .replaceAll("W/O", "")
                                .replaceAll("H/O", "")
                                .replaceAll("/", "")
                                .replaceAll(",", "");
                new StringBuilder("Parse: current & temp add- ").append(tempCurrent.length()).append(" ").append(tempDataPoint.length()).append(" Str ").append(tempCurrent).append(" ").append(tempDataPoint);

                double adrPercent = StringSimilarity.similarity(tempCurrent, tempDataPoint);
                // The cast truncates, so 0.949 gives 94 and misses the 95 threshold below.
                int percentMatched = (int) (adrPercent * 100);

                int width = croppedBitmap.getWidth();
                int height = croppedBitmap.getHeight();
                double ratio = width / (double) height;

                // A frame that also reaches 95 percent below is saved a second time, masked.
                if (percentMatched > 50 && ratio > 1.34 && ratio < 1.80) {
                    imageHelper.saveBitmap(croppedBitmap);
                }


                if (percentMatched >= 95 && ratio > 1.34 && ratio < 1.80) {
                    Bitmap bmp = imageHelper.maskAadhaarNumber(croppedBitmap);
                    imageHelper.saveBitmap(bmp);
                    result.setBackIdScanStatus("Success");
                    resultCallback.onResult(result);
                    // Returning here leaves the stored reference address unchanged.
                    return;
                }
                // Updated even when only the crop ratio failed, so the next frame is compared with
                // this address.
                sessionState.address1 = result.getAddress1();
            } else {
                // Reached when a label was found but no postcode followed it.
                imageHelper.frameHeight += 1;
            }

        }
    }

}
