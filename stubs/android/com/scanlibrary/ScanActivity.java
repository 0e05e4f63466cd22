/*
 * Stand-in for com.scanlibrary's ScanActivity, whose native image analysis cannot be had. Each
 * method hands the bitmap to OpenCV: the card found by its four edges, sharpness (variance of the
 * Laplacian), glare (the largest patch of saturated white, in pixels), contrast and background
 * evening for OCR, the QR code's square, the PDF417's band, and the machine-readable zone's band.
 * A finder gives null when there is nothing to find.
 */
package com.scanlibrary;

import android.graphics.Bitmap;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDouble;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.QRCodeDetector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The library's ScanActivity is an Android Activity; this is a plain class made with new, and it
 * loads OpenCV in its constructor.
 */
public class ScanActivity {

    public ScanActivity() {
        nu.pattern.OpenCV.loadLocally();
    }

    /** The card, the largest four-sided outline covering at least a fifth of the image, cut out and squared; or null. */
    public Bitmap getScanVerticalID(Bitmap bitmap) {
        Mat rgb = toMat(bitmap);
        Mat gray = gray(rgb);
        Imgproc.GaussianBlur(gray, gray, new Size(5, 5), 0);
        Mat edges = new Mat();
        Imgproc.Canny(gray, edges, 40, 120);
        Imgproc.dilate(edges, edges, Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(3, 3)));
        List<MatOfPoint> contours = new ArrayList<>();
        Imgproc.findContours(edges, contours, new Mat(), Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE);
        double imageArea = (double) gray.rows() * gray.cols();
        Point[] card = null;
        double cardArea = imageArea / 5;
        for (MatOfPoint c : contours) {
            MatOfPoint2f c2 = new MatOfPoint2f(c.toArray());
            MatOfPoint2f quad = new MatOfPoint2f();
            Imgproc.approxPolyDP(c2, quad, 0.02 * Imgproc.arcLength(c2, true), true);
            double area = Math.abs(Imgproc.contourArea(quad));
            if (quad.rows() == 4 && area > cardArea && area < imageArea * 0.98 && Imgproc.isContourConvex(new MatOfPoint(quad.toArray()))) {
                card = quad.toArray();
                cardArea = area;
            }
        }
        if (card == null) {
            return null;
        }
        // Corners in the order top-left, top-right, bottom-right, bottom-left.
        Point[] sorted = new Point[4];
        sorted[0] = Arrays.stream(card).min(Comparator.comparingDouble(p -> p.x + p.y)).get();
        sorted[2] = Arrays.stream(card).max(Comparator.comparingDouble(p -> p.x + p.y)).get();
        sorted[1] = Arrays.stream(card).max(Comparator.comparingDouble(p -> p.x - p.y)).get();
        sorted[3] = Arrays.stream(card).min(Comparator.comparingDouble(p -> p.x - p.y)).get();
        int w = (int) Math.max(distance(sorted[0], sorted[1]), distance(sorted[3], sorted[2]));
        int h = (int) Math.max(distance(sorted[0], sorted[3]), distance(sorted[1], sorted[2]));
        Mat transform = Imgproc.getPerspectiveTransform(new MatOfPoint2f(sorted),
                new MatOfPoint2f(new Point(0, 0), new Point(w - 1, 0), new Point(w - 1, h - 1), new Point(0, h - 1)));
        Mat out = new Mat();
        Imgproc.warpPerspective(rgb, out, transform, new Size(w, h));
        return toBitmap(out);
    }

    /** Sharpness: the variance of the Laplacian of the greyscale image. */
    public int getQualityBitmapValue(Bitmap bitmap) {
        Mat lap = new Mat();
        Imgproc.Laplacian(gray(toMat(bitmap)), lap, CvType.CV_64F);
        MatOfDouble mean = new MatOfDouble();
        MatOfDouble std = new MatOfDouble();
        Core.meanStdDev(lap, mean, std);
        double sd = std.toArray()[0];
        return (int) (sd * sd);
    }

    /** Glare: the area in pixels of the largest patch where every channel is saturated (250 or more). */
    public int getGlareDetectedVar(Bitmap bitmap) {
        Mat rgb = toMat(bitmap);
        Mat bright = new Mat();
        Core.inRange(rgb, new org.opencv.core.Scalar(250, 250, 250), new org.opencv.core.Scalar(255, 255, 255), bright);
        Mat labels = new Mat(), stats = new Mat(), centroids = new Mat();
        int n = Imgproc.connectedComponentsWithStats(bright, labels, stats, centroids);
        int largest = 0;
        for (int i = 1; i < n; i++) {
            largest = Math.max(largest, (int) stats.get(i, Imgproc.CC_STAT_AREA)[0]);
        }
        return largest;
    }

    /** Contrast stretched so that the darkest and brightest 2 % of the pixels reach black and white. */
    public Bitmap getMagicColorBitmap(Bitmap bitmap) {
        Mat rgb = toMat(bitmap);
        Mat gray = gray(rgb);
        byte[] values = new byte[gray.rows() * gray.cols()];
        gray.get(0, 0, values);
        int[] histogram = new int[256];
        for (byte v : values) {
            histogram[v & 0xff]++;
        }
        int low = percentile(histogram, values.length * 0.02);
        int high = percentile(histogram, values.length * 0.98);
        if (high <= low) {
            return toBitmap(rgb);
        }
        double alpha = 255.0 / (high - low);
        Mat out = new Mat();
        rgb.convertTo(out, -1, alpha, -low * alpha);
        return toBitmap(out);
    }

    /** The background (the page without its dark print, by a wide closing) divided out, so that it turns white. */
    public Bitmap getImageWithoutBackground(Bitmap bitmap) {
        Mat rgb = toMat(bitmap);
        int k = Math.max(15, Math.min(rgb.rows(), rgb.cols()) / 25) | 1;
        Mat background = new Mat();
        Imgproc.morphologyEx(rgb, background, Imgproc.MORPH_CLOSE, Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(k, k)));
        Imgproc.medianBlur(background, background, 5);
        Mat out = new Mat();
        Core.divide(rgb, background, out, 255);
        return toBitmap(out);
    }

    /** The QR code with its quiet zone, as a square; or null when OpenCV finds no QR code. */
    public Bitmap getSquareImage(Bitmap bitmap) {
        Mat rgb = toMat(bitmap);
        Mat corners = new Mat();
        if (!new QRCodeDetector().detect(gray(rgb), corners) || corners.empty()) {
            return null;
        }
        MatOfPoint2f points = new MatOfPoint2f();
        corners.reshape(2, 4).convertTo(points, CvType.CV_32FC2);
        Rect box = Imgproc.boundingRect(points);
        int side = Math.max(box.width, box.height) * 6 / 5;
        return crop(rgb, box.x + box.width / 2 - side / 2, box.y + box.height / 2 - side / 2, side, side);
    }

    /** The band of vertical bars of a PDF417 (strong horizontal, weak vertical gradient); or null. */
    public Bitmap getBarcodePDF417Bitmap(Bitmap bitmap) {
        Mat rgb = toMat(bitmap);
        Rect band = band(gray(rgb), false);
        if (band == null || band.width < band.height * 3 / 2) {
            return null;
        }
        int padX = band.width / 10, padY = band.height / 5;
        return crop(rgb, band.x - padX, band.y - padY, band.width + 2 * padX, band.height + 2 * padY);
    }

    /**
     * The machine-readable zone: the widest band of dark characters on light ground that spans
     * most of the width, in the lower part; with the card (or the whole image) as the ID image.
     * Null when there is no such band.
     */
    public MrzImages getMRZBitmap(Bitmap bitmap) {
        Mat rgb = toMat(bitmap);
        Rect band = band(gray(rgb), true);
        if (band == null || band.width < rgb.cols() * 0.6 || band.width < band.height * 5 || band.y + band.height / 2 < rgb.rows() / 3) {
            return null;
        }
        int padX = band.width / 30, padY = band.height / 6;
        Bitmap mrz = crop(rgb, band.x - padX, band.y - padY, band.width + 2 * padX, band.height + 2 * padY);
        Bitmap card = getScanVerticalID(bitmap);
        return new MrzImages(mrz, card != null ? card : toBitmap(rgb));
    }

    /**
     * The largest region of dense vertical strokes: text (after a black-hat, which keeps dark
     * print smaller than a character row) or barcode bars, joined sideways by a wide closing.
     */
    private static Rect band(Mat gray, boolean text) {
        double scale = Math.min(1.0, 800.0 / gray.cols());
        Mat small = new Mat();
        Imgproc.resize(gray, small, new Size(gray.cols() * scale, gray.rows() * scale));
        Imgproc.GaussianBlur(small, small, new Size(3, 3), 0);
        int unit = Math.max(3, small.cols() / 60);
        if (text) {
            Imgproc.morphologyEx(small, small, Imgproc.MORPH_BLACKHAT, Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(unit * 2 + 1, unit + 1)));
        }
        Mat gx = new Mat(), gy = new Mat();
        Imgproc.Sobel(small, gx, CvType.CV_32F, 1, 0, -1);
        Imgproc.Sobel(small, gy, CvType.CV_32F, 0, 1, -1);
        Core.absdiff(gx, new org.opencv.core.Scalar(0), gx);
        Core.absdiff(gy, new org.opencv.core.Scalar(0), gy);
        Mat gradient = new Mat();
        if (text) {
            gradient = gx;
        } else {
            Core.subtract(gx, gy, gradient);
        }
        Core.normalize(gradient, gradient, 0, 255, Core.NORM_MINMAX);
        gradient.convertTo(gradient, CvType.CV_8U);
        Imgproc.blur(gradient, gradient, new Size(unit, unit));
        Mat mask = new Mat();
        Imgproc.threshold(gradient, mask, 0, 255, Imgproc.THRESH_BINARY | Imgproc.THRESH_OTSU);
        Imgproc.morphologyEx(mask, mask, Imgproc.MORPH_CLOSE, Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(unit * 4 + 1, text ? unit / 2 + 1 : unit * 2 + 1)));
        Imgproc.erode(mask, mask, new Mat(), new Point(-1, -1), 2);
        Imgproc.dilate(mask, mask, new Mat(), new Point(-1, -1), 2);
        List<MatOfPoint> contours = new ArrayList<>();
        Imgproc.findContours(mask, contours, new Mat(), Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_SIMPLE);
        Rect best = null;
        for (MatOfPoint c : contours) {
            Rect r = Imgproc.boundingRect(c);
            if (r.area() >= small.rows() * small.cols() / 100 && (best == null || (text ? r.width > best.width : r.area() > best.area()))) {
                best = r;
            }
        }
        if (best == null) {
            return null;
        }
        if (text) {
            // The zone is two or three rows: take in the rows just above and below the widest one.
            for (MatOfPoint c : contours) {
                Rect r = Imgproc.boundingRect(c);
                if (r.width > best.width * 0.7 && Math.abs(r.y - best.y) < best.height * 3 && r != best) {
                    int x = Math.min(r.x, best.x), y = Math.min(r.y, best.y);
                    best = new Rect(x, y, Math.max(r.x + r.width, best.x + best.width) - x, Math.max(r.y + r.height, best.y + best.height) - y);
                }
            }
        }
        return new Rect((int) (best.x / scale), (int) (best.y / scale), (int) (best.width / scale), (int) (best.height / scale));
    }

    private static Bitmap crop(Mat rgb, int x, int y, int w, int h) {
        int x0 = Math.max(0, x), y0 = Math.max(0, y);
        int x1 = Math.min(rgb.cols(), x + w), y1 = Math.min(rgb.rows(), y + h);
        if (x1 - x0 < 2 || y1 - y0 < 2) {
            return null;
        }
        return toBitmap(rgb.submat(y0, y1, x0, x1));
    }

    private static int percentile(int[] histogram, double count) {
        int sum = 0;
        for (int i = 0; i < 256; i++) {
            sum += histogram[i];
            if (sum >= count) {
                return i;
            }
        }
        return 255;
    }

    private static double distance(Point a, Point b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }

    private static Mat gray(Mat rgb) {
        Mat gray = new Mat();
        Imgproc.cvtColor(rgb, gray, Imgproc.COLOR_RGB2GRAY);
        return gray;
    }

    private static Mat toMat(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] rgb = new byte[w * h * 3];
        for (int i = 0; i < pixels.length; i++) {
            rgb[i * 3] = (byte) (pixels[i] >> 16);
            rgb[i * 3 + 1] = (byte) (pixels[i] >> 8);
            rgb[i * 3 + 2] = (byte) pixels[i];
        }
        Mat mat = new Mat(h, w, CvType.CV_8UC3);
        mat.put(0, 0, rgb);
        return mat;
    }

    /** A new mutable ARGB bitmap of an RGB (or greyscale) image. */
    private static Bitmap toBitmap(Mat mat) {
        Mat rgb = mat;
        if (mat.channels() == 1) {
            rgb = new Mat();
            Imgproc.cvtColor(mat, rgb, Imgproc.COLOR_GRAY2RGB);
        } else if (!mat.isContinuous()) {
            rgb = mat.clone();
        }
        int w = rgb.cols(), h = rgb.rows();
        byte[] bytes = new byte[w * h * 3];
        rgb.get(0, 0, bytes);
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xff000000 | (bytes[i * 3] & 0xff) << 16 | (bytes[i * 3 + 1] & 0xff) << 8 | (bytes[i * 3 + 2] & 0xff);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
