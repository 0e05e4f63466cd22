/*
 * Reads a content uri's display name and size through a one-column ContentResolver query, and its
 * whole content as Base64 text. Name and size throw IllegalStateException when the query finds no
 * row.
 */
package com.lantelio.base.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a file the user picked through its content uri.
 */
public class FileUtil {

    private final Context context;

    public FileUtil(Context context) {
        this.context = context;
    }

    /**
     * Throws IllegalStateException when the uri names no file.
     */
    public String getFileName(Uri uri) {
        return query(uri, OpenableColumns.DISPLAY_NAME);
    }

    public String getFileExtension(Uri uri) {
        String fileName = getFileName(uri);
        // Takes the text after the last dot: "scan.v2.pdf" gives "pdf". A name without a dot gives
        // lastIndexOf -1, so the whole name comes back.
        return fileName.substring(fileName.lastIndexOf('.') + 1);
    }

    public Long getFileSize(Uri uri) {
        return Long.valueOf(query(uri, OpenableColumns.SIZE));
    }

    /**
     * Null when the file cannot be read.
     */
    public String convertUriToBase64(Uri uri) {
        // The stream is closed on every exit; a missing or unreadable file surfaces as an
        // IOException and gives null.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // NO_WRAP keeps the Base64 text on one line, without line breaks.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }

    private String query(Uri uri, String column) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                throw new IllegalStateException("No file for uri " + uri + ".");
            }
            // Column 0 is the only column asked for in the projection.
            return cursor.getString(0);
        }
    }
}
