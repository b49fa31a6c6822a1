package com.lorlabex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * The phone's picture gallery for the example host and the tests: the user allowing storage access
 * (up front, or answering the prompt), the system saving a picture (a MediaStore image row, newest
 * first, and a change notice), as it does for a screenshot, and the user picking photos in the
 * PictureSelector gallery the SDK opened.
 */
public final class Gallery extends ContentProvider {

    private static final List<Object[]> ROWS = new ArrayList<>();

    /** The user taps "Allow" on the storage permission prompt. */
    public static void allowStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The user answers the system's permission prompt; the system hands the answer to the Fragment
     * that asked.
     */
    public static void answerPermission(boolean allow) {
        Activity activity = UnityPlayer.currentActivity;
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        if (allow) {
            shadowOf(activity.getApplication()).grantPermissions(names);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /**
     * The user takes photos of about the given sizes (a JSON array of KiB) and picks them in the
     * open PictureSelector gallery.
     */
    public static void pickPhotos(String kibArray) throws Exception {
        JSONArray kib = new JSONArray(kibArray);
        Activity activity = UnityPlayer.currentActivity;
        ArrayList<LocalMedia> picked = new ArrayList<>();
        for (int i = 0; i < kib.length(); i++) {
            // a noise PNG takes about 3 bytes a pixel
            int side = (int) Math.sqrt(kib.getInt(i) * 1024 / 3.0);
            BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
            Random random = new Random(i);
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    image.setRGB(x, y, random.nextInt());
                }
            }
            File photo = new File(activity.getExternalFilesDir("DCIM"), "photo-" + i + ".png");
            ImageIO.write(image, "png", photo);
            picked.add(LocalMedia.generateLocalMedia(activity, photo.getAbsolutePath()));
        }
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(picked);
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
