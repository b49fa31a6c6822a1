/*
 * Reads packaged assets as UTF-8 text. readAll is shared with FileUtil for copying whole streams
 * into memory.
 */
package com.lorlabex.tools;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class AssetUtil {

    /**
     * The asset's text, or "" when it is missing or cannot be read.
     */
    public static String getAssetsJsonConfig(Context context, String assetName) {
        // try-with-resources closes the asset stream on both paths.
        try (InputStream in = context.getAssets().open(assetName)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            KGLog.w("[sdk-log-tools]", "[AssetUtil|getAssetsJsonConfig]==> no asset: " + assetName);
            // Returning "" lets callers pass the result straight to JsonUtil.buildJSONObject,
            // which gives an empty object.
            return "";
        }
    }

    /**
     * The stream is read to its end and held entirely in memory.
     */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
