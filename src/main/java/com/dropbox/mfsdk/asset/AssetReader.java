/*
 * Reads an asset file into a string by copying the stream in 1 KB chunks; the stream is closed on
 * every path, and an IOException is printed and gives null.
 */
package com.dropbox.mfsdk.asset;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetReader {
    /**
     * The asset's text, trimmed, or null when it can't be read.
     */
    public static String readAsset(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoding only after all bytes are collected keeps a multi-byte UTF-8 character split
            // across two chunks intact.
            return out.toString("UTF-8").trim();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
