/*
 * Scans identity documents from camera frames, one side at a time. receiveFrame converts each
 * frame to a bitmap, drops it while the device is tilted, and runs the steps the current
 * ScanOption asks for: MRZ reading with Tesseract, barcode decoding, text recognition routed by
 * document type and country to a parser, and face cropping. Each step has a done flag, and a step
 * the option does not ask for is marked done at once. Parsers get this detector, the one shared
 * OctusResult and this object as callback. Once all four flags hold, advancePage moves to the next
 * side or hands back the result.
 */
package com.zennetia.android.sdk.scanid.detection;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSInvalidStateException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicConvolve3x3;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zennetia.imaging.renderscript.rotation.RenderScriptImageFilter;
import com.zennetia.android.sdk.scanid.parser.AadhaarQrDecoder;
import com.zennetia.android.sdk.scanid.parser.DrivingLicenceDecoder;
import com.zennetia.android.sdk.scanid.parser.Pdf417Parser;
import com.zennetia.android.sdk.scanid.parser.ScanSession;
import com.zennetia.android.sdk.scanid.parser.document.BankDetailsParser;
import com.zennetia.android.sdk.scanid.parser.document.FormSixteenParser;
import com.zennetia.android.sdk.scanid.parsers.forms.GstCertificateParser;
import com.zennetia.android.sdk.scanid.parse.front.AadhaarFrontParser;
import com.zennetia.android.sdk.scanid.parse.front.AddressParser;
import com.zennetia.android.sdk.scanid.parse.front.IndiaVoterIdBackParser;
import com.zennetia.android.sdk.scanid.parse.front.NationalIdParser;
import com.zennetia.android.sdk.scanid.parse.front.NidOcrParser;
import com.zennetia.android.sdk.scanid.parse.front.VietnamIdFrontParser;
import com.zennetia.android.sdk.scanid.parse.front.VoterCardParser;
import com.zennetia.android.sdk.scanid.parse.front.VoterIdOcrParser;
import com.zennetia.android.sdk.scanid.parsers.licence.NswLicenceParser;
import com.zennetia.android.sdk.scanid.parsers.licence.UkLicenceParser;
import com.zennetia.android.sdk.scanid.parsers.licence.karnataka.KarnatakaLicenceBackParser;
import com.zennetia.android.sdk.scanid.ocr.parse.KarnatakaLicenceParser;
import com.zennetia.android.sdk.scanid.ocr.driving.DrivingLicenceParser;
import com.zennetia.android.sdk.scanid.ocr.driving.LicenceTextParser;
import com.zennetia.android.sdk.scanid.parsers.licence.union.UnionLicenceBackParser;
import com.zennetia.android.sdk.scanid.parsers.licence.union.UnionLicenceFrontParser;
import com.zennetia.android.sdk.scanid.parse.pan.PanCardParser;
import com.zennetia.android.sdk.scanid.parser.id.IdTypeResolver;
import com.zennetia.android.sdk.scanid.parser.id.PptBackParser;
import com.zennetia.android.sdk.scanid.activities.IDScannerActivity;
import com.zennetia.android.sdk.scanid.callback.ScanStepCallback;
import com.zennetia.android.sdk.scanid.response.OctusResult;
import com.zennetia.android.sdk.scanid.support.ScanOption;
import com.zennetia.android.sdk.scanid.support.ScanResultParser;
import com.zennetia.android.sdk.scanid.support.TempDataPoint;
import com.zennetia.android.sdk.scanid.util.Country;
import com.zennetia.android.sdk.scanid.util.Document;
import com.zennetia.android.sdk.scanid.util.DocumentRegions;
import com.zennetia.android.sdk.scanid.util.Utility;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.android.gms.vision.text.Text;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.googlecode.tesseract.android.TessBaseAPI;
import com.innovatrics.mrz.MrzParser;
import com.innovatrics.mrz.MrzRange;
import com.innovatrics.mrz.MrzRecord;
import com.innovatrics.mrz.types.MrzDocumentCode;
import com.scanlibrary.MrzImages;
import com.scanlibrary.ScanActivity;
import com.yanzhenjie.zbar.Config;
import com.yanzhenjie.zbar.Image;
import com.yanzhenjie.zbar.ImageScanner;
import com.yanzhenjie.zbar.Symbol;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IdDocumentDetector extends Detector implements ScanStepCallback {
    private static final String LOG_TAG = IdDocumentDetector.class.getSimpleName();
    /**
     * Static, so every detector instance shares one value even though the constructor writes it
     * through this. While it is true, receiveFrame skips each frame and processTextBlocks does not
     * save the auto-detected photo. The constructor clears it only in AUTO scan mode, and
     * advancePage sets it again after each side.
     */
    public static boolean scanPaused;
    /**
     * Set once front-side DRV text for Country.IN contains "UNION OF INDIA" in any case. From then
     * on the union front parser handles every front frame and the union back parser handles the
     * back, whatever stateIndex says; nothing in this class clears it again.
     */
    public boolean unionFound;
    public TextRecognizer textRecognizer;
    public FaceDetector faceDetector;
    /**
     * Set during VID front OCR from where the face sits relative to the text. It steers the
     * preprocessing of later frames on both sides: false means grayscale input, true means
     * background removal. On the VID back it also doubles the lower bound handed to
     * processTextBlocks.
     */
    public boolean faceCentered;
    /**
     * For ADR back sides: true when an address keyword block starts well left of centre or when a
     * barcode is detected on the back. It chooses between cropping around the address blocks and
     * cropping only the right half of the text box, and switches off the extra crop path in
     * cropTextRegion.
     */
    public boolean addressOnLeft;
    public BarcodeDetector barcodeDetector;
    public int frameWidth;
    public int frameHeight;
    /**
     * Failure counter shared by two separate cases: IMG_ADR masking, which accepts an image after
     * 3 failed masks, and the VID PDF417 path for Country.NG, which gives up on the second barcode
     * after 15 misses. The document type is fixed in the constructor, so the two uses do not mix.
     */
    public int scanFailedCount;
    /**
     * True when the last processTextBlocks call found a card through getScanVerticalID. IMG_ADR
     * front masking only runs while it is set, and face-detection misses are only reported to the
     * activity while it is set.
     */
    public boolean autoFrontSaved;
    public boolean stableFound;
    public boolean blurDetected;
    public boolean glareDetected;
    public int pageTotal = 1;
    public int retryCount = 0;
    public int scanRetryCount;
    /**
     * The one result object for the whole scan; every parser gets this reference and writes into
     * it, and it goes to activity.done after the last side.
     */
    public OctusResult result;
    public boolean faceFound;
    public boolean textFound;
    /**
     * Initialised in the constructor and used only for reading MRZ lines in receiveFrame;
     * onMrzFinished ends it.
     */
    public TessBaseAPI tessApi;
    public String maskStatus;
    public boolean qrFound;
    public boolean rotated;
    // Form 16's fifth step flag (after qrFound, faceFound, stableFound, rotated); set by its parser.
    public boolean amountFound;
    // Set by the Aadhaar front parser when it sees a 16-digit (new) number.
    public boolean newAdr;
    /**
     * Whole-card image from the MRZ locator. When set, it is saved as the side photo in preference
     * to photoBitmap.
     */
    public Bitmap idImage;
    /**
     * Public flag set by other code; receiveFrame then saves the current card image once, choosing
     * photo1 or photo2 by pageIndex rather than by sideIndex.
     */
    public boolean photoPending;
    /**
     * Latest crop handed to the parsers by cropTextRegion or processTextBlocks; each pass
     * overwrites it.
     */
    private Bitmap croppedBitmap;
    /**
     * Present only when the activity supplies a RenderScript context; without it rotateBitmapRs
     * falls back to a Matrix rotation. It is destroyed once the last side is done.
     */
    private RenderScriptImageFilter rsFilter;
    private RenderScript renderScript;
    private IDScannerActivity activity;
    private ScanActivity scanHelper;
    /**
     * One entry per side to scan. Its primary, secondary, strict and code flags select the MRZ,
     * barcode, OCR and face steps in receiveFrame, and the list size decides when advancePage
     * finishes the scan.
     */
    private List<ScanOption> pageSides;
    /**
     * Index into pageSides. Unlike sideIndex it always starts at 0, and advancePage raises it only
     * while another side remains, so pageSides.get(pageIndex) stays in range.
     */
    private int pageIndex;
    private int frameCount;
    /**
     * Stops a second frame from starting while one is being worked on; receiveFrame sets it before
     * the work and clears it in a finally block.
     */
    private boolean processing;
    private Object frameLock = new Object();
    private Document documentType;
    private Utility.Side side;
    private Country country;
    private Utility.SubType subType;
    private TempDataPoint scanInfo;
    private Utility.Orientation orientation;
    private List<String> pendingTexts;
    /**
     * Set when the front is accepted, either through onOcrFinished or by a branch in this class;
     * receiveFrame turns it into ocrDone. backDone plays the same part for the back.
     */
    private boolean frontDone;
    private boolean backDone;
    /**
     * currentQuality and tempQuality hold the latest score and the score of the kept image;
     * checkStableFrame compares them to decide that the camera has settled.
     */
    private int currentQuality;
    private int tempQuality;
    private ScanStepCallback callback;
    /**
     * Crop rectangle as left, top, width and height. It is computed from the first frame's size
     * and reused for every later frame, so frames are expected to keep that size.
     */
    private int[] cropRect;
    /**
     * Corner points of text blocks, faces and barcodes gathered in one OCR pass; rebuilt at the
     * start of each runOcrWithoutDetection.
     */
    private List<Point> cornerPoints;
    /**
     * 0 for the front and 1 for the back. It picks the parser branch, the photo slot and which of
     * frontDone and backDone counts. The constructor starts it at 1 for back-only scans of some
     * types.
     */
    private int sideIndex;
    /**
     * Text of the latest recognition in reading order, one block per CRLF-ended line;
     * processTextBlocks and extractText both replace it.
     */
    private StringBuilder ocrText;
    /**
     * faceDone, ocrDone, mrzDone and secondaryDone are the four step flags; when all are true
     * receiveFrame calls advancePage, which clears them for the next side.
     */
    private boolean faceDone;
    private boolean ocrDone;
    private boolean mrzDone;
    /**
     * True once the side photo has been written, so it is saved at most once per side.
     */
    private boolean photoSaved;
    private boolean secondaryDone;
    /**
     * True once processTextBlocks or cropTextRegion has saved an auto-detected card image for this
     * side.
     */
    private boolean frontPhotoSaved;
    /**
     * The current frame as a bitmap, replaced on each processed frame. Several steps of the same
     * frame crop it again.
     */
    private Bitmap frameBitmap;
    /**
     * Last card image given to a parser, or the MRZ locator's card image. The face step searches
     * this bitmap, not the raw frame.
     */
    private Bitmap lastBitmap;
    /**
     * Reused RenderScript output, sized with width and height swapped from the first bitmap it
     * rotates.
     */
    private Bitmap rotatedBitmap;
    /**
     * Two barcode payloads for the VID PDF417 path for Country.NG, gathered across frames: slot 1
     * takes format code 1, slot 0 takes format code 2048 or the other barcode. Decoding starts
     * once both are non-null.
     */
    private String[] barcodeData;
    private ImageScanner imageScanner;
    private Bitmap qrBitmap;
    /**
     * Created on the first accepted MRZ and reused afterwards; receiveFrame fills its result
     * directly.
     */
    private IdTypeResolver mrzHandler;
    private Utility.ScanMode scanMode;
    private PanCardParser panParser;
    /**
     * 0 until a front DRV frame for Country.IN names a state: 1 after "KARNATAKA", 2 after "TAMIL"
     * or "MILNADU". The back side uses it to pick a parser, and with 0 no back parser runs.
     */
    private int stateIndex = 0;
    /**
     * Outcome of the latest maskAadhaarNumber call: true only when a three-group number was found
     * away from the image edge and painted over.
     */
    private boolean aadhaarMasked;
    /**
     * Counts secondary-step frames in which the vision detector found no barcode; above 80 the
     * result gets error code "811". Nothing here resets it.
     */
    private int barcodeMissCount;
    /**
     * Face retries allowed before the face step is given up: 15 failed attempts when true, 8 when
     * false.
     */
    private boolean faceRetryLimitHigh = true;
    private int faceAttemptCount;
    /**
     * Card image set through setCardImage, masked or watermarked by document type; saved as the
     * side photo when idImage is null.
     */
    private Bitmap photoBitmap;
    /**
     * These three parsers, like the PAN parser, are built once and reused on later frames; most
     * other parsers here are built anew for each frame.
     */
    private VoterIdOcrParser indiaVoterFrontParser;
    private NidOcrParser nigeriaVoterParser;
    private IndiaVoterIdBackParser indiaVoterBackParser;
    /**
     * Best card image kept by checkStableFrame while it waits for a frame whose score neither
     * beats it nor falls far below it.
     */
    private Bitmap stableBitmap;

    /**
     * Builds the detectors and the Tesseract engine, stores the scan settings and starts empty
     * result and scan-info objects. Construction does not start work by itself: frames are only
     * processed while scanPaused is false.
     */
    public IdDocumentDetector(IDScannerActivity activity, List<ScanOption> pageSides, String datapath, String language, Document documentType, Utility.SubType subType, Country country, boolean faceRetryLimitHigh, String maskStatus, Utility.Side side, Utility.Orientation orientation, Utility.ScanMode scanMode) {
        this.activity = activity;
        this.pageIndex = 0;
        this.frameCount = 0;
        this.scanMode = scanMode;
        // Only AUTO mode starts with frames accepted; every other mode starts with scanPaused
        // true.
        if (scanMode == Utility.ScanMode.AUTO)
            this.scanPaused = false;
        else
            this.scanPaused = true;
        this.processing = false;
        this.pageSides = pageSides;
        this.scanHelper = new ScanActivity();
        // Tracking is off, so each detect call looks at one image on its own; landmarks are
        // requested though only positions and sizes are read in this class.
        faceDetector = new FaceDetector.Builder(activity)
                .setTrackingEnabled(false)
                .setMode(FaceDetector.FAST_MODE)
                .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                .build();
        barcodeDetector = new BarcodeDetector.Builder(activity).setBarcodeFormats(0).build();
        tessApi = new TessBaseAPI();
        // init loads the trained data for language from datapath; the character whitelist and page
        // mode are set again for each MRZ read.
        tessApi.init(datapath, language);
        result = new OctusResult("", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "N,N", "", "", "", "", "", "",
                "");
        // Values carried between frames and handed to every parser; receiveFrame keeps the
        // previous MRZ first line in its value1.
        scanInfo = new TempDataPoint("", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "");
        this.pendingTexts = new ArrayList<>();
        this.faceDone = false;
        this.mrzDone = false;
        this.ocrDone = false;
        this.photoSaved = false;
        this.secondaryDone = false;
        this.frontPhotoSaved = false;
        this.documentType = documentType;
        this.side = side;
        this.subType = subType;
        this.country = country;
        this.faceRetryLimitHigh = faceRetryLimitHigh;
        this.orientation = orientation;
        // The detector is its own callback, so parsers that finish a step call back into
        // onOcrFinished, onMrzFinished or onAuxFinished here.
        callback = this;
        autoFrontSaved = false;
        this.maskStatus = maskStatus;
        // The activity's RenderScript context is used for rotation only; convertFrame and the
        // sharpening step create and destroy their own contexts.
        renderScript = activity.getRs();
        if (renderScript != null) {
            rsFilter = new RenderScriptImageFilter(renderScript);
        }
        barcodeData = new String[2];
        imageScanner = new ImageScanner();
        // For these types a BACK-only scan starts at sideIndex 1, so the first frames already go
        // to the back-side parsers and the photo lands in photo2. Every other combination,
        // including BACK for other types, starts at 0.
        if (side == Utility.Side.BACK && ((documentType == Document.ADR && subType == Utility.SubType.OCR) ||
                documentType == Document.PPT ||
                documentType == Document.IMG_ADR ||
                documentType == Document.IMG_ANY ||
                (documentType == Document.VID) ||
                (documentType == Document.VID && country == Country.NG) ||
                (documentType == Document.DRV && country == Country.NG) ||
                (documentType == Document.DRV && country == Country.IN) ||
                (documentType == Document.NID && country == Country.PL))) {
            sideIndex = 1;
        } else {
            sideIndex = 0;
        }
    }

    /**
     * Plain-Java 3×3 convolution, used for the PDF417 crop on older SDKs. Each inner pixel takes
     * the weighted sum of its neighbourhood per channel, clamped to 0–255; the one-pixel border is
     * never written. With the kernel passed from receiveFrame, 5 in the centre and −1 at the four
     * sides, a flat area of 100 stays 100 (500 − 400), while a centre of 200 amid 100s gives 1000
     * − 400 = 600, clamped to 255.
     */
    private static Bitmap applyKernel(Bitmap bitmap, float[][] kernel) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int red, green, blue, alpha;
        // pixels[mx][my] and kernel[kx][ky] are both indexed column first, so a kernel written row
        // by row is read transposed; symmetric kernels like the one used here give the same
        // result.
        for (int mapx = 0 + 1; mapx <= width - 2; mapx++) {
            for (int mapy = 0 + 1; mapy <= height - 2; mapy++) {
                int[][] pixels = new int[3][3];
                for (int mx = 0; mx < 3; mx++) {
                    for (int my = 0; my < 3; my++) {
                        pixels[mx][my] = bitmap.getPixel(mapx - 1 + mx, mapy - 1 + my);
                    }
                }
                red = 0;
                green = 0;
                blue = 0;
                alpha = 0;

                for (int kx = 0; kx < 3; kx++) {
                    for (int ky = 0; ky < 3; ky++) {
                        // The compound assignment converts to int after each term, so fractional
                        // products are truncated step by step.
                        alpha += Color.alpha(pixels[kx][ky]) * kernel[kx][ky];
                        red += Color.red(pixels[kx][ky]) * kernel[kx][ky];
                        green += Color.green(pixels[kx][ky]) * kernel[kx][ky];
                        blue += Color.blue(pixels[kx][ky]) * kernel[kx][ky];
                    }
                }
                alpha = (alpha < 0) ? 0 : alpha > 255 ? 255 : alpha;
                red = (red < 0) ? 0 : red > 255 ? 255 : red;
                green = (green < 0) ? 0 : green > 255 ? 255 : green;
                blue = (blue < 0) ? 0 : blue > 255 ? 255 : blue;
                result.setPixel(mapx, mapy, Color.argb(alpha, red, green, blue));
            }
        }
        return result;
    }

    /**
     * Turns the vision Frame into an ARGB bitmap at the metadata size. Both paths read
     * getGrayscaleImageData as NV21: with RenderScript available, the YUV-to-RGB intrinsic fills
     * an RGBA allocation; otherwise the data goes through a JPEG at quality 100 and is decoded
     * back.
     */
    private Bitmap convertFrame(Frame frame) {
        int mWidth = frame.getMetadata().getWidth();
        int mHeight = frame.getMetadata().getHeight();
        Bitmap mBitmap = null;
        if (renderScript != null) {
            byte[] data = frame.getGrayscaleImageData().array();
            // A fresh context is created and destroyed on every frame; the renderScript field is
            // only checked for null here.
            RenderScript rs = RenderScript.create(activity);

            ScriptIntrinsicYuvToRGB yuvToRgbIntrinsic = ScriptIntrinsicYuvToRGB.create(rs,
                    Element.U8_4(rs));
            Allocation aIn = Allocation.createTyped(rs, new Type.Builder(rs,
                    Element.U8(rs)).setX(data.length).create(), Allocation.USAGE_SCRIPT);
            Allocation aOut = Allocation.createTyped(rs, new Type.Builder(rs,
                    Element.RGBA_8888(rs)).setX(mWidth).setY(mHeight).create(), Allocation.USAGE_SCRIPT);
            aIn.copyFrom(data);
            yuvToRgbIntrinsic.setInput(aIn);
            yuvToRgbIntrinsic.forEach(aOut);
            mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            aOut.copyTo(mBitmap);
            yuvToRgbIntrinsic.destroy();
            rs.destroy();
        } else {
            YuvImage yuvimage = new YuvImage(frame.getGrayscaleImageData().array(), ImageFormat.NV21, mWidth, mHeight, null);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            yuvimage.compressToJpeg(new Rect(0, 0, mWidth, mHeight), 100, baos);
            byte[] rawImage = baos.toByteArray();
            mBitmap = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length);
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return mBitmap;
    }

    /**
     * Decodes with the ZBar scanner: the ARGB pixels are wrapped as "RGB4" and converted to "Y800"
     * grayscale before scanning. mode enables QR or PDF417 on the shared imageScanner, so a type
     * enabled once stays enabled for later calls. When several symbols are found the last one's
     * data is returned; with none the result is null.
     */
    private String decodeBarcode(Bitmap bitmap, String mode) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Image inputImage = new Image(width, height, "RGB4");
        inputImage.setData(pixels);
        if (mode.equals("QR_Code")) {
            imageScanner.setConfig(Symbol.QRCODE, Config.ENABLE, 1);
        } else if (mode.equals("PDF417")) {
            imageScanner.setConfig(Symbol.PDF417, Config.ENABLE, 1);
        }
        int symbolCount = imageScanner.scanImage(inputImage.convert("Y800"));
        String resultStr = null;
        if (symbolCount != 0) {
            for (Symbol sym : imageScanner.getResults()) {
                resultStr = sym.getData();
            }
        }
        return resultStr;
    }

    /**
     * Crops the text box plus padding on each side and hands crop and text to parseByDocument,
     * keeping the crop as lastBitmap. For example x1 100, x2 500, y1 50, y2 250 with 12-pixel
     * padding gives a 424 × 224 crop from (88, 38). When the padded box is empty or leaves the
     * bitmap, the whole bitmap is used. ADR backs with the address on the right take a separate
     * path.
     */
    private void cropTextRegion(Bitmap bitmap, StringBuilder ocrText, int x1, int x2, int y1, int y2, int padX, int padY) {
        int width = x2 - x1 + 2 * padX;
        int height = y2 - y1 + 2 * padY;
        // With no text found, x1 starts at the image width and x2 at 0, so width is negative and
        // this branch keeps the full bitmap.
        if (width < 0 || height < 0 || x1 < padX || y1 < padY || x1 - padX + (x2 - x1) + 2 * padX > bitmap.getWidth() || y1 - padY + (y2 - y1) + 2 * padY > bitmap.getHeight()) {
            croppedBitmap = bitmap;
        } else {
            croppedBitmap = Bitmap.createBitmap(bitmap, x1 - padX, y1 - padY, width, height);
        }
        // Here the crop is recognised again on its own and only its text is parsed; if the crop
        // yields no text, nothing is parsed and lastBitmap keeps its old value.
        if (sideIndex == 1 && documentType == Document.ADR && !addressOnLeft) {
            String croppedText = extractText(croppedBitmap);
            if (!croppedText.isEmpty()) {
                Bitmap upCroppingOfVerticalAadhaar = scanHelper.getScanVerticalID(bitmap);
                if (upCroppingOfVerticalAadhaar != null) {
                    croppedBitmap = upCroppingOfVerticalAadhaar;
                    if (!frontPhotoSaved) {
                        int qualityBitmapValue = scanHelper.getQualityBitmapValue(croppedBitmap);
                        // Card images scoring 120 or less are not saved as the side photo; a later
                        // frame gets another chance.
                        if (qualityBitmapValue > 120) {
                            frontPhotoSaved = true;
                            String photoPath = saveBitmap(croppedBitmap);
                            if (!photoPath.isEmpty()) {
                                if (sideIndex == 0) {
                                    result.setPhoto1(photoPath);
                                } else if (sideIndex == 1) {
                                    result.setPhoto2(photoPath);
                                }
                            }
                            new StringBuilder().append("processOCRData: Image Saved: First ").append(croppedBitmap);
                        }
                    }
                } else {
                    // Widen the text region to the left so the whole address area is kept
                    int textWidth = x2 - x1;
                    // textWidth / 2 * 2 rounds textWidth down to even, so left sits about one text
                    // width further left. Example x1 600, x2 1000, padX 30: textWidth 400, left
                    // 170, cropWidth 930, a crop from 170 to 1100 that needs a bitmap at least
                    // 1100 wide; otherwise the uncropped bitmap is used.
                    int left = x1 - textWidth / 2 * 2 - padX;
                    int cropWidth = x2 - textWidth / 4 + padX;
                    int top = y1 - padY;
                    int cropHeight = y2 - y1 + padY * 2;
                    // left and top must be strictly positive, so a box touching the left or top
                    // edge keeps the whole bitmap.
                    if (left > 0 && top > 0 && cropWidth <= bitmap.getWidth() && cropHeight <= bitmap.getHeight() && left + cropWidth <= bitmap.getWidth() && top + cropHeight <= bitmap.getHeight()) {
                        new StringBuilder().append(left).append(" ").append(cropWidth).append(" ").append(top).append(" ").append(cropHeight).append(" Input ").append(bitmap.getWidth()).append(" ").append(bitmap.getHeight());
                        bitmap = Bitmap.createBitmap(bitmap, left, top, cropWidth, cropHeight);
                    }
                    croppedBitmap = bitmap;
                }
                parseByDocument(croppedText, croppedBitmap);
                lastBitmap = croppedBitmap;
            }
            return;
        }
        // Every other case parses the full OCR text of the frame together with the crop.
        parseByDocument(ocrText.toString(), croppedBitmap);
        lastBitmap = croppedBitmap;
    }

    /**
     * Orders the blocks, joins their text into ocrText and chooses how to crop before parsing.
     * CQL, FRM16, GST and ADR backs with the address on the right go straight to cropTextRegion.
     * Other types first try getScanVerticalID on the whole bitmap: a found card is parsed with the
     * full text, sets autoFrontSaved, and is saved once as the side photo when it scores above 120
     * and scanning is not paused. Without a card the text box is cropped.
     */
    private void processTextBlocks(Bitmap bitmap, List<TextBlock> blockList, int x1, int x2, int y1, int y2, int padX, int padY) {
        // Sorted by top edge, and by left edge only when two tops are equal, so blocks on one
        // visual line with slightly different tops come out in top order.
        Collections.sort(blockList, (lhs, rhs) -> {
            int diffY = lhs.getBoundingBox().top - rhs.getBoundingBox().top;
            int diffX = lhs.getBoundingBox().left - rhs.getBoundingBox().left;
            if (diffY != 0) {
                return diffY;
            }
            return diffX;
        });
        ocrText = new StringBuilder();
        for (TextBlock textBlock : blockList) {
            if (textBlock != null && textBlock.getValue() != null) {
                ocrText.append(textBlock.getValue());
                ocrText.append("\r\n");
            }
        }
        if (documentType == Document.CQL
                || (sideIndex == 1 && documentType == Document.ADR && !addressOnLeft)
                || (documentType == Document.FRM16)
                || (documentType == Document.GST)
        ) {
            // Cleared because these cases never run card detection; IMG_ADR masking and face-miss
            // reporting read it.
            autoFrontSaved = false;
            cropTextRegion(bitmap, ocrText, x1, x2, y1, y2, padX, padY);
            return;
        }
        Bitmap upCroppingOfVerticalAadhaar = scanHelper.getScanVerticalID(bitmap);
        if (upCroppingOfVerticalAadhaar != null) {
            croppedBitmap = upCroppingOfVerticalAadhaar;
            parseByDocument(ocrText.toString(), croppedBitmap);
            lastBitmap = croppedBitmap;
            autoFrontSaved = true;
            new StringBuilder().append("processOCRData: isAutoFrontImageSaved: ").append(frontPhotoSaved);
            if (!frontPhotoSaved) {
                int qualityBitmapValue = scanHelper.getQualityBitmapValue(croppedBitmap);
                if (qualityBitmapValue > 120 && !scanPaused) {
                    frontPhotoSaved = true;
                    String photoPath = saveBitmap(croppedBitmap);
                    if (!photoPath.isEmpty()) {
                        if (sideIndex == 0) {
                            result.setPhoto1(photoPath);
                        } else if (sideIndex == 1) {
                            result.setPhoto2(photoPath);
                        }
                    }
                    new StringBuilder().append("processOCRData: Image Saved: First ").append(croppedBitmap);
                }
            }
            return;
        }
        autoFrontSaved = false;
        cropTextRegion(bitmap, ocrText, x1, x2, y1, y2, padX, padY);
    }

    /**
     * Routes recognised text to the parser for the document type and country, with a front branch
     * for sideIndex 0 and a back branch otherwise. Parsers receive this detector, the shared
     * result and the callback; the branches handled here set frontDone or backDone and call
     * setCardImage themselves. Types with no matching case do nothing.
     */
    private void parseByDocument(String text, Bitmap bitmap) {
        // Line breaks become spaces so keyword checks can span lines; the parsers still get the
        // original text with its line breaks.
        String singleLineText = text.replaceAll("\\r\\n|\\n", " ");

        if (sideIndex == 0) {
            new StringBuilder().append(pageIndex).append(" Front Side");
            new StringBuilder().append("ID - ").append(documentType).append(" Country - ").append(country);
            switch (documentType) {
                case ADR:
                    new AadhaarFrontParser(this, result, callback).parseAadhaarFront(text, bitmap, scanInfo);
                    break;
                case PAN:
                    if (singleLineText.contains("TAX")) {
                        showIdType("Pan Card");
                    }
                    // Kept across frames, as are the VID parsers below; the other parsers are
                    // built anew on every call.
                    if (panParser == null) {
                        panParser = new PanCardParser(this, activity, result, callback);
                    }
                    panParser.parsePanText(text, bitmap, scanInfo);
                    break;
                case GST:
                    new GstCertificateParser(this, result, callback).parse(text, scanInfo);
                    break;
                case DRV:
                    if (country == Country.IN) {
                        // The union check runs first and sticks, so a later frame without that
                        // phrase still goes to the union parser; state detection only runs while
                        // it is unset.
                        if (!unionFound && singleLineText.toUpperCase().contains("UNION OF INDIA")) {
                            showIdType("Driving Licence UNION");
                            unionFound = true;
                        }
                        if (unionFound) {
                            new UnionLicenceFrontParser(this, activity, result, callback).parseLicence(text, bitmap, scanInfo);
                        } else if (singleLineText.toUpperCase().contains("KARNATAKA")) {
                            showIdType("Driving Licence KA");
                            stateIndex = 1;
                            new KarnatakaLicenceParser(this, activity, result, callback).setOcrText(text, bitmap, scanInfo);
                        } else if (singleLineText.toUpperCase().contains("TAMIL") || singleLineText.toUpperCase().contains("MILNADU")) {
                            showIdType("Driving Licence TN");
                            stateIndex = 2;
                            new DrivingLicenceParser(this, activity, result, callback).parseOcrTypeB(text, bitmap, scanInfo);
                        }
                    } else if (country == Country.GB) {
                        new UkLicenceParser(this, result, callback).parseText(text, bitmap, scanInfo);
                    } else if (country == Country.AU) {
                        new NswLicenceParser(this, result, callback).parseText(text, bitmap, scanInfo);
                    } else if (country == Country.NG && text.contains("NIGERIA") && text.contains("LICENCE")) {
                        activity.setIdTypeFrontSide("Nigeria Driver Licence");
                        frontDone = true;
                        setCardImage(bitmap);
                    }
                    break;
                case FRM16:
                    new FormSixteenParser(this, result, callback).parse(text, scanInfo);
                    break;
                case VID:
                    if (country == Country.IN) {
                        if (indiaVoterFrontParser == null) {
                            indiaVoterFrontParser = new VoterIdOcrParser(this, result, callback);
                        }
                        indiaVoterFrontParser.parseFrontSide(text, bitmap, scanInfo);
                    } else if (country == Country.NG) {
                        if (nigeriaVoterParser == null) {
                            nigeriaVoterParser = new NidOcrParser(this, result, callback);
                        }
                        nigeriaVoterParser.parseNidOcr(text, bitmap, scanInfo);
                    }
                    break;
                case NID:
                    // PL cards and any MRZ sub type go to NationalIdParser; other countries are
                    // matched one by one, and a country outside SG, EG and VN parses nothing.
                    if (country != Country.PL && subType != Utility.SubType.MRZ) {
                        if (country == Country.SG) {
                            new VoterCardParser(this, result, callback).parseVoterCard(text, bitmap, scanInfo);
                        } else if (country == Country.EG) {
                            parseEgyptNid(text, bitmap);
                        } else if (country == Country.VN) {
                            new VietnamIdFrontParser(this, result, callback).parseFrontText(text, bitmap, scanInfo);
                        }
                    } else {
                        new NationalIdParser(this, result, callback).parseNationalId(text, bitmap, scanInfo);
                    }
                    break;
                case CQL:
                    new BankDetailsParser(this, result, callback).parse(text, bitmap, scanInfo);
                    break;
                case IMG_ANY:
                    // The text is ignored; acceptance depends only on frame stability.
                    checkStableFrame();
                    break;
                case IMG_ADR:
                    // Accepts a 4-4-4 digit group such as "1234 5678 9012" or a masked one such as
                    // "XXXX XXXX 9012". find is unanchored, so a longer digit run containing such
                    // a group also matches.
                    Pattern digitPattern = Pattern.compile("((\\d{4}( )){2}\\d{4})");
                    Pattern xMaskPattern = Pattern.compile("((X{4}( )){2}\\d{4})");
                    Matcher matcher = digitPattern.matcher(text);
                    Matcher matcher2 = xMaskPattern.matcher(text);
                    if (matcher.find() || matcher2.find()) {
                        // Only frames whose card was located by processTextBlocks are masked.
                        if (autoFrontSaved) {
                            Bitmap mBitmap = maskAadhaarNumber(bitmap);
                            if (mBitmap != null) {
                                // A successful mask accepts the front at once and resets the
                                // counter; otherwise the third failure without a success between
                                // accepts the image as it is. For example failures on frames 1 and
                                // 2 leave the side open, and a third sets frontDone.
                                if (aadhaarMasked) {
                                    setCardImage(mBitmap);
                                    frontDone = true;
                                    scanFailedCount = 0;
                                    result.setDocumentType(documentType.toString());
                                    result.setCountry(country.toString());
                                } else {
                                    scanFailedCount++;
                                    if (scanFailedCount >= 3) {
                                        scanFailedCount = 0;
                                        setCardImage(mBitmap);
                                        frontDone = true;
                                        result.setDocumentType(documentType.toString());
                                        result.setCountry(country.toString());
                                    }
                                }
                            }
                        }
                    }
                    break;
                case FID:
                    // The text is ignored here; saveFidFrame works on the current frame instead.
                    saveFidFrame();
                    break;
                default:
                    break;
            }
        } else {
            new StringBuilder().append("Parse : Type ").append(documentType).append(" current side ").append(pageIndex);
            switch (documentType) {
                case ADR:
                    new AddressParser(this, result, callback).parseAddress(text, bitmap, scanInfo);
                    break;
                case PPT:
                    if (country == Country.IN) {
                        new PptBackParser(this, result, callback).parse(text, bitmap, scanInfo);
                    }
                    break;
                case DRV:
                    if (country == Country.IN) {
                        if (unionFound) {
                            new UnionLicenceBackParser(this, result, callback).parseBackText(text, bitmap, scanInfo);
                        } else {
                            // stateIndex comes from the front side; when the front never matched a
                            // state it stays 0 and no back parser runs.
                            switch (stateIndex) {
                                case 1:
                                    new KarnatakaLicenceBackParser(this, activity, result, callback).setOcrText(text, bitmap, scanInfo);
                                    break;
                                case 2:
                                    new LicenceTextParser(this, result, callback).parseOcrText(text, bitmap, scanInfo);
                                    break;
                            }
                        }
                    }
                    break;
                case VID:
                    if (country == Country.IN) {
                        if (indiaVoterBackParser == null) {
                            indiaVoterBackParser = new IndiaVoterIdBackParser(this, result, callback);
                        }
                        indiaVoterBackParser.parseBackSide(text, bitmap, scanInfo);
                    }
                    break;
                case NID:
                    if (country == Country.EG) {
                        // Accepts the back when width divided by height lies from 1.50 up to but
                        // not including 1.85; 856 × 540 gives about 1.585 and passes, while a
                        // square at 1.0 does not.
                        double frameAspectRatio = (double) bitmap.getWidth() / bitmap.getHeight();
                        if (frameAspectRatio >= 1.50 && frameAspectRatio < 1.85) {
                            setCardImage(bitmap);
                            backDone = true;
                        }
                    }
                    break;
                case IMG_ANY:
                    checkStableFrame();
                    break;
                case IMG_ADR:
                    // Any one of these phrases marks an IMG_ADR back; case is ignored.
                    if (text.toUpperCase().contains("UNIQUE") ||
                            text.toUpperCase().contains("AUTHORITY OF INDIA") ||
                            text.toUpperCase().contains("IDENTIFICATION")) {
                        Bitmap mBitmap = maskAadhaarNumber(bitmap);
                        if (mBitmap != null) {
                            if (aadhaarMasked) {
                                setCardImage(mBitmap);
                                backDone = true;
                            } else {
                                // As on the front, a third failed mask accepts the unmasked image.
                                scanFailedCount++;
                                if (scanFailedCount >= 3) {
                                    setCardImage(mBitmap);
                                    backDone = true;
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Copies src onto a new bitmap of the same size and config and writes the text once across it
     * in red at alpha 60 and size 64. The canvas is turned −45 degrees about the point at half the
     * width and two thirds of the height, and the text starts at that point, so it runs up and to
     * the right. src is left as it was.
     */
    private static Bitmap watermarkBitmap(Bitmap src, String watermark) {
        final int w = src.getWidth();
        final int h = src.getHeight();
        final Bitmap result = Bitmap.createBitmap(w, h, src.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setTextSize(64);
        paint.setAlpha(60);
        paint.setAntiAlias(true);
        paint.setUnderlineText(false);
        canvas.save();
        canvas.rotate(-45, w / 2, h * 2 / 3);
        canvas.drawText(watermark, w / 2, h * 2 / 3, paint);
        return result;
    }

    /**
     * Crops and rotates the current frame and, when its score exceeds 200, runs text recognition
     * on it. The text is not parsed here; extractText leaves it in ocrText.
     */
    private void saveFidFrame() {
        Bitmap croppedBitmap = cropAndRotate(frameBitmap);
        Bitmap qualityBitmap = croppedBitmap;
        int qualityBitmapValue = scanHelper.getQualityBitmapValue(qualityBitmap);
        if (qualityBitmapValue > 200) {
            qualityBitmap = croppedBitmap;
            extractText(qualityBitmap);
        }
    }

    /**
     * Takes the first match of two letters and seven digits, such as "AB1234567", as document
     * number 1. Acceptance then looks at the stored number, so a number read on an earlier frame
     * still lets a later frame with proportions in [1.50, 1.85) set frontDone.
     */
    private void parseEgyptNid(String text, Bitmap bitmap) {
        Pattern documentNumberPattern = Pattern.compile("[a-zA-Z]{2}\\d{7}");
        Matcher documentMatcher = documentNumberPattern.matcher(text);

        if (documentMatcher.find()) {
            String documentNumber = documentMatcher.group();
            result.setDocumentNumber1(documentNumber);
        }
        if (!result.getDocumentNumber1().isEmpty()) {
            double frameAspectRatio = (double) bitmap.getWidth() / bitmap.getHeight();
            if (frameAspectRatio >= 1.50 && frameAspectRatio < 1.85) {
                setCardImage(bitmap);
                frontDone = true;
            }
        }
    }

    /**
     * Picks a settled card image for IMG_ANY. The frame is cropped and rotated, a card is located
     * and scored, and scores under 60 are ignored. A score above the kept one, or more than 50
     * below it, replaces the kept image; any other score counts as stable and the kept image, not
     * the current one, becomes the card image. With 130 kept, 100 is stable, 140 replaces it, and
     * 70 replaces it too.
     */
    private void checkStableFrame() {
        Bitmap croppedBitmap = cropAndRotate(frameBitmap);

        Bitmap stableBitmap = scanHelper.getScanVerticalID(croppedBitmap);
        if (stableBitmap != null) {
            currentQuality = getQualityValue(stableBitmap);
            if (currentQuality >= 60) {
                new StringBuilder().append("Parse: selected: VAR current ").append(currentQuality).append(" temp ").append(tempQuality);
                if (currentQuality > tempQuality || currentQuality < tempQuality - 50) {
                    this.stableBitmap = stableBitmap;
                    tempQuality = currentQuality;
                } else {
                    new StringBuilder().append(stableBitmap.getWidth()).append("*").append(stableBitmap.getHeight());
                    new StringBuilder().append("Parse: selected: VAR current - stable frame found : ").append(getQualityValue(this.stableBitmap));
                    // On success the side's scan status becomes "Success"; the front also records
                    // document type and country.
                    if (sideIndex == 0) {
                        frontDone = true;
                        result.setDocumentType(documentType.toString());
                        result.setCountry(country.toString());
                        result.setFrontIdScanStatus("Success");
                    } else if (sideIndex == 1) {
                        backDone = true;
                        result.setBackIdScanStatus("Success");
                    }
                    setCardImage(this.stableBitmap);
                }
            }
        }
    }

    /**
     * Matrix rotation by 90 degrees with filtering; a null or empty bitmap is returned as it is.
     */
    private static Bitmap rotateBitmap90(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        return bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0
                ? Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true) : bitmap;
    }

    /**
     * Rotates by 90 degrees with RenderScript into a reused output bitmap. The input bitmap is
     * recycled unless it is the camera frame, which later steps of the same frame crop again, and
     * every call returns a copy of rotatedBitmap, so a crop kept from one frame is not overwritten
     * by the next.
     */
    private Bitmap rotateBitmapRs(Bitmap bitmap) {
        long rotateTime = System.currentTimeMillis();
        // Allocated once, with width and height swapped from the first input; the allocations
        // below are built from it, so later inputs are expected to have that same size.
        if (rotatedBitmap == null) {
            rotatedBitmap = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getWidth(), Bitmap.Config.ARGB_8888);
        }
        if (rsFilter != null) {
            rsFilter.setInputWidth(bitmap.getWidth());
            rsFilter.setInputHeight(bitmap.getHeight());
            Allocation input = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            rsFilter.setInputAllocation(input);
            Allocation output = Allocation.createFromBitmap(renderScript, rotatedBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            rsFilter.rotate90(output, output);
            output.copyTo(rotatedBitmap);
            new StringBuilder().append("rotateBitmap: T:").append(System.currentTimeMillis() - rotateTime);
            if (bitmap != frameBitmap) {
                bitmap.recycle();
            }
            return rotatedBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        // Without the filter the Matrix rotation is used and the input is not recycled.
        return rotateBitmap90(bitmap);
    }

    /**
     * Draws the bitmap through a zero-saturation colour matrix into a new ARGB_8888 bitmap,
     * leaving the input as it was.
     */
    private static Bitmap toGrayscale(Bitmap bitmap) {
        int height = bitmap.getHeight();
        Bitmap grayBitmap = Bitmap.createBitmap(bitmap.getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(grayBitmap);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return grayBitmap;
    }

    /**
     * The strict OCR step for one frame. The frame is cropped and rotated (CQL uses it whole),
     * dropped below a score floor, preprocessed by type and read by the vision TextRecognizer.
     * Corner points of all blocks, plus faces and a barcode for ADR, are folded into one box
     * x1..x2, y1..y2, and processTextBlocks crops and parses from that box with padding. VID
     * fronts also update faceCentered.
     */
    private void runOcrWithoutDetection(Bitmap bitmap) {
        StringBuilder logBuilder = new StringBuilder("startOcrProcessingWithoutDetection: image ");
        Bitmap inputBitmap = bitmap;
        logBuilder.append(bitmap);
        if (documentType != Document.CQL) {
            inputBitmap = cropAndRotate(bitmap);
        }
        if (inputBitmap == null) {
            activity.logFrameStatus(Utility.LOG_STATUS_NO_ID_DETECTED);
            return;
        }
        int quality = getQualityValue(inputBitmap);
        scanHelper.getGlareDetectedVar(inputBitmap);
        // The score must reach 80 for PPT with FRONT_BACK and 40 otherwise; weaker frames are
        // dropped without a status.
        if (quality < (documentType == Document.PPT && side == Utility.Side.FRONT_BACK ? 80 : 40)) {
            return;
        }
        // IMG_ANY skips text recognition; parseByDocument only runs the stability check for it.
        if (documentType == Document.IMG_ANY) {
            parseByDocument("", inputBitmap);
            return;
        }
        new StringBuilder().append(quality).append(" ");
        cornerPoints = new ArrayList<>();
        // Bounding box of all detected content, starting from the full image size
        int x1 = inputBitmap.getWidth();
        int y1 = inputBitmap.getHeight();
        Bitmap ocrBitmap = null;
        Bitmap halfBitmap;
        switch (documentType) {
            case VID:
                if (sideIndex == 0) {
                    if (!faceCentered) {
                        // With faceCentered false, VID fronts get grayscale before the colour
                        // enhancement; true switches to background removal. The flag is only
                        // updated later in this method, so its value comes from an earlier frame.
                        ocrBitmap = scanHelper.getMagicColorBitmap(toGrayscale(inputBitmap));
                    } else {
                        Bitmap noBackground = scanHelper.getImageWithoutBackground(inputBitmap);
                        ocrBitmap = scanHelper.getMagicColorBitmap(noBackground);
                        noBackground.recycle();
                    }
                }
                if (sideIndex == 1) {
                    new StringBuilder().append("startOcrProcessingWithoutDetection: scanFailedCount ").append(scanFailedCount);
                    // On the back, only the top half is read when the face was centred; otherwise
                    // the full image goes through grayscale.
                    halfBitmap = Bitmap.createBitmap(inputBitmap, 0, 0, inputBitmap.getWidth(), inputBitmap.getHeight() / 2);
                    if (!faceCentered) {
                        ocrBitmap = toGrayscale(inputBitmap);
                        halfBitmap.recycle();
                        break;
                    }
                    Bitmap noBackground = scanHelper.getImageWithoutBackground(halfBitmap);
                    ocrBitmap = scanHelper.getMagicColorBitmap(noBackground);
                    noBackground.recycle();
                    halfBitmap.recycle();
                }
                break;
            case CQL:
                halfBitmap = scanHelper.getImageWithoutBackground(inputBitmap);
                ocrBitmap = scanHelper.getMagicColorBitmap(halfBitmap);
                halfBitmap.recycle();
                break;
            default:
                ocrBitmap = toGrayscale(inputBitmap);
                break;
        }
        if (textRecognizer == null) {
            textRecognizer = new TextRecognizer.Builder(activity).build();
        }
        textRecognizer.isOperational();
        if (ocrBitmap == null) {
            return;
        }
        Frame frame = new Frame.Builder().setBitmap(ocrBitmap).build();
        SparseArray<TextBlock> items = textRecognizer.detect(frame);
        List<TextBlock> blockList = new ArrayList<>();
        List<TextBlock> addressBlocks = new ArrayList<>();
        // x2 and y2 start at 0 and x1, y1 at the full size, so the first corner point sets all
        // four; with no blocks the box stays inverted and cropTextRegion falls back to the whole
        // image.
        int y2 = 0;
        int x2 = 0;
        // Every block is kept for parsing, and each of its corner points can widen the box.
        for (int i = 0; i < items.size(); i++) {
            TextBlock block = items.valueAt(i);
            String language = block.getLanguage();
            new StringBuilder().append(block.getValue()).append(" lang--").append(language);
            blockList.add(block);
            for (Point point : block.getCornerPoints()) {
                new StringBuilder().append(" x:").append(point.x).append(" y:").append(point.y);
                cornerPoints.add(new Point(point.x, point.y));
                if (point.x < x1) {
                    x1 = point.x;
                }
                if (point.x > x2) {
                    x2 = point.x;
                }
                if (point.y < y1) {
                    y1 = point.y;
                }
                if (point.y > y2) {
                    y2 = point.y;
                }
            }
            if (documentType == Document.ADR) {
                String value = block.getValue();
                // Text from "ID_VID" onward is cut off when it appears after the start of the
                // block, so digits after it cannot match below.
                if (value.toUpperCase().contains("ID_VID") && value.indexOf("ID_VID") > 0) {
                    value = value.substring(0, value.indexOf("ID_VID"));
                }
                Matcher m1 = Pattern.compile("((\\d{4}( )){2}\\d{4})").matcher(value);
                Matcher m2 = Pattern.compile("((\\d{4}( )){3}\\d{4})").matcher(value);
                // A three-group number that is not part of a four-group one marks this block; its
                // matching component may then replace the box on one axis.
                if (m1.find() && !m2.find()) {
                    for (int j = 0; j < block.getComponents().size(); j++) {
                        Text component = block.getComponents().get(j);
                        if (Pattern.compile("((\\d{4}( )){2}\\d{4})").matcher(component.getValue()).find()) {
                            int centerX = component.getBoundingBox().centerX();
                            // otherCenterX holds the vertical centre of the component.
                            int otherCenterX = component.getBoundingBox().centerY();
                            // Numbers centred beyond x=350 take a fixed 700-pixel-wide horizontal
                            // window; others centred below y=500 take a vertical one.
                            if (centerX > 350) {
                                x1 = centerX - 350;
                                centerX += 350;
                                x2 = centerX;
                            } else if (otherCenterX > 500) {
                                // For example a component centred at y 600 sets y1 to 200 and y2
                                // to 670. Corner points of later blocks can still widen the box
                                // again.
                                y1 = otherCenterX - 400;
                                otherCenterX += 70;
                                y2 = otherCenterX;
                            }
                        }
                    }
                }
            }
            if (documentType == Document.ADR && sideIndex == 1 && (block.getValue().contains("Address")
                    || block.getValue().contains("S/O") || block.getValue().contains("D/O")
                    || block.getValue().contains("W/O") || block.getValue().contains("SIO")
                    || block.getValue().contains("DIO") || block.getValue().contains("WIO"))) {
                int left = block.getBoundingBox().left;
                int inputWidth = ocrBitmap.getWidth();
                // The last matching block decides: with an OCR image 1000 wide, a block starting
                // left of 400 means the address is on the left.
                addressOnLeft = left < inputWidth / 2 - 100;
                new StringBuilder().append(left).append(" & input x- ").append(inputWidth).append("  value- ")
                        .append(block.getValue());
                addressBlocks.add(block);
            }
            new StringBuilder().append("x1: ").append(x1).append(" x2: ").append(x2).append(" y1: ")
                    .append(y1).append(" y2: ").append(y2);
        }
        // For VID fronts each face's horizontal centre is compared with the centre of the text
        // box; the last face found decides.
        if (documentType == Document.VID && sideIndex == 0 && faceDetector != null) {
            Frame faceFrame = new Frame.Builder().setBitmap(inputBitmap).build();
            SparseArray<Face> faces = faceDetector.detect(faceFrame);
            new StringBuilder().append("Faces: ").append(faces.size());
            if (faces.size() > 0) {
                for (int i = 0; i < faces.size(); i++) {
                    Face face = faces.valueAt(i);
                    int faceX = (int) face.getPosition().x;
                    int faceY = (int) face.getPosition().y;
                    int faceWidth = (int) face.getWidth();
                    int faceHeight = (int) face.getHeight();
                    new StringBuilder().append(faceX + faceWidth).append(" ").append(faceHeight + faceY).append(" ").append(faceX)
                            .append(" ").append(faceY);
                    new StringBuilder().append(x1).append(" ").append(x2).append(" ").append(y1)
                            .append(" ").append(y2);
                    // Example: x1 100 and x2 700 give a text centre of 400; a face at x 300 and
                    // 160 wide has its centre at 380, an offset of 20, so it counts as centred.
                    int textCenterX = (x2 - x1) / 2 + x1;
                    int offset = Math.abs(faceX + faceWidth / 2 - textCenterX);
                    new StringBuilder().append(offset);
                    faceCentered = offset <= 70;
                }
            }
        }
        int padY;
        int padX;
        // For ADR the box also covers detected faces and the first barcode, and padding grows to
        // 30 across and 40 down; other types use 12 on both axes.
        if (faceDetector != null && barcodeDetector != null && documentType == Document.ADR) {
            // Runs on the same frame as the text pass, so face and text coordinates share one
            // image.
            SparseArray<Face> faces = faceDetector.detect(frame);
            new StringBuilder().append("Faces: ").append(faces.size());
            if (faces.size() > 0) {
                for (int i = 0; i < faces.size(); i++) {
                    Face face = faces.valueAt(i);
                    int faceX = (int) face.getPosition().x;
                    int faceY = (int) face.getPosition().y;
                    int faceWidth = (int) face.getWidth();
                    int faceHeight = (int) face.getHeight();
                    int faceRight = faceWidth + faceX;
                    int faceBottom = faceY + faceHeight;
                    cornerPoints.add(new Point(faceRight, faceBottom));
                    new StringBuilder().append(faceRight).append(" ").append(faceBottom);
                    if (faceX < x1) {
                        x1 = faceX;
                    }
                    if (faceY < y1) {
                        y1 = faceY;
                    }
                    if (faceRight > x2) {
                        x2 = faceRight;
                    }
                    if (faceBottom > y2) {
                        y2 = faceBottom;
                    }
                }
            }
            new StringBuilder().append(cornerPoints.toString());
            SparseArray<Barcode> barcodes = barcodeDetector.detect(frame);
            // Only the first barcode's bottom-right corner widens the box; on the back any barcode
            // with a positive right edge puts the address on the left.
            if (barcodes != null && barcodes.size() > 0) {
                new StringBuilder().append("QR: ").append(barcodes.valueAt(0).rawValue);
                int right = barcodes.valueAt(0).getBoundingBox().right;
                int bottom = barcodes.valueAt(0).getBoundingBox().bottom;
                if (sideIndex == 1 && right > 0) {
                    addressOnLeft = true;
                }
                new StringBuilder().append(right).append(" ").append(bottom);
                cornerPoints.add(new Point(right, bottom));
                if (right < x1) {
                    x1 = right;
                }
                if (bottom < y1) {
                    y1 = bottom;
                }
                if (right > x2) {
                    x2 = right;
                }
                if (bottom > y2) {
                    y2 = bottom;
                }
            }
            padY = 40;
            padX = 30;
        } else {
            padY = 12;
            padX = 12;
        }
        new StringBuilder().append("x1: ").append(x1).append(" x2: ").append(x2).append(" y1: ").append(y1)
                .append(" y2: ").append(y2);
        new StringBuilder().append(addressOnLeft);
        // The OCR image is recycled only after every detector reading frame has run.
        ocrBitmap.recycle();
        switch (documentType) {
            case VID:
                if (sideIndex == 1 && faceCentered) {
                    // On a VID back with a centred face the text came from the top half, so y2 is
                    // doubled to reach further down the full image; a y2 of 250 becomes 500.
                    processTextBlocks(inputBitmap, blockList, x1, x2, y1, y2 * 2, padX, padY);
                    return;
                }
                processTextBlocks(inputBitmap, blockList, x1, x2, y1, y2, padX, padY);
                return;
            case ADR:
                if (sideIndex == 1 && addressOnLeft) {
                    // ADR backs parse only the address blocks, though the box still spans every
                    // block.
                    processTextBlocks(inputBitmap, addressBlocks, x1, x2, y1, y2, padX, padY);
                    return;
                }
                if (sideIndex == 1 && !addressOnLeft) {
                    // With the address on the right, x1 moves to the middle of the box: x1 100 and
                    // x2 900 give 500.
                    processTextBlocks(inputBitmap, addressBlocks, x1 + (x2 - x1) / 2, x2, y1, y2, padX, padY);
                    return;
                }
                // ADR fronts fall through to the common call below; any other side index stops
                // here.
                if (sideIndex != 0) {
                    return;
                }
                break;
            default:
                break;
        }
        processTextBlocks(inputBitmap, blockList, x1, x2, y1, y2, padX, padY);
    }

    /**
     * Closes the current side. Scanning is paused and every per-side flag is reset before
     * sideIndex moves on. The next side therefore starts fresh, and frames stay blocked until
     * something outside clears the pause.
     */
    public final void advancePage() {
        scanPaused = true;
        faceDone = false;
        ocrDone = false;
        mrzDone = false;
        photoSaved = false;
        secondaryDone = false;
        frontPhotoSaved = false;
        sideIndex = sideIndex + 1;
        new StringBuilder().append("Scanning page ").append(pageIndex).append(" done.");

        // The check uses sideIndex, which may have started at 1: such a scan with one entry
        // finishes after one side, while a two-entry list started at 0 moves pageIndex to 1.
        if (sideIndex < pageSides.size()) {

            pageIndex++;
            activity.pageScanningDone(pageIndex, pageSides.size(), documentType);

        } else {
            // After the last side the recognizer and the rotation filter are released; a
            // RenderScript state error from destroy is only logged.
            if (textRecognizer != null) textRecognizer.release();
            if (rsFilter != null) {
                try {
                    rsFilter.destroy();
                } catch (RSInvalidStateException e) {
                    e.printStackTrace();
                }
            }
            activity.done(result, "IdDetector");
        }
    }

    /**
     * Marks the current side's OCR as complete when a parser reports a result; receiveFrame turns
     * this into ocrDone on the same frame.
     */
    @Override
    public void onOcrFinished(OctusResult result) {
        new StringBuilder().append("ocrFinishCallback: ").append(result.toString()).append(" Side: ").append(pageIndex);
        if (result != null) {
            if (sideIndex == 0) {
                frontDone = true;
            } else if (sideIndex == 1) {
                backDone = true;
            }
        }
    }

    /**
     * Pass-through so parsers can set the activity's label without holding the activity.
     */
    public final void showIdType(String idType) {
        activity.setIdTypeFrontSide(idType);
    }

    /**
     * Pass-through for parsers that show step instructions on the activity.
     */
    public final void showInstruction(String instruction, int type) {
        activity.updateInstructionForm16(instruction, type);
    }

    /**
     * Sets photoBitmap, the fallback side photo. CQL images get a "CANCELLED" watermark; ADR
     * images are masked when maskStatus equals the YES status and the result's mask status is not
     * "X, X"; other images are stored as given.
     */
    public final void setCardImage(Bitmap mBitmap) {
        if (documentType == Document.CQL) {
            Bitmap watermark = watermarkBitmap(mBitmap, "CANCELLED");
            mBitmap = watermark;
        } else if (documentType == Document.ADR && maskStatus.equals(Utility.Status.YES.toString())
                && !result.getAadhaarMaskStatus().equals("X, X")) {
            photoBitmap = maskAadhaarNumber(mBitmap);
            return;
        }
        photoBitmap = mBitmap;
    }

    /**
     * receiveFrame calls this once an MRZ record has every required field; it marks the MRZ step
     * done and ends the Tesseract session.
     */
    @Override
    public void onMrzFinished(OctusResult result) {
        new StringBuilder().append("mrzScanFinishedCallback: ").append(result.toString());
        if (result != null) {
            mrzDone = true;
            tessApi.end();
        }
    }

    /**
     * Finds a 12-digit number printed as three groups of four and paints a black box over its
     * first eight digits, drawing straight into the given bitmap, which is also returned. The last
     * matching line component gives the box, and a number centred within 50 pixels of the left or
     * top edge is left unmasked. On success the result's mask status moves on; any exception sets
     * aadhaarMasked false.
     */
    public final Bitmap maskAadhaarNumber(Bitmap photoBitmap) {

        Bitmap mBitmap = photoBitmap;
        Rect rect = new Rect();
        int message_no = 0;
        if (textRecognizer == null) {
            textRecognizer = new TextRecognizer.Builder(activity).build();
        }
        try {
            boolean isOperational = textRecognizer.isOperational();
            Frame frame = new Frame.Builder().setBitmap(mBitmap).build();
            SparseArray<TextBlock> items = textRecognizer.detect(frame);
            List<TextBlock> blockList = new ArrayList<>();

            String src1 = "((\\d{4}( )){2}\\d{4})";
            String src2 = "((\\d{4}( )){3}\\d{4})";
            Pattern r1 = Pattern.compile(src1);
            Pattern r2 = Pattern.compile(src2);

            int text_x_start = 0;
            int text_y_start = 0;
            int text_x_end = 0;
            int text_y_end = 0;
            int end_length = 0;

            for (int i = 0; i < items.size(); ++i) {
                TextBlock item = items.valueAt(i);
                String lang = item.getLanguage();
                String value = item.getValue();
                blockList.add(item);
                String value1 = item.getValue();
                // Text from "VID" onward is dropped when it appears after the start of the block,
                // so digits after it cannot combine with the number into a 16-digit match.
                if (value1.toUpperCase().contains("VID")) {
                    if (value1.indexOf("VID") > 0) {
                        value1 = value1.substring(0, value1.indexOf("VID"));
                    }
                }
                Matcher m1 = r1.matcher(value1);
                Matcher m2 = r2.matcher(value1);

                // A 16-digit run such as "1234 5678 9012 3456" also contains the 12-digit pattern,
                // so the second check rules such blocks out.
                if (m1.find() && !m2.find()) {
                    int j = 0;
                    while (j < item.getComponents().size()) {
                        String text = item.getComponents().get(j).getValue();
                        Pattern adhNum = Pattern.compile(src1);
                        Matcher matcher = adhNum.matcher(text);
                        if (matcher.find() && !text.contains("VID")) {
                            // text_x_start and text_y_start receive the component's centre,
                            // text_x_end and text_y_end its left and right edges, message_no its
                            // top and end_length its bottom.
                            text_x_start = item.getComponents().get(j).getBoundingBox().centerX();
                            text_y_start = item.getComponents().get(j).getBoundingBox().centerY();
                            text_x_end = item.getComponents().get(j).getBoundingBox().left;
                            text_y_end = item.getComponents().get(j).getBoundingBox().right;
                            message_no = item.getComponents().get(j).getBoundingBox().top;
                            end_length = item.getComponents().get(j).getBoundingBox().bottom;
                            new StringBuilder().append(text_x_start).append(" text_x_start ").append(text_x_end).append(" & value- ").append(value1);
                        }
                        j++;
                    }
                }
            }
            new StringBuilder().append("Mask: params x1: ").append(text_x_end).append(" x2: ").append(text_y_end);
            aadhaarMasked = text_x_start > 50 && text_y_start > 50;
            new StringBuilder().append("Parse: Mask:  ADR BOOl Value: ").append(aadhaarMasked);
            if (aadhaarMasked) {
                // Black out the first eight digits of the number
                Canvas canvas = new Canvas(mBitmap);
                Paint paint = new Paint();
                paint.setColor(Color.BLACK);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setStrokeWidth(10);
                float left = text_x_end;
                float top = message_no;
                // The box covers 8/12 of the number's width from its left edge. Example: left 200
                // and right 560 give 360 × 8 / 12 = 240, so right is 440; top 300 and bottom 360
                // are 60 apart, over 45, so bottom becomes 340.
                float right = text_x_end + ((((text_y_end - text_x_end) * 8) / 12));
                float bottom = end_length;
                if (bottom - top > 45) {
                    bottom = top + 40;
                }
                if (right - left > 350) {
                    right = left + 350;
                }
                rect.left = (int) left;
                rect.right = (int) right;
                rect.top = (int) top;
                rect.bottom = (int) bottom;
                new StringBuilder().append("MaskRect: ").append(left).append(" ").append(top).append(" ").append(right).append(" ").append(bottom);
                canvas.drawRect(rect, paint);
                // Status strings record front and back masking: the front sets "Y,N"; the back
                // turns "Y,N" into "Y, Y" and "N,N" into "N,Y", and leaves any other value alone.
                if (sideIndex == 1) {
                    if (result.getAadhaarMaskStatus().equals("Y,N")) {
                        result.setAadhaarMaskStatus("Y, Y");
                    } else if (result.getAadhaarMaskStatus().equals("N,N")) {
                        result.setAadhaarMaskStatus("N,Y");
                    }
                } else if (sideIndex == 0) {
                    result.setAadhaarMaskStatus("Y,N");
                }
            } else {
                aadhaarMasked = false;
            }
        } catch (Exception e) {
            aadhaarMasked = false;
        }

        return mBitmap;
    }

    /**
     * Completes the secondary step for the side once a barcode decoder reports a filled result.
     */
    @Override
    public void onAuxFinished(OctusResult result) {
        new StringBuilder().append(": ").append(result.toString());
        if (result != null) {
            secondaryDone = true;
        }
    }

    /**
     * Frames reach this class through receiveFrame, which is overridden and never calls detect, so
     * no detections are returned.
     */
    @Override
    public SparseArray detect(Frame frame) {

        return null;
    }

    /**
     * Entry point for each camera frame. Under frameLock, a frame is skipped while another is in
     * progress or scanning is paused. A processed frame runs the MRZ, barcode, OCR and face steps
     * in that order, each only while its flag is unset, then saves the side photo and calls
     * advancePage once all four flags are set.
     */
    @Override
    public void receiveFrame(Frame frame) {
        synchronized (frameLock) {
            frameCount++;
            new StringBuilder().append("receiveFrame: frameCount : ").append(frameCount);
            new StringBuilder().append("receiveFrame: Id Type ").append(documentType);
            new StringBuilder().append("Id: Processing ").append(processing).append(" pauseScanning ").append(scanPaused);
            // Skipped frames are only logged, never queued.
            if (processing || scanPaused) {
                activity.logFrameStatus(Utility.LOG_STATUS_SKIPPED_FRAME);

            } else {
                new StringBuilder().append("Processing frame: ").append(frame.getMetadata());
                // Set before any work and cleared when the frame's work ends, also when it
                // throws, so the next frame is taken.
                processing = true;
                try {
                frameBitmap = convertFrame(frame);
                new StringBuilder().append("Processed ID: ").append(documentType).append(" current side: ").append(sideIndex);
                // Tilt comes from static sensor values on the activity; an absolute pitch of 26 or
                // more or roll of 15 or more blocks the frame.
                int pitch = Math.abs((int) IDScannerActivity.mPitch);
                int roll = Math.abs((int) IDScannerActivity.mRoll);
                new StringBuilder().append("Sensor VALUE ").append(pitch).append(", ").append(roll);
                if (pitch >= 26 || roll >= 15) {
                    // The flat-camera hint is shown only for fronts in FLAT_TO_SURFACE
                    // orientation, and not for CQL, FRM16 or the QR_CODE sub type.
                    if (orientation == Utility.Orientation.FLAT_TO_SURFACE && sideIndex == 0 && documentType != Document.CQL && documentType != Document.FRM16) {
                        if (subType != Utility.SubType.QR_CODE) {
                            activity.setIdErrorFront("Place camera Flat to the ID");
                        }
                    }
                }
                if (frameBitmap != null && pitch < 26 && roll < 15) {
                    // MRZ step: the centre crop must score at least 100 and the located MRZ strip
                    // at least 20 before Tesseract reads it.
                    if (pageSides.get(pageIndex).primary && !mrzDone) {
                        qrBitmap = cropAndRotate(frameBitmap);
                        new StringBuilder().append("receiveFrame: Image: QR ").append(qrBitmap.getWidth()).append("*").append(qrBitmap.getHeight());
                        new StringBuilder().append("receiveFrame: Image: Bitmap ").append(frameBitmap.getWidth()).append("*").append(frameBitmap.getHeight());
                        int qualityValue = scanHelper.getQualityBitmapValue(qrBitmap);
                        if (qualityValue >= 100) {
                            long mrzTimeFirst = System.currentTimeMillis();
                            MrzImages mrzBitmapImages = scanHelper.getMRZBitmap(qrBitmap);
                            new StringBuilder().append(": locate mrz time: ").append(System.currentTimeMillis() - mrzTimeFirst);
                            new StringBuilder().append(mrzBitmapImages);
                            // The locator must return both the MRZ strip and the card image;
                            // otherwise the frame counts as no ID.
                            if (mrzBitmapImages == null || mrzBitmapImages.getMrz() == null || mrzBitmapImages.getIdImage() == null) {
                                activity.logFrameStatus(Utility.LOG_STATUS_NO_ID_DETECTED);
                            } else {
                                Bitmap bitmap = mrzBitmapImages.getMrz();
                                idImage = mrzBitmapImages.getIdImage();
                                lastBitmap = idImage;
                                qualityValue = scanHelper.getQualityBitmapValue(bitmap);
                                new StringBuilder().append(qualityValue);
                                if (qualityValue >= 20) {
                                    int glareQuality = scanHelper.getGlareDetectedVar(bitmap);
                                    // Glare scores between 7000 and 10500 show a warning on the
                                    // front; other scores clear it.
                                    if (glareQuality > 7000 && glareQuality < 10500 && sideIndex == 0) {
                                        activity.setIdErrorFront("Glare detected\n\nTry moving away from direct light");
                                    } else if (sideIndex == 0) {
                                        activity.setIdErrorFront("");
                                    }
                                    long mrzTime = System.currentTimeMillis();
                                    // Tesseract is limited to uppercase letters, digits and '<',
                                    // the characters an MRZ line holds.
                                    tessApi.setVariable(TessBaseAPI.VAR_CHAR_WHITELIST, "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890<");
                                    tessApi.setDebug(true);
                                    tessApi.setPageSegMode(TessBaseAPI.PageSegMode.PSM_AUTO_OSD);
                                    tessApi.setImage(bitmap);
                                    String mrzText = tessApi.getUTF8Text();
                                    new StringBuilder().append("START TIME: ").append(System.currentTimeMillis() - mrzTime);
                                    new StringBuilder().append(mrzText);
                                    new StringBuilder().append("MRZ: TESS result: ").append(tessApi.getHOCRText(1));
                                    List<String> mrzList = new ArrayList<>();
                                    mrzList.clear();

                                    String[] lines = mrzText.split("\\n");

                                    // Counted on the raw split, so blank lines also raise the
                                    // count.
                                    boolean isThreeLineMRZDetected = lines.length > 2;
                                    new StringBuilder().append("receiveFrame: isThreeLineMRZDetected: ").append(isThreeLineMRZDetected).append(" ").append(lines.length);
                                    for (int i = 0; i < lines.length; i++) {
                                        if (!lines[i].trim().isEmpty()) {
                                            lines[i] = lines[i].trim();
                                            String pLine = lines[i].replaceAll("\\s+", "");
                                            new StringBuilder().append("MRZ: TESS OCR: ").append(i).append(": ORG: ").append(lines[i]);
                                            // The document code line holds letters only
                                            if (!isThreeLineMRZDetected && i == 0 || isThreeLineMRZDetected && i == (lines.length - 1)) {
                                                pLine = pLine.replaceAll("0", "O");
                                            }
                                            // Anything other than A–Z or 0–9 becomes a filler, so
                                            // a misread "a" or "." turns into "<"; whitespace was
                                            // removed just before.
                                            pLine = pLine.replaceAll("[^A-Z0-9]", "<");
                                            new StringBuilder().append("TESS OCR: ").append(i).append(": PRO: ").append(pLine);
                                            mrzList.add(pLine);
                                        }
                                    }
                                    // At least two non-blank lines are needed; fewer counts as an
                                    // unclear ID.
                                    if (mrzList.size() >= 2) {
                                        StringBuilder mrzStringBuilder = new StringBuilder();
                                        for (String str : mrzList) {
                                            mrzStringBuilder.append(str);
                                            mrzStringBuilder.append("\n");
                                        }
                                        try {
                                            String mrzFinalTxt = mrzStringBuilder.toString();
                                            // The comparison key drops spaces and fillers from the
                                            // first line.
                                            String mrzFirstLine = mrzList.get(0).replaceAll(" ", "").replaceAll("<", "");
                                            // Parse failures fall to the empty catch below, so a
                                            // bad read only costs this frame.
                                            MrzRecord mrzRecord = MrzParser.parse(mrzFinalTxt);
                                            new StringBuilder().append("receiveFrame: isMRZValid: ").append(mrzRecord.validComposite);
                                            // Accept the record only when the same first line was read twice in a row
                                            if (mrzFirstLine.equalsIgnoreCase(scanInfo.value1)) {
                                                new StringBuilder().append("MRZ OCR: PARSED: ").append(mrzRecord);
                                                // The resolver supplies the result and callback; its
                                                // scanInfo is pointed at this detector's object
                                                // before the fields are filled.
                                                if (mrzHandler == null) {
                                                    mrzHandler = new IdTypeResolver(this, result, callback);
                                                }
                                                IdTypeResolver resolver = mrzHandler;
                                                TempDataPoint tempData = scanInfo;
                                                new StringBuilder().append("setMRZText: ").append(mrzRecord);
                                                resolver.scanInfo = tempData;
                                                new StringBuilder().append("MRZ to String value ").append(mrzRecord.toString());
                                                // The date is formatted as dd-MM-yyyy. A two-digit
                                                // MRZ year of 30 or less becomes 20yy, and anything
                                                // higher becomes 19yy. For example, 05 gives 2005
                                                // and 85 gives 1985. An expiry year below 70 becomes
                                                // 20yy, so 35 gives 2035.
                                                String birthDate = new StringBuilder()
                                                        .append(mrzRecord.dateOfBirth.day >= 10
                                                                ? String.valueOf(mrzRecord.dateOfBirth.day)
                                                                : "0" + mrzRecord.dateOfBirth.day).append("-")
                                                        .append(mrzRecord.dateOfBirth.month >= 10
                                                                ? String.valueOf(mrzRecord.dateOfBirth.month)
                                                                : "0" + mrzRecord.dateOfBirth.month).append("-")
                                                        .append(mrzRecord.dateOfBirth.year <= 30
                                                                ? "20" + (mrzRecord.dateOfBirth.year >= 10
                                                                ? String.valueOf(mrzRecord.dateOfBirth.year)
                                                                : "0" + mrzRecord.dateOfBirth.year)
                                                                : "19" + mrzRecord.dateOfBirth.year).toString();
                                                String expiryDate = new StringBuilder()
                                                        .append(mrzRecord.expirationDate.day >= 10
                                                                ? String.valueOf(mrzRecord.expirationDate.day)
                                                                : "0" + mrzRecord.expirationDate.day).append("-")
                                                        .append(mrzRecord.expirationDate.month >= 10
                                                                ? String.valueOf(mrzRecord.expirationDate.month)
                                                                : "0" + mrzRecord.expirationDate.month).append("-")
                                                        .append(mrzRecord.expirationDate.year < 70
                                                                ? "20" + (mrzRecord.expirationDate.year >= 10
                                                                ? String.valueOf(mrzRecord.expirationDate.year)
                                                                : "0" + mrzRecord.expirationDate.year)
                                                                : "19" + mrzRecord.expirationDate.year).toString();
                                                String gender = String.valueOf(mrzRecord.sex.mrz);
                                                // Names are kept only when they hold capital letters
                                                // and spaces alone; a name with a stray digit leaves
                                                // the field as it was.
                                                if (Pattern.compile("^[A-Z ]+$").matcher(mrzRecord.givenNames).find()) {
                                                    resolver.result.setName1(mrzRecord.givenNames);
                                                }
                                                if (Pattern.compile("^[A-Z ]+$").matcher(mrzRecord.surname).find()) {
                                                    resolver.result.setName2(mrzRecord.surname);
                                                }
                                                // Dates are stored only when they come out as two
                                                // digits, two digits and four digits joined by
                                                // hyphens.
                                                if (birthDate.matches("((\\d{2}(-)){2}\\d{4})")) {
                                                    resolver.result.setDateOfBirth(birthDate);
                                                }
                                                if (expiryDate.matches("((\\d{2}(-)){2}\\d{4})")) {
                                                    resolver.result.setExpiryDate(expiryDate);
                                                }
                                                new StringBuilder().append("setMrzRecordAfterScan: isMRZvalid: ").append(mrzRecord.validComposite);
                                                // The composite check only sets the validity text;
                                                // an invalid record is still stored.
                                                resolver.result.setMrzChecksumValidityStatus(mrzRecord.validComposite ? "yes" : "no");
                                                resolver.result.setCode(Utility.SubType.MRZ.toString());
                                                resolver.result.setCode1(String.valueOf(mrzRecord.code1));
                                                resolver.result.setCode2(String.valueOf(mrzRecord.code2));
                                                resolver.result.setDocumentType(mrzRecord.code.toString());
                                                resolver.result.setIssuingCountry(IdTypeResolver.countryName(mrzRecord.issuingCountry));
                                                resolver.result.setDocumentNumber1(mrzRecord.documentNumber);
                                                resolver.result.setGender(gender);
                                                resolver.result.setCountry(IdTypeResolver.countryName(mrzRecord.nationality));
                                                // TD1 cards carry a second document number in the optional data of line one
                                                if (mrzRecord.code.equals(MrzDocumentCode.TypeI) && !mrzRecord.toMrz().isEmpty()) {
                                                    // Reads columns 15 to 30 of the first row of the
                                                    // regenerated MRZ text.
                                                    String secondNumber = new MrzParser(mrzRecord.toMrz()).parseString(new MrzRange(15, 30, 0));
                                                    if (!TextUtils.isEmpty(secondNumber)) {
                                                        resolver.result.setDocumentNumber2(secondNumber);
                                                    }
                                                }
                                                resolver.result.getName1();
                                                resolver.result.getName2();
                                                resolver.result.getDocumentNumber1();
                                                resolver.result.getGender();
                                                resolver.result.getDateOfBirth();
                                                resolver.result.getExpiryDate();
                                                resolver.result.getCountry();
                                                resolver.result.getIssuingCountry();
                                                // The step ends only when name1, expiry, gender,
                                                // issuing country, country, document number and
                                                // birth date are all non-empty; the surname is
                                                // optional. Otherwise a later frame tries again.
                                                if (!resolver.result.getName1().isEmpty() && !resolver.result.getExpiryDate().isEmpty()
                                                        && !resolver.result.getGender().isEmpty()
                                                        && !resolver.result.getIssuingCountry().isEmpty()
                                                        && !resolver.result.getCountry().isEmpty()
                                                        && !resolver.result.getDocumentNumber1().isEmpty()
                                                        && !resolver.result.getDateOfBirth().isEmpty()) {
                                                    new StringBuilder().append("setMrzRecordAfterScan: final- ")
                                                            .append(resolver.result.getName1()).append(resolver.result.getName2())
                                                            .append(resolver.result.getDateOfBirth()).append(resolver.result.getCountry());
                                                    resolver.callback.onMrzFinished(resolver.result);
                                                }
                                            } else {
                                                // First sighting of a line: it is stored for the
                                                // next frame's comparison, and document code P or V
                                                // sets a Passport or Visa label.
                                                scanInfo.value1 = mrzFirstLine;
                                                new StringBuilder().append("receiveFrame: MRZ Record: ").append(mrzRecord);
                                                if (String.valueOf(mrzRecord.code1).equalsIgnoreCase("P")) {
                                                    showIdType("Passport");
                                                } else if (String.valueOf(mrzRecord.code1).equalsIgnoreCase("V")) {
                                                    showIdType("Visa");
                                                }
                                            }
                                        } catch (Exception ignore) {
                                        }
                                    } else {
                                        activity.logFrameStatus(Utility.LOG_STATUS_ID_NOT_CLEAR);
                                    }
                                } else {
                                    activity.logFrameStatus(Utility.LOG_STATUS_ID_UNDER_EXPOSED);
                                }
                            }
                        } else {
                            activity.logFrameStatus(Utility.LOG_STATUS_ID_UNDER_EXPOSED);
                        }
                    } else {
                        // Pages without the primary flag skip the MRZ step.
                        mrzDone = true;
                    }
                    if (pageSides.get(pageIndex).secondary && !secondaryDone) {
                        // Both kernels sum to about 1, so overall brightness is kept: 5.81 − 8 ×
                        // 0.6 = 1.01 and 5 − 4 × 1 = 1.
                        float[] sharpKernel = {-0.6f, -0.6f, -0.6f,
                                -0.6f, 5.81f, -0.6f,
                                -0.6f, -0.6f, -0.6f};

                        float[][] edgedetect = {
                                {0, -1, 0},
                                {-1, 5, -1},
                                {0, -1, 0}
                        };
                        Bitmap bitmap = cropAndRotate(frameBitmap);
                        Bitmap qrBitmapTemp = bitmap;
                        if (qrBitmapTemp != null) {
                            // QR route for Country.IN: a crop scoring at least 200 is squared up
                            // when possible and decoded with ZBar, and ADR text goes to the QR
                            // decoder.
                            if (country == Country.IN && subType == Utility.SubType.QR_CODE) {
                                int qrQuality = scanHelper.getQualityBitmapValue(qrBitmapTemp);
                                if (qrQuality >= 200) {
                                    Bitmap qrSquareBitmap = qrBitmapTemp;
                                    Bitmap bitmap1 = scanHelper.getSquareImage(qrBitmapTemp);
                                    if (bitmap1 != null) {
                                        qrSquareBitmap = bitmap1;
                                        if (documentType == Document.ADR) {
                                            activity.setQrScanningText("Aadhaar QR");
                                        }
                                    }
                                    String qrData = decodeBarcode(qrSquareBitmap, "QR_Code");
                                    if (!TextUtils.isEmpty(qrData) && documentType == Document.ADR) {
                                        new AadhaarQrDecoder(this, result, callback, activity).processEncryptedAadhaar(qrData, scanInfo);
                                    }
                                }
                            }
                            if (country == Country.NG && documentType == Document.DRV) {
                                // For DRV in Country.NG the crop is sharpened before detection
                                // when it scores at least 500: with RenderScript's 3×3 intrinsic
                                // above SDK 21, otherwise by cutting out the PDF417 area and
                                // running applyKernel.
                                if (Build.VERSION.SDK_INT > 21) {
                                    int sharpQuality = scanHelper.getQualityBitmapValue(qrBitmapTemp);
                                    if (sharpQuality >= 500) {
                                        Bitmap bitmap1 = Bitmap.createBitmap(qrBitmapTemp.getWidth(), qrBitmapTemp.getHeight(), Bitmap.Config.ARGB_8888);
                                        RenderScript rs = RenderScript.create(activity);
                                        Allocation input = Allocation.createFromBitmap(rs, qrBitmapTemp);
                                        Allocation output = Allocation.createFromBitmap(rs, bitmap1);
                                        ScriptIntrinsicConvolve3x3 script = ScriptIntrinsicConvolve3x3.create(rs, Element.U8_4(rs));
                                        script.setInput(input);
                                        script.setCoefficients(sharpKernel);
                                        script.forEach(output);
                                        output.copyTo(bitmap1);
                                        rs.destroy();
                                        qrBitmapTemp = bitmap1;
                                    }
                                } else {
                                    Bitmap barcodePDF417Bitmap = scanHelper.getBarcodePDF417Bitmap(qrBitmapTemp);
                                    if (barcodePDF417Bitmap != null) {
                                        int barcodeQuality = scanHelper.getQualityBitmapValue(barcodePDF417Bitmap);
                                        if (barcodeQuality >= 500) {
                                            new StringBuilder().append("QR: barcode: Dim ").append(barcodePDF417Bitmap.getWidth()).append(" * ").append(barcodePDF417Bitmap.getHeight());
                                            qrBitmapTemp = applyKernel(barcodePDF417Bitmap, edgedetect);
                                        }
                                    }
                                }
                            }
                            // The vision barcode detector then reads the possibly sharpened image;
                            // the frame parameter is reused to hold it.
                            frame = new Frame.Builder().setBitmap(qrBitmapTemp).build();
                            SparseArray<Barcode> barcodes = barcodeDetector.detect(frame);
                            new StringBuilder().append("QR: Size ").append(barcodes);
                            if (barcodes != null && barcodes.size() > 0) {
                                new StringBuilder().append("QR: 0: ").append(barcodes.valueAt(0).rawValue);
                                new StringBuilder().append("QR: Format0 ").append(barcodes.valueAt(0).format);
                                if (barcodes.size() > 1) {
                                    new StringBuilder().append("QR: 1: ").append(barcodes.valueAt(1).rawValue);
                                    new StringBuilder().append("QR: Format1 ").append(barcodes.valueAt(1).format);
                                }
                                switch (subType) {
                                    case QR_CODE:
                                        if (documentType == Document.ADR && country == Country.IN) {
                                            String qrText = barcodes.valueAt(0).rawValue;

                                            new AadhaarQrDecoder(this, result, callback, activity).processEncryptedAadhaar(qrText, scanInfo);
                                        } else if (documentType == Document.DRV && country == Country.IN) {

                                            DrivingLicenceDecoder indiaIncDecoder = new DrivingLicenceDecoder(this, result, callback);
                                            String qrText = barcodes.valueAt(0).rawValue;
                                            indiaIncDecoder.scanInfo = scanInfo;
                                            // Payloads shorter than 20 characters are ignored.
                                            if (qrText.length() >= 20) {
                                                indiaIncDecoder.decodePdf417Data(qrText);
                                            }
                                        }
                                        break;
                                    case PDF417:
                                        if (documentType == Document.VID && country == Country.NG) {

                                            // Format code 1 goes to slot 1 and 2048 to slot 0;
                                            // with two barcodes, the first one decides the order.
                                            // Slots persist across frames, so the two payloads can
                                            // come from different frames.
                                            if (barcodes.size() == 1) {
                                                if (barcodes.valueAt(0).format == 1) {
                                                    barcodeData[1] = barcodes.valueAt(0).rawValue;
                                                } else if (barcodes.valueAt(0).format == 2048) {
                                                    barcodeData[0] = barcodes.valueAt(0).rawValue;
                                                }
                                            } else if (barcodes.size() == 2) {
                                                if (barcodes.valueAt(0).format == 1) {
                                                    barcodeData[1] = barcodes.valueAt(0).rawValue;
                                                    barcodeData[0] = barcodes.valueAt(1).rawValue;
                                                } else {
                                                    barcodeData[0] = barcodes.valueAt(0).rawValue;
                                                    barcodeData[1] = barcodes.valueAt(1).rawValue;
                                                }
                                            }
                                            new StringBuilder().append("receiveFrame: barcodeDataArray: 0:").append(barcodeData[0]);
                                            new StringBuilder().append("receiveFrame: barcodeDataArray: 1:").append(barcodeData[1]);
                                            if (barcodeData.length >= 2 && (barcodeData[0] != null && barcodeData[1] != null)) {
                                                Pdf417Parser pdf417Parser = new Pdf417Parser(this, result, callback);
                                                String firstData = barcodeData[0];
                                                String secondData = barcodeData[1];
                                                pdf417Parser.scanInfo = scanInfo;
                                                try {
                                                    pdf417Parser.decodePdf417(firstData, secondData);
                                                } catch (Exception e) {
                                                    e.getStackTrace();
                                                }
                                            } else if (barcodeData[1] == null) {
                                                scanFailedCount++;
                                                new StringBuilder().append("receiveFrame: Doc Number failed - ").append(scanFailedCount);
                                                if (scanFailedCount >= 15) {
                                                    barcodeData[1] = "NA";
                                                }
                                            }
                                        } else if (documentType == Document.DRV && country == Country.NG) {
                                            int left = barcodes.valueAt(0).getBoundingBox().left;
                                            int x2 = barcodes.valueAt(0).getBoundingBox().right;
                                            int top = barcodes.valueAt(0).getBoundingBox().top;
                                            int y2 = barcodes.valueAt(0).getBoundingBox().bottom;
                                            new StringBuilder().append("QR: ").append(barcodes.valueAt(0).rawValue);
                                            new StringBuilder().append("QR: Size ").append(left).append(" ").append(x2).append(" ").append(top).append(" ").append(y2);
                                            ScanSession scanSession = new ScanSession(this, result, callback);
                                            String qrText = barcodes.valueAt(0).rawValue;
                                            scanSession.scanInfo = scanInfo;
                                            // Same 20-character floor as the DRV QR path.
                                            if (qrText.length() >= 20) {
                                                ScanResultParser pdf417Parser = new ScanResultParser(qrText);
                                                String docNumber = "";
                                                if (pdf417Parser.fields.get("DriverLicenseNumber") != null && !pdf417Parser.fields.get("DriverLicenseNumber").isEmpty()) {
                                                    docNumber = pdf417Parser.fields.get("DriverLicenseNumber").trim().replaceAll("[.]", "");
                                                }

                                                String fName = pdf417Parser.getFirstName();

                                                String lName = "";
                                                // Without a LastName field, the last word of Name is
                                                // used when Name has several words; a middle name
                                                // comes only from a three-word Name. For "A B C" the
                                                // last name is "C" and the middle "B"; a one-word
                                                // Name gives neither.
                                                if (pdf417Parser.fields.get("LastName") == null || pdf417Parser.fields.get("LastName").isEmpty()) {
                                                    if (pdf417Parser.fields.get("Name") != null && !pdf417Parser.fields.get("Name").isEmpty()) {
                                                        String name = pdf417Parser.fields.get("Name");
                                                        String[] nameParts = name.split(" ");
                                                        if (nameParts.length != 1)
                                                            lName = nameParts[nameParts.length - 1].trim();
                                                    }
                                                } else {
                                                    lName = pdf417Parser.fields.get("LastName").trim();
                                                }

                                                String mName = "";
                                                if (pdf417Parser.fields.get("MiddleName") == null || pdf417Parser.fields.get("MiddleName").isEmpty()) {
                                                    if (pdf417Parser.fields.get("Name") != null && !pdf417Parser.fields.get("Name").isEmpty()) {
                                                        String name = pdf417Parser.fields.get("Name");
                                                        String[] nameParts = name.split(" ");
                                                        if (nameParts.length == 3)
                                                            mName = nameParts[1].trim();
                                                    }
                                                } else {
                                                    mName = pdf417Parser.fields.get("MiddleName").trim();
                                                }

                                                String address = "";
                                                if (pdf417Parser.fields.get("Address") != null && !pdf417Parser.fields.get("Address").isEmpty()) {
                                                    address = pdf417Parser.fields.get("Address").trim();
                                                }

                                                String address2 = "";
                                                if (pdf417Parser.fields.get("Address2") != null && !pdf417Parser.fields.get("Address2").isEmpty()) {
                                                    address2 = pdf417Parser.fields.get("Address2").trim();
                                                }

                                                String city = "";
                                                if (pdf417Parser.fields.get("City") != null && !pdf417Parser.fields.get("City").isEmpty()) {
                                                    city = pdf417Parser.fields.get("City").trim();
                                                }

                                                String state = "";
                                                if (pdf417Parser.fields.get("State") != null && !pdf417Parser.fields.get("State").isEmpty()) {
                                                    state = pdf417Parser.fields.get("State").trim().toUpperCase();
                                                }


                                                String postcode = "";
                                                if (pdf417Parser.fields.get("ZipCode") != null && !pdf417Parser.fields.get("ZipCode").isEmpty()) {
                                                    postcode = pdf417Parser.fields.get("ZipCode").trim();
                                                }

                                                String gender = "";
                                                if (pdf417Parser.fields.get("Sex") != null && !pdf417Parser.fields.get("Sex").isEmpty()) {
                                                    // "1","2"::Male,Female
                                                    gender = pdf417Parser.fields.get("Sex").trim();
                                                    // Code "1" maps to M, "2" to F, and any other value
                                                    // is upper-cased.
                                                    if (gender.equals("1")) gender = "M";
                                                    else if (gender.equals("2")) gender = "F";
                                                    else gender = gender.toUpperCase();
                                                }

                                                // A missing or empty date field passes null to
                                                // formatDate.
                                                String dobField = pdf417Parser.fields.get("DOB");
                                                String birthDate = ScanSession.formatDate(dobField != null && !dobField.isEmpty()
                                                        ? ScanResultParser.parseDate(dobField) : null);

                                                String issuedField = pdf417Parser.fields.get("LicenseIssuedDate");
                                                String issueDate = ScanSession.formatDate(issuedField != null && !issuedField.isEmpty()
                                                        ? ScanResultParser.parseDate(issuedField) : null);

                                                String expirationField = pdf417Parser.fields.get("LicenseExpirationDate");
                                                String expiryDate = ScanSession.formatDate(expirationField != null && !expirationField.isEmpty()
                                                        ? ScanResultParser.parseDate(expirationField) : null);

                                                // The fields are written on every decoded frame, but
                                                // the step only finishes when a document number was
                                                // found.
                                                scanSession.result.setDocumentType(Document.DRV.toString());
                                                scanSession.result.setCode(Utility.SubType.PDF417.toString());
                                                scanSession.result.setDocumentNumber1(docNumber);
                                                scanSession.result.setName1(fName);
                                                scanSession.result.setName2(lName);
                                                scanSession.result.setAddress1(address);
                                                scanSession.result.setAddress2(address2);
                                                scanSession.result.setCity(city);
                                                scanSession.result.setState(state);
                                                scanSession.result.setPostCode(postcode);
                                                scanSession.result.setGender(gender);
                                                scanSession.result.setDateOfBirth(birthDate);
                                                scanSession.result.setIssueDate(issueDate);
                                                scanSession.result.setExpiryDate(expiryDate);

                                                if (!scanSession.result.getDocumentNumber1().isEmpty()) {
                                                    // A missing first name is filled from the last name.
                                                    if (scanSession.result.getName1().isEmpty() && !scanSession.result.getName2().isEmpty()) {
                                                        scanSession.result.setName1(scanSession.result.getName2());
                                                    }
                                                    // Passing null clears photoBitmap, so the side photo
                                                    // can then only come from idImage.
                                                    scanSession.detector.setCardImage(null);
                                                    scanSession.callback.onAuxFinished(scanSession.result);
                                                }
                                            }

                                        }
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                barcodeMissCount++;
                                // The count keeps rising across frames and sides; past 80 misses
                                // the error code is set again on every further miss.
                                if (barcodeMissCount > 80) {
                                    result.setErrorCode("811");
                                }
                                new StringBuilder().append(barcodeMissCount).append(" ");
                            }
                        }

                    } else {
                        // Pages without the secondary flag skip the barcode step.
                        secondaryDone = true;
                    }

                    if (pageSides.get(pageIndex).strict && !ocrDone) {
                        // OCR runs on the full frame; the side counts as read only once a parser
                        // or branch has set frontDone or backDone.
                        runOcrWithoutDetection(frameBitmap);
                        if (sideIndex == 0) {
                            if (frontDone) {
                                ocrDone = true;
                                // Clearing faceDone makes the face step below run again, now on
                                // the lastBitmap left by this OCR pass.
                                faceDone = false;
                            }
                        } else if (sideIndex == 1) {
                            if (backDone) {
                                ocrDone = true;
                            }
                        }

                    } else {
                        ocrDone = true;
                    }
                    // Face step: needs an operational detector and a lastBitmap; a detector that
                    // is not available ends the step at once.
                    if ((pageIndex < pageSides.size()) && (pageSides.get(pageIndex).code && !faceDone)) {
                        boolean fOperational = faceDetector.isOperational();
                        if (!fOperational) {
                            activity.logFrameStatus(Utility.LOG_STATUS_FACE_DETECTOR_NOT_AVAILABLE);
                            faceDone = true;
                        } else {
                            if (lastBitmap == null) {
                                activity.logFrameStatus(Utility.LOG_STATUS_NO_ID_DETECTED);
                            } else {
                                Frame frameTemp = new Frame.Builder().setBitmap(lastBitmap).build();
                                SparseArray<Face> sparseArray = faceDetector.detect(frameTemp);

                                new StringBuilder().append("Faces: ").append(sparseArray.size());
                                new StringBuilder().append("Face Attempt : ").append(faceAttemptCount);
                                if (sparseArray.size() > 0) {
                                    for (int i = 0; i < sparseArray.size(); ++i) {
                                        Face face = sparseArray.valueAt(i);
                                        int x = (int) face.getPosition().x;
                                        int y = (int) face.getPosition().y;
                                        int width = (int) face.getWidth();
                                        int height = (int) face.getHeight();
                                        new StringBuilder().append("receiveFrame: Face: x: ").append(x).append(" y: ").append(y).append(" width: ").append(width).append(" height: ").append(height);
                                        // A face reaching outside the frame counts as an attempt;
                                        // after 15 attempts, or 8 with the lower limit, the step
                                        // gives up.
                                        if (frameBitmap == null ||
                                                x < 0 ||
                                                y < 0 ||
                                                width < 0 ||
                                                height < 0 ||
                                                y + height > frameBitmap.getHeight() ||
                                                x + width >= frameBitmap.getWidth()) {
                                            faceAttemptCount++;
                                            if (autoFrontSaved) {
                                                activity.logFrameStatus(Utility.LOG_STATUS_ID_FACE_NOT_CAPTURED);
                                            }
                                            if (faceRetryLimitHigh && faceAttemptCount >= 15 || !faceRetryLimitHigh && faceAttemptCount >= 8) {
                                                faceDone = true;
                                            }
                                            continue;
                                        }
                                        // A second check against lastBitmap guards the crop below;
                                        // here a face touching the left or top edge is skipped
                                        // without counting an attempt.
                                        if (lastBitmap == null || x <= 0 || y <= 0 || width <= 0 || height <= 0 || y + height > lastBitmap.getHeight() || x + width >= lastBitmap.getWidth()) {
                                            continue;
                                        }
                                        Bitmap faceBitmap = Bitmap.createBitmap(lastBitmap, x, y, width, height);
                                        if (faceBitmap != null) {
                                            // The face crop is saved and its path set on the
                                            // result; if several faces pass, the last saved path
                                            // is kept.
                                            String facePath = saveBitmap(faceBitmap);
                                            result.setFace(facePath);
                                            faceDone = true;
                                            faceBitmap.recycle();
                                        }
                                    }
                                } else {

                                    faceAttemptCount++;
                                    if (autoFrontSaved) {
                                        activity.logFrameStatus(Utility.LOG_STATUS_ID_FACE_NOT_CAPTURED);
                                    }
                                    new StringBuilder().append("receiveFrame: faceAttemptCount ").append(faceAttemptCount);
                                    if (faceRetryLimitHigh && faceAttemptCount >= 15 || !faceRetryLimitHigh && faceAttemptCount >= 8) {
                                        faceDone = true;
                                    }
                                }
                            }
                        }
                    } else {
                        faceDone = true;
                    }
                    // With all four steps done, the side photo is saved once: idImage when
                    // present, else photoBitmap. saveBitmap returns an empty path only for a null
                    // image, which is logged as not captured.
                    if (faceDone && mrzDone && ocrDone && secondaryDone && !photoSaved) {
                        new StringBuilder().append("receiveFrame: Id Card saved:  side ").append(sideIndex);
                        String fileName = saveBitmap(idImage == null ? photoBitmap : idImage);
                        if (!fileName.isEmpty()) {

                            if (sideIndex == 0) {
                                result.setPhoto1(fileName);
                            } else if (sideIndex == 1) {
                                result.setPhoto2(fileName);
                            }
                            photoSaved = true;
                        } else {
                            activity.logFrameStatus(Utility.LOG_STATUS_ID_NOT_CAPTURED);
                        }
                    }
                    // Here the slot follows pageIndex, so a scan that started at sideIndex 1,
                    // where pageIndex is still 0, fills photo1.
                    if (photoPending && !photoSaved) {
                        new StringBuilder().append("receiveFrame: Id Card saved:  side ").append(pageIndex);
                        String fileName = saveBitmap(idImage == null ? photoBitmap : idImage);
                        if (!fileName.isEmpty()) {

                            if (pageIndex == 0) {
                                result.setPhoto1(fileName);
                            } else if (pageIndex == 1) {
                                result.setPhoto2(fileName);
                            }
                            photoSaved = true;
                        } else {
                            activity.logFrameStatus(Utility.LOG_STATUS_ID_NOT_CAPTURED);
                        }
                    }
                } else {
                    // A tilted frame runs none of the steps.
                    activity.logFrameStatus(Utility.LOG_STATUS_SCAN_WRONG_ORIENTATION);
                }
                // Checked even for tilted frames, after the photo attempt.
                if (faceDone && mrzDone && ocrDone && secondaryDone) {
                    advancePage();
                }
                } finally {
                    // Runs after exceptions too, so a failed frame never blocks later ones; the
                    // exception still reaches the caller.
                    processing = false;
                }
            }
        }
    }

    /**
     * Brings a frame down to at most 1920 pixels wide, then cuts out the document area one of two
     * ways. Most types use a fixed region from DocumentRegions, computed once, and rotate it by 90
     * degrees. PPT, QR_CODE and MRZ scans rotate the whole image, except for VID, and take the
     * centred square. Example: 3840 × 2160 scales by 0.5 to 1920 × 1080.
     */
    private Bitmap cropAndRotate(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width > 1920) {
            new StringBuilder().append("cropAndRotateBitmap: width and height modified width ").append(bitmap.getWidth());
            float scale_factor = (float) (1920) / width;
            new StringBuilder().append("scale ").append(scale_factor).append(" w: ").append((int) (width * scale_factor)).append(" h: ").append((int) (height * scale_factor));
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (width * scale_factor), (int) (height * scale_factor), false);

        }
        new StringBuilder().append("cropAndRotateBitmap: w and h ").append(bitmap.getWidth()).append(" ").append(bitmap.getHeight());

        if (documentType != Document.PPT && subType != Utility.SubType.QR_CODE && subType != Utility.SubType.MRZ) {
            new StringBuilder().append("cropAndRotateBitmap: Image: R ").append(bitmap.getHeight());
            if (cropRect == null) {
                cropRect = new int[4];
                cropRect = DocumentRegions.getCropBounds(documentType, bitmap.getWidth(), bitmap.getHeight());
            }
            // The cached rectangle was computed for the first frame's size and must fit each later
            // frame.
            Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, cropRect[0], cropRect[1], cropRect[2], cropRect[3]);

            // Devices above SDK 21 use the RenderScript rotation, older ones the Matrix rotation.
            return Build.VERSION.SDK_INT > 21 ? rotateBitmapRs(croppedBitmap) : rotateBitmap90(croppedBitmap);
        } else {
            long croppingTime = System.currentTimeMillis();
            if (documentType != Document.VID) {
                new StringBuilder().append("cropAndRotateBitmap: Image: S1 ").append(bitmap.getWidth()).append(" * ").append(bitmap.getHeight());
                bitmap = Build.VERSION.SDK_INT > 21 ? rotateBitmapRs(bitmap) : rotateBitmap90(bitmap);
                new StringBuilder().append("cropAndRotateBitmap: Image: S2 ").append(bitmap.getWidth()).append(" * ").append(bitmap.getHeight());
            }
            new StringBuilder().append(System.currentTimeMillis() - croppingTime);
            new StringBuilder().append("cropAndRotateBitmap: CropHeight: ").append(bitmap.getHeight());
            // Centre square crop
            if (bitmap.getWidth() < bitmap.getHeight()) {
                // A 1080 × 1920 portrait image gives a 1080 square starting 420 pixels down, since
                // 960 − 540 = 420.
                return Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() / 2 - bitmap.getWidth() / 2, bitmap.getWidth(), bitmap.getWidth());
            } else {
                return Bitmap.createBitmap(bitmap, bitmap.getWidth() / 2 - bitmap.getHeight() / 2, 0, bitmap.getHeight(), bitmap.getHeight());
            }
        }
    }

    /**
     * Returns scanHelper's quality score for the bitmap, timed for logging; callers here compare
     * it with floors of 40, 60 or 80.
     */
    private int getQualityValue(Bitmap bitmap) {
        int qualityBitmapValue = 0;
        long varTime = System.currentTimeMillis();
        qualityBitmapValue = scanHelper.getQualityBitmapValue(bitmap);
        new StringBuilder().append(": var time: ").append(System.currentTimeMillis() - varTime);
        return qualityBitmapValue;
    }

    /**
     * Recognises text in a bitmap, orders the blocks by top then left edge, and joins them with
     * CRLF into ocrText, which it also returns. If the recognizer is not operational, a dialog
     * says so and "" is returned. An exception during detection is swallowed and ocrText is
     * returned as it stood.
     */
    private String extractText(Bitmap mBitmap) {
        if (textRecognizer == null) {
            textRecognizer = new TextRecognizer.Builder(activity).build();
        }
        try {
            if (!textRecognizer.isOperational()) {
                new AlertDialog.Builder(activity)
                        .setMessage("Text recognizer could not be set up on your device").show();
                return "";
            }
            Frame frame = new Frame.Builder().setBitmap(mBitmap).build();
            SparseArray<TextBlock> origTextBlocks = textRecognizer.detect(frame);
            List<TextBlock> textBlocks = new ArrayList<>();
            for (int i = 0; i < origTextBlocks.size(); i++) {
                TextBlock textBlock = origTextBlocks.valueAt(i);

                String lang = textBlock.getLanguage();
                String txt = textBlock.getValue();
                textBlocks.add(textBlock);

            }
            Collections.sort(textBlocks, new Comparator<TextBlock>() {
                @Override
                public int compare(TextBlock lhs, TextBlock rhs) {
                    int diffY = lhs.getBoundingBox().top - rhs.getBoundingBox().top;
                    int diffX = lhs.getBoundingBox().left - rhs.getBoundingBox().left;
                    if (diffY != 0) {
                        return diffY;
                    }
                    return diffX;
                }
            });
            ocrText = new StringBuilder();
            for (TextBlock textBlock : textBlocks) {

                if (textBlock != null && textBlock.getValue() != null) {

                    ocrText.append((textBlock.getValue()));
                    ocrText.append("\r\n");

                }

            }

        } catch (Exception st) {

        }
        return ocrText.toString();
    }

    /**
     * Writes the bitmap as a JPEG at quality 70 into "octus" under the app's files directory,
     * named with a random number below 10000, and returns the absolute path. A file with the same
     * name is replaced, so two images that draw the same number overwrite each other. Write errors
     * are only logged and the path is still returned; a null bitmap gives "".
     */
    public final String saveBitmap(Bitmap bitmap) {

        if (bitmap != null) {
            String internalStorage = activity.getFilesDir().getAbsolutePath();


            File dir = new File(internalStorage + "/octus");
            dir.mkdirs();

            int random_number = new Random().nextInt(10000);
            String fileName = "Image-" + random_number + ".jpg";
            File myFile = new File(dir, fileName);
            new StringBuilder().append(myFile);

            if (myFile.exists()) {
                myFile.delete();
            }

            try {
                FileOutputStream out = new FileOutputStream(myFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                out.flush();
                out.close();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return myFile.getAbsolutePath();
        } else {

            return "";
        }

    }

}
