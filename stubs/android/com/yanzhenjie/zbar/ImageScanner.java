/*
 * Stand-in for zbar's ImageScanner (com.yanzhenjie.zbar, whose served AAR carries only Android
 * native code). It hands a "Y800" image to ZXing and decodes the symbologies enabled through
 * setConfig (QR code, PDF417); none is enabled at first.
 */
package com.yanzhenjie.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImageScanner {
    private final Set<BarcodeFormat> enabled = EnumSet.noneOf(BarcodeFormat.class);
    private final List<Symbol> results = new ArrayList<>();

    public void setConfig(int symbol, int config, int value) {
        BarcodeFormat format = symbol == Symbol.QRCODE ? BarcodeFormat.QR_CODE : symbol == Symbol.PDF417 ? BarcodeFormat.PDF_417 : null;
        if (format != null && config == Config.ENABLE) {
            if (value != 0) {
                enabled.add(format);
            } else {
                enabled.remove(format);
            }
        }
    }

    /** The number of symbols decoded, 0 for none, -1 for an image that is not "Y800". */
    public int scanImage(Image image) {
        results.clear();
        if (!"Y800".equals(image.format)) {
            return -1;
        }
        if (enabled.isEmpty()) {
            return 0;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, new ArrayList<>(enabled));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.luma, image.width, image.height, 0, 0, image.width, image.height, false);
        try {
            for (Result r : new GenericMultipleBarcodeReader(reader).decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)), hints)) {
                results.add(new Symbol(r.getText()));
            }
        } catch (NotFoundException e) {
            return 0;
        }
        return results.size();
    }

    public List<Symbol> getResults() {
        return results;
    }
}
