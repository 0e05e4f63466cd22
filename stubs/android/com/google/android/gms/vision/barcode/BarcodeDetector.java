/*
 * Stand-in for Google Play Services vision's BarcodeDetector, which cannot be had. It hands the
 * frame's luminance to ZXing and reads every QR code, PDF417 and Code 128 in it; the formats are
 * a mask of Barcode's format values, 0 for all of them.
 */
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Rect;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import org.opencv.core.Mat;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Reads barcodes with ZXing from the frame's upright luminance. Unlike the Play Services detector,
 * which also reads EAN, UPC, Data Matrix, Aztec and other formats, this stub reads only QR codes,
 * PDF417 and Code 128. A format mask of 0, meaning all formats, gives just these three.
 */
public class BarcodeDetector extends Detector<Barcode> {
    private static final int CODE_128 = 1;
    private static final int QR_CODE = 256;
    private static final int PDF417 = 2048;

    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

    private BarcodeDetector(int formats) {
        List<BarcodeFormat> wanted = new ArrayList<>();
        if (formats == 0 || (formats & CODE_128) != 0) wanted.add(BarcodeFormat.CODE_128);
        if (formats == 0 || (formats & QR_CODE) != 0) wanted.add(BarcodeFormat.QR_CODE);
        if (formats == 0 || (formats & PDF417) != 0) wanted.add(BarcodeFormat.PDF_417);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, wanted);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> barcodes = new SparseArray<>();
        Mat gray = uprightGray(frame);
        byte[] luma = new byte[gray.rows() * gray.cols()];
        gray.get(0, 0, luma);
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luma, gray.cols(), gray.rows(), 0, 0, gray.cols(), gray.rows(), false);
        gray.release();
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        Result[] results;
        try {
            results = new GenericMultipleBarcodeReader(reader).decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (NotFoundException e) {
            return barcodes;
        }
        for (Result r : results) {
            int format = r.getBarcodeFormat() == BarcodeFormat.QR_CODE ? QR_CODE
                    : r.getBarcodeFormat() == BarcodeFormat.PDF_417 ? PDF417 : CODE_128;
            Rect box = null;
            for (ResultPoint p : r.getResultPoints()) {
                if (p == null) continue;
                if (box == null) {
                    box = new Rect((int) p.getX(), (int) p.getY(), (int) p.getX(), (int) p.getY());
                } else {
                    box.union((int) p.getX(), (int) p.getY());
                }
            }
            barcodes.append(barcodes.size(), new Barcode(r.getText(), format, box == null ? new Rect() : box));
        }
        return barcodes;
    }

    public static class Builder {
        private int formats;

        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(formats);
        }
    }
}
