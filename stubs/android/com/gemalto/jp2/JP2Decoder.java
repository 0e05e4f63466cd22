/*
 * Stand-in for com.gemalto.jp2's JP2Decoder, which cannot be had. It hands JPEG 2000 data (a JP2
 * file or a bare codestream) to jai-imageio's JPEG 2000 reader and gives the picture as a
 * Bitmap, or null for data it cannot decode.
 */
package com.gemalto.jp2;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class JP2Decoder {
    private final byte[] data;

    public JP2Decoder(byte[] data) {
        this.data = data;
    }

    public Bitmap decode() {
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
            // The reader is asked for by name, for a class loader that ImageIO's plug-in scan does not see.
            ImageReader reader = null;
            for (Iterator<ImageReader> it = ImageIO.getImageReaders(in); it.hasNext() && reader == null; ) {
                reader = it.next();
            }
            if (reader == null) {
                reader = new com.github.jaiimageio.jpeg2000.impl.J2KImageReaderSpi().createReaderInstance();
                if (!reader.getOriginatingProvider().canDecodeInput(in)) {
                    return null;
                }
            }
            reader.setInput(in);
            BufferedImage image = reader.read(0);
            reader.dispose();
            int w = image.getWidth();
            int h = image.getHeight();
            int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (Exception | LinkageError e) {
            return null;
        }
    }
}
