package com.zennetia.android.sdk.scanid.detection;

import android.graphics.ImageFormat;

import com.google.android.gms.vision.Frame;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.zennetia.android.sdk.scanid.activities.IDScannerActivity;
import com.zennetia.android.sdk.scanid.response.OctusResult;
import com.zennetia.android.sdk.scanid.support.ScanOption;
import com.zennetia.android.sdk.scanid.util.Country;
import com.zennetia.android.sdk.scanid.util.Document;
import com.zennetia.android.sdk.scanid.util.DocumentRegions;
import com.zennetia.android.sdk.scanid.util.Utility;

import org.robolectric.Robolectric;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The scanner's detector as IDScannerActivity builds it once the licence is accepted (the host's
 * settings: manual mode, any data points, any angle), fed NV21 camera frames of rendered documents
 * from a camera thread, as the camera sources feed it.
 */
final class ScanRig {

    /** The scan screen, behind its licence check: what it would hand on at the end is kept here. */
    public static class Screen extends IDScannerActivity {
        /**
         * Set by done() from the detector's thread, and read both by the frame loop and by scan()
         * afterwards.
         */
        volatile OctusResult delivered;

        @Override
        public void done(OctusResult result, String from) {
            delivered = result;
        }
    }

    /**
     * The landscape camera frame size in pixels. The NV21 buffer below is sized from it.
     */
    private static final int W = 1920, H = 1080;

    final Screen screen = Robolectric.buildActivity(Screen.class).get();
    final IdDocumentDetector detector;
    private final Document type;
    private final Utility.SubType subType;
    /**
     * Written on the camera thread and read after join(), which makes the write visible. It is
     * never cleared, so once set, every later onCamera call on this rig throws.
     */
    private Throwable failure;

    ScanRig(List<ScanOption> pages, Document type, Utility.SubType subType, Country country, Utility.Side side) throws Exception {
        this.type = type;
        this.subType = subType;
        // As the activity does before building the detector: the MRZ data copied out of the assets.
        File data = new File(screen.getFilesDir(), "tesseract/tessdata/ocrbnew.traineddata");
        // Files.copy does not create missing parent folders.
        data.getParentFile().mkdirs();
        try (InputStream in = screen.getAssets().open("tessdata/ocrbnew.traineddata")) {
            Files.copy(in, data.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        detector = new IdDocumentDetector(screen, pages, screen.getFilesDir() + "/tesseract/", "ocrbnew", type, subType,
                country, true, Utility.Status.NO.toString(), side, Utility.Orientation.ALL_ANGLES, Utility.ScanMode.MANUAL);
    }

    /**
     * Shows each page to the camera in turn until the scan is handed on or maxFrames have passed.
     * The scan button (and, after a page, the activity's timer) lifts the detector's pause.
     */
    OctusResult scan(int maxFrames, BufferedImage... pages) throws Exception {
        onCamera(() -> {
            // Stays -1 until the first pause is lifted, so the detector must be paused when scan
            // starts. Otherwise the first frame indexes pages[-1] and throws.
            int page = -1;
            for (int id = 0; id < maxFrames && screen.delivered == null; id++) {
                if (IdDocumentDetector.scanPaused) {
                    IdDocumentDetector.scanPaused = false;
                    // Each lifted pause moves on to the next page. After the last page it keeps
                    // showing the last one.
                    page = Math.min(page + 1, pages.length - 1);
                }
                detector.receiveFrame(frame(pages[page], id));
            }
        });
        // Null when no result was handed on within maxFrames.
        return screen.delivered;
    }

    /** Runs the step on a camera thread, where the detector runs its parsers, and rethrows what it throws. */
    void onCamera(Runnable step) throws Exception {
        Thread camera = new Thread(() -> {
            try {
                step.run();
            } catch (Throwable t) {
                failure = t;
            }
        });
        camera.start();
        camera.join();
        // Wrapped in an AssertionError so that checked and unchecked failures both fail the test.
        if (failure != null) {
            throw new AssertionError(failure);
        }
    }

    /** A camera frame (landscape, NV21) with the page held upright in the scanner's frame box. */
    private Frame frame(BufferedImage page, int id) {
        // The box is {left, top, width, height} in frame pixels. Passports, QR codes and MRZs get
        // a centred square, here {420, 0, 1080, 1080}.
        int[] box = type != Document.PPT && subType != Utility.SubType.QR_CODE && subType != Utility.SubType.MRZ
                ? DocumentRegions.getCropBounds(type, W, H) : new int[]{(W - H) / 2, 0, H, H};
        BufferedImage shot = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = shot.createGraphics();
        g.setColor(new Color(0x3c4650));
        g.fillRect(0, 0, W, H);
        if (type == Document.CQL) {
            // A cheque is held across the camera, so the sensor sees it upright (the detector reads it unturned).
            box = new int[]{0, 0, H, W};
        } else {
            // The sensor sees the page a quarter turn anticlockwise; the detector turns it back.
            g.translate(box[0], box[1] + box[3]);
            // With the origin at the box's bottom-left corner, this turn makes page x run up the
            // frame and page y run right. The page's width therefore spans box[3] and its height
            // box[2].
            g.rotate(-Math.PI / 2);
        }
        // Fits the page within 90% of the box, keeping its aspect. A 1000x600 page in the 1080
        // square gets min(972/1000, 972/600) = 0.972.
        double scale = Math.min(0.9 * box[3] / page.getWidth(), 0.9 * box[2] / page.getHeight());
        int w = (int) (page.getWidth() * scale), h = (int) (page.getHeight() * scale);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        // Centred in the turned coordinates.
        g.drawImage(page, (box[3] - w) / 2, (box[2] - h) / 2, w, h, null);
        g.dispose();
        int[] rgb = shot.getRGB(0, 0, W, H, null, 0, W);
        // A full-size Y plane plus interleaved V/U at half resolution each way: 1920*1080*3/2 =
        // 3,110,400 bytes.
        byte[] nv21 = new byte[W * H * 3 / 2];
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                int p = rgb[y * W + x], r = p >> 16 & 0xff, gr = p >> 8 & 0xff, b = p & 0xff;
                nv21[y * W + x] = (byte) (0.299 * r + 0.587 * gr + 0.114 * b);
                // Chroma is taken from the top-left pixel of each 2x2 block.
                if ((x & 1) == 0 && (y & 1) == 0) {
                    // Row y/2 of the V/U plane has W bytes. Since x is even, the pair for columns
                    // x and x+1 sits at offsets x and x+1.
                    int uv = W * H + y / 2 * W + x;
                    // NV21 puts V (the red difference) before U.
                    nv21[uv] = (byte) (0.5 * r - 0.419 * gr - 0.081 * b + 128);
                    nv21[uv + 1] = (byte) (-0.169 * r - 0.331 * gr + 0.5 * b + 128);
                }
            }
        }
        // Rotation 1 is Frame.ROTATION_90, which has the detector undo the quarter turn drawn
        // above.
        return new Frame.Builder().setImageData(ByteBuffer.wrap(nv21), W, H, ImageFormat.NV21).setId(id).setRotation(1).build();
    }

    /** A white card or page with the lines of text, each plain (30 px) or as "mono:text" (36 px monospaced). */
    static BufferedImage page(int width, int height, String... lines) {
        BufferedImage page = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = page.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.BLACK);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // y is the baseline. It is advanced before each line is drawn, so the first line sits
        // below the top edge.
        int y = 20;
        for (String line : lines) {
            boolean mono = line.startsWith("mono:");
            String text = mono ? line.substring(5) : line;
            g.setFont(new Font(mono ? Font.MONOSPACED : Font.SANS_SERIF, Font.BOLD, mono ? 36 : 30));
            // Mono lines are set as in a machine-readable zone: a line every 5/3 of a character's width.
            y += mono ? g.getFontMetrics().charWidth('<') * 5 / 3 : g.getFontMetrics().getHeight() * 13 / 10;
            g.drawString(text, 36, y);
        }
        g.dispose();
        return page;
    }

    /** The parts one above the other on white, as on the back of a card. */
    static BufferedImage stack(BufferedImage... parts) {
        int width = 0, height = 0;
        for (BufferedImage part : parts) {
            width = Math.max(width, part.getWidth());
            height += part.getHeight();
        }
        BufferedImage card = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = card.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        // Each part starts where the one above ends, centred across the widest part.
        for (int y = 0, i = 0; i < parts.length; y += parts[i++].getHeight()) {
            g.drawImage(parts[i], (width - parts[i].getWidth()) / 2, y, null);
        }
        g.dispose();
        return card;
    }

    /** The code (QR_CODE, PDF_417, CODE_128) on white, with its quiet zone. */
    static BufferedImage code(BarcodeFormat format, String contents, int width, int height) throws Exception {
        // The writer may return a larger matrix than asked when the code needs more modules. The
        // image takes the matrix's size.
        BitMatrix bits = new MultiFormatWriter().encode(contents, format, width, height, Map.of(EncodeHintType.MARGIN, 4));
        BufferedImage image = new BufferedImage(bits.getWidth(), bits.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < bits.getHeight(); y++) {
            for (int x = 0; x < bits.getWidth(); x++) {
                image.setRGB(x, y, bits.get(x, y) ? 0 : 0xffffff);
            }
        }
        return image;
    }

    /** The card with the holder's photo (the face SDK's test face) drawn at its right. */
    static BufferedImage withFace(BufferedImage card) throws Exception {
        BufferedImage face = ImageIO.read(ScanRig.class.getResource("/com/zennetia/android/sdk/facesdk/face.jpg"));
        // The face is 3/5 of the card's height, its width keeping the photo's aspect. It is drawn
        // 30 px from the right edge onto the given card itself, which is returned.
        int h = card.getHeight() * 3 / 5, w = face.getWidth() * h / face.getHeight();
        Graphics2D g = card.createGraphics();
        g.drawImage(face, card.getWidth() - w - 30, (card.getHeight() - h) / 2, w, h, null);
        g.dispose();
        return card;
    }
}
