package com.lorlabex.tools;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtil {

    public interface FileWriteCallback {
        void onSuccess();

        void onFail(String msg);
    }

    /**
     * Deletes a file or a folder with everything in it.
     */
    public static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /**
     * Copies the image into the shared Pictures collection through MediaStore.
     */
    public static void saveImageToSystemAlbum(File file, FileWriteCallback callback) {
        ContentResolver resolver = KGTools.getAppContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
        if (Build.VERSION.SDK_INT >= 29) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        }
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            callback.onFail("MediaStore insert failed");
            return;
        }
        try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri)) {
            out.write(AssetUtil.readAll(in));
        } catch (Exception e) {
            KGLog.w("[sdk-log-tools]", "[FileUtil|saveImageToSystemAlbum]==> failed", e);
            resolver.delete(uri, null, null);
            callback.onFail(String.valueOf(e.getMessage()));
            return;
        }
        callback.onSuccess();
    }

    /**
     * A content:// uri other apps may read, through the FileProvider "<package>.kg.fileprovider".
     */
    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".kg.fileprovider", file);
    }
}
