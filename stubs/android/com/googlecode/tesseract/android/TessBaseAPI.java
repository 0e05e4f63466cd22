/*
 * Stand-in for tess-two's TessBaseAPI, whose served AAR carries only Android native code, which
 * cannot load here. It hands the image to the machine's Tesseract (the `tesseract` command) with
 * the trained data under the given path, the page segmentation mode and the variables that were
 * set, and reads back the text and the hOCR of that one run.
 */
package com.googlecode.tesseract.android;

import android.graphics.Bitmap;

import com.google.android.gms.vision.Frame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TessBaseAPI {
    public static final String VAR_CHAR_WHITELIST = "tessedit_char_whitelist";

    public static final class PageSegMode {
        public static final int PSM_AUTO_OSD = 1;
    }

    private String tessdata;
    private String language;
    private int pageSegMode = 3;
    private boolean debug;
    private final Map<String, String> variables = new LinkedHashMap<>();
    private File image;
    private String text;
    private String hocr;

    /** True when the trained data file datapath/tessdata/language.traineddata is there. */
    public boolean init(String datapath, String language) {
        this.tessdata = new File(datapath, "tessdata").getPath();
        this.language = language;
        // A missing data file gives false here, where tess-two throws IllegalArgumentException. A
        // language such as "eng+deu" is looked up as one file of that name.
        return new File(tessdata, language + ".traineddata").isFile();
    }

    public boolean setVariable(String var, String value) {
        // This gives true even for a name Tesseract does not know, where tess-two gives false.
        variables.put(var, value);
        return true;
    }

    /** With debug on, Tesseract's own messages are shown; else they are dropped. */
    public void setDebug(boolean enabled) {
        debug = enabled;
    }

    public void setPageSegMode(int mode) {
        pageSegMode = mode;
    }

    /** Takes the bitmap's luminance (as a greyscale PGM) for the next recognition. */
    public void setImage(Bitmap bitmap) {
        clear();
        Frame frame = new Frame.Builder().setBitmap(bitmap).build();
        try {
            image = File.createTempFile("tess", ".pgm");
            try (OutputStream out = new FileOutputStream(image)) {
                out.write(("P5\n" + bitmap.getWidth() + " " + bitmap.getHeight() + "\n255\n").getBytes(StandardCharsets.US_ASCII));
                out.write(frame.getGrayscaleImageData().array());
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write the image for Tesseract", e);
        }
    }

    /** The recognised text, lines ending in "\n"; empty when Tesseract reads nothing or fails. */
    public String getUTF8Text() {
        recognize();
        return text;
    }

    public String getHOCRText(int page) {
        // The page argument is not used here.
        recognize();
        return hocr;
    }

    public void end() {
        clear();
        variables.clear();
    }

    private void recognize() {
        if (text != null) {
            return;
        }
        text = hocr = "";
        if (image == null) {
            return;
        }
        String base = image.getPath().substring(0, image.getPath().length() - 4);
        List<String> cmd = new ArrayList<>(List.of("tesseract", image.getPath(), base, "--tessdata-dir", tessdata,
                "-l", language, "--psm", String.valueOf(pageSegMode)));
        for (Map.Entry<String, String> v : variables.entrySet()) {
            cmd.add("-c");
            cmd.add(v.getKey() + "=" + v.getValue());
        }
        // Both outputs of one run, asked for by variables: the data path may hold no configs.
        cmd.addAll(List.of("-c", "tessedit_create_txt=1", "-c", "tessedit_create_hocr=1"));
        File txt = new File(base + ".txt");
        File html = new File(base + ".hocr");
        try {
            ProcessBuilder pb = new ProcessBuilder(cmd).redirectOutput(ProcessBuilder.Redirect.DISCARD);
            pb.redirectError(debug ? ProcessBuilder.Redirect.INHERIT : ProcessBuilder.Redirect.DISCARD);
            if (pb.start().waitFor() == 0) {
                text = new String(Files.readAllBytes(txt.toPath()), StandardCharsets.UTF_8);
                hocr = new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8);
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        } finally {
            txt.delete();
            html.delete();
        }
    }

    private void clear() {
        if (image != null) {
            image.delete();
            image = null;
        }
        text = hocr = null;
    }
}
