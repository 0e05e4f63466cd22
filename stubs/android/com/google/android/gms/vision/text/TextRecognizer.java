/*
 * Stand-in for Google Play Services vision's TextRecognizer, which cannot be had. It hands the
 * frame to the machine's Tesseract (the `tesseract` command, English data) and builds the blocks
 * and lines, with their boxes, from Tesseract's TSV output.
 */
package com.google.android.gms.vision.text;

import android.content.Context;
import android.graphics.Rect;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TextRecognizer extends Detector<TextBlock> {
    private Boolean operational;

    private TextRecognizer() {
    }

    @Override
    public boolean isOperational() {
        // The tesseract probe runs once and its answer is kept for the object's life, whereas the
        // Play Services recognizer can turn operational later, once its native parts have been
        // fetched.
        if (operational == null) {
            try {
                operational = new ProcessBuilder("tesseract", "--version").redirectErrorStream(true).start().waitFor() == 0;
            } catch (IOException | InterruptedException e) {
                operational = false;
            }
        }
        return operational;
    }

    @Override
    public SparseArray<TextBlock> detect(Frame frame) {
        SparseArray<TextBlock> blocks = new SparseArray<>();
        File image = null;
        try {
            Mat gray = uprightGray(frame);
            image = File.createTempFile("ocr", ".png");
            Imgcodecs.imwrite(image.getPath(), gray);
            gray.release();
            Process p = new ProcessBuilder("tesseract", image.getPath(), "stdout", "-l", "eng", "--psm", "3", "tsv")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            // Words grouped by block, then by paragraph and line, in Tesseract's reading order.
            Map<String, Map<String, List<String[]>>> byBlock = new LinkedHashMap<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                String row;
                while ((row = in.readLine()) != null) {
                    String[] f = row.split("\t", -1);
                    // level, page, block, par, line, word, left, top, width, height, conf, text
                    if (f.length < 12 || !f[0].equals("5") || f[11].trim().isEmpty()) {
                        continue;
                    }
                    byBlock.computeIfAbsent(f[2], k -> new LinkedHashMap<>())
                            .computeIfAbsent(f[3] + "." + f[4], k -> new ArrayList<>()).add(f);
                }
            }
            p.waitFor();
            for (Map<String, List<String[]>> blockLines : byBlock.values()) {
                List<Text> lines = new ArrayList<>();
                StringBuilder blockText = new StringBuilder();
                Rect blockBox = null;
                for (List<String[]> words : blockLines.values()) {
                    StringBuilder lineText = new StringBuilder();
                    Rect lineBox = null;
                    for (String[] w : words) {
                        int left = Integer.parseInt(w[6]);
                        int top = Integer.parseInt(w[7]);
                        Rect box = new Rect(left, top, left + Integer.parseInt(w[8]), top + Integer.parseInt(w[9]));
                        lineBox = union(lineBox, box);
                        if (lineText.length() > 0) {
                            lineText.append(' ');
                        }
                        lineText.append(w[11].trim());
                    }
                    lines.add(new Text(lineText.toString(), lineBox));
                    blockBox = union(blockBox, lineBox);
                    if (blockText.length() > 0) {
                        blockText.append('\n');
                    }
                    blockText.append(lineText);
                }
                blocks.append(blocks.size(), new TextBlock(blockText.toString(), blockBox, lines));
            }
        } catch (IOException | InterruptedException | RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (image != null) {
                image.delete();
            }
        }
        return blocks;
    }

    private static Rect union(Rect a, Rect b) {
        if (a == null) {
            return new Rect(b);
        }
        a.union(b);
        return a;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}
