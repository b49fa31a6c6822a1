package com.lorlabex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's picture gallery for the example host and the tests: the user allowing storage access,
 * and the system saving a picture (a MediaStore image row, newest first, and a change notice), as
 * it does for a screenshot.
 */
public final class Gallery extends ContentProvider {

    private static final List<Object[]> ROWS = new ArrayList<>();

    /** The user taps "Allow" on the storage permission prompt. */
    public static void allowStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The system saves a w x h picture at path, taken ageMillis ago. */
    public static void savePicture(String path, int w, int h, long ageMillis) {
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        ROWS.add(0, new Object[]{path, System.currentTimeMillis() - ageMillis, w, h});
        RuntimeEnvironment.getApplication().getContentResolver()
                .notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "datetaken", "width", "height"});
        if (!ROWS.isEmpty() && uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
            cursor.addRow(ROWS.get(0));
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
