/*
 * Detects new screenshots by watching the MediaStore image tables and passing matching file paths
 * to one OnScreenShotListener. A single instance, created on the main thread, registers observers
 * for internal and external images, and their change events run on the main looper. Each event
 * queries the newest image row by date_added and reads its path, date taken and size. The row must
 * pass checkScreenShot and a recent-path de-duplication list before onShot is called. startListen
 * and stopListen must run on the main thread; startListen resets the time window and the seen
 * paths, then registers the observers again.
 */
package com.lorlabex.tools.screenshot;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.lorlabex.tools.KGLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ScreenShotManager {
    private static final String TAG = "ScreenShotManager";
    private static final String[] MEDIA_PROJECTIONS = new String[]{"_data", "datetaken",};
    /**
     * From API 16 the query also asks for the width and height columns, which saves decoding the
     * file.
     */
    private static final String[] MEDIA_PROJECTIONS_API_16 = new String[]{"_data", "datetaken", "width", "height"};
    private static ScreenShotManager screenShotListenManager;
    /**
     * Keywords are lowercase. A path counts as a screenshot when its lowercase form contains any
     * of them, so ".../Pictures/Screenshots/a.png" matches "screenshot".
     */
    private static final String[] SCREEN_PATHS = new String[]{"screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture",
            "screencap", "screen_cap", "screen-cap", "screen cap",};
    private final Handler mUiHandler;
    private Context mContext;
    private MediaContentObserver mInternalObserver;
    private MediaContentObserver mExternalObserver;
    private ScreenShotManager.OnScreenShotListener mListener;
    /**
     * Wall-clock milliseconds of the last startListen. Rows taken earlier are rejected, and
     * stopListen sets it to 0.
     */
    private long mStartListenTime;
    /**
     * Static and measured only by the first constructor, then shared.
     */
    private static Point sScreenRealSize;
    /**
     * Paths already reported, kept to at most 20 by checkCallback.
     */
    private final List<String> mHasCallbackPaths = new ArrayList<>();

    private ScreenShotManager(Context context) {
        // A main-looper handler makes the observers' onChange calls run on the main thread.
        this.mUiHandler = new Handler(Looper.getMainLooper());
        if (context == null) {
            throw new IllegalArgumentException("The context must not be null.");
        } else {
            this.mContext = context;
            if (sScreenRealSize == null) {
                sScreenRealSize = this.getRealScreenSize();
            }

        }
    }

    /**
     * The context is used only on the first call. Later calls return the existing instance
     * whatever context is passed, and only creation checks the thread.
     */
    public static ScreenShotManager newInstance(Context context) {
        if (screenShotListenManager == null) {
            limitInMainThread();
            screenShotListenManager = new ScreenShotManager(context);
        }

        return screenShotListenManager;
    }

    public void startListen() {
        try {
            limitInMainThread();
            this.mHasCallbackPaths.clear();
            this.mStartListenTime = System.currentTimeMillis();
            // Removing old observers before adding new ones means repeated starts, such as one on
            // every resume, never leave duplicate observers registered.
            this.stopContentObserver();
            this.initContentObserver();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void stopListen() {
        try {
            limitInMainThread();
            this.stopContentObserver();
            this.mStartListenTime = 0L;
            this.mHasCallbackPaths.clear();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setListener(ScreenShotManager.OnScreenShotListener listener) {
        this.mListener = listener;
    }

    private void handleMediaRowData(String data, long dateTaken, int width, int height) {
        try {
            if (this.checkScreenShot(data, dateTaken, width, height)) {
                KGLog.d(TAG, "ScreenShotHelper: 路径 = " + data + "; 大小 = " + width + " * " + height + "; 时间 = " + dateTaken);
                // The listener is called only for a path not reported recently, so several change
                // events for one image give a single onShot.
                if (this.mListener != null && !this.checkCallback(data)) {
                    this.mListener.onShot(data);
                }
            } else {
                KGLog.w(TAG, "Media content changed, but not screenshot: path = " + data + "; size = " + width + " * " + height + "; date = " + dateTaken);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private boolean checkScreenShot(String data, long dateTaken, int width, int height) {
        try {
            // dateTaken must fall after the listen start and at most 10 seconds before now. For
            // example, with a start time of 1000, now 20000 and dateTaken 9000, the age is 11000
            // ms, so the row is rejected.
            if (dateTaken < this.mStartListenTime || System.currentTimeMillis() - dateTaken > 10000L) {
                return false;
            }

            // Larger than the screen in both portrait and landscape orientation
            if (sScreenRealSize != null && (width > sScreenRealSize.x || height > sScreenRealSize.y) && (height > sScreenRealSize.x || width > sScreenRealSize.y)) {
                return false;
            }

            if (TextUtils.isEmpty(data)) {
                return false;
            }

            // Lowercasing lets "Screenshot" or "SCREEN_CAPTURE" match the keywords.
            data = data.toLowerCase();

            for (String keyword : SCREEN_PATHS) {
                if (data.contains(keyword)) {
                    return true;
                }
            }
        } catch (Throwable ignored) {
        }

        return false;
    }

    private boolean checkCallback(String imagePath) {
        if (this.mHasCallbackPaths.contains(imagePath)) {
            return true;
        } else {
            // At 20 entries the five oldest are dropped before adding. The size goes 20, then 15,
            // then 16, so it never exceeds 20.
            if (this.mHasCallbackPaths.size() >= 20) {
                for (int i = 0; i < 5; ++i) {
                    this.mHasCallbackPaths.remove(0);
                }
            }
            this.mHasCallbackPaths.add(imagePath);
            return false;
        }
    }

    private Point getRealScreenSize() {
        Point screenSize = null;
        try {
            screenSize = new Point();
            Display defaultDisplay = ((WindowManager) this.mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            // API 17 and later give the real display size directly. Older versions try the
            // getRawWidth and getRawHeight methods by reflection and fall back to getWidth and
            // getHeight.
            if (Build.VERSION.SDK_INT >= 17) {
                defaultDisplay.getRealSize(screenSize);
            } else {
                try {
                    Method mGetRawW = Display.class.getMethod("getRawWidth");
                    Method mGetRawH = Display.class.getMethod("getRawHeight");
                    screenSize.set((Integer) mGetRawW.invoke(defaultDisplay), (Integer) mGetRawH.invoke(defaultDisplay));
                } catch (Exception e) {
                    screenSize.set(defaultDisplay.getWidth(), defaultDisplay.getHeight());
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return screenSize;
    }

    private static void limitInMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            String methodMsg = null;
            // When enough frames exist, the frame at index 3 is added to the message to show the
            // caller.
            if (stackTrace != null && stackTrace.length >= 4) {
                methodMsg = stackTrace[3].toString();
            }

            throw new IllegalStateException("Call the method must be in main thread: " + methodMsg);
        }
    }

    private void initContentObserver() {
        try {
            this.mInternalObserver = new MediaContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, this.mUiHandler);
            this.mExternalObserver = new MediaContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, this.mUiHandler);
            // From API 29 the observers also receive changes to descendant URIs
            // (notifyForDescendants true). Below that they watch only the two table URIs.
            if (Build.VERSION.SDK_INT < 29) {
                this.mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, false, this.mInternalObserver);
                this.mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, this.mExternalObserver);
            } else {
                this.mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, true, this.mInternalObserver);
                this.mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, this.mExternalObserver);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void stopContentObserver() {
        if (this.mInternalObserver != null) {
            try {
                this.mContext.getContentResolver().unregisterContentObserver(this.mInternalObserver);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The field is cleared even if unregistering throws, so the next start begins with a
            // fresh observer.
            this.mInternalObserver = null;
        }

        if (this.mExternalObserver != null) {
            try {
                this.mContext.getContentResolver().unregisterContentObserver(this.mExternalObserver);
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.mExternalObserver = null;
        }

    }

    private void handleMediaContentChange(Uri contentUri) {
        Cursor cursor = null;

        try {
            // From API 29 the sort and the limit of one row are passed as Bundle query arguments.
            // Older versions put "limit 1" inside the sort-order string. Both return only the
            // newest row by date_added.
            if (Build.VERSION.SDK_INT >= 29) {
                Bundle bundle = new Bundle();
                bundle.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, null);
                bundle.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, null);
                bundle.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{"date_added"});
                bundle.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
                bundle.putInt(ContentResolver.QUERY_ARG_LIMIT, 1);
                cursor = this.mContext.getContentResolver().query(contentUri, Build.VERSION.SDK_INT < 16 ? MEDIA_PROJECTIONS : MEDIA_PROJECTIONS_API_16, bundle, null);
            } else {
                cursor = this.mContext.getContentResolver().query(contentUri, Build.VERSION.SDK_INT < 16 ? MEDIA_PROJECTIONS : MEDIA_PROJECTIONS_API_16, null, null, "date_added desc limit 1");
            }

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int dataIndex = cursor.getColumnIndex("_data");
                    int dateTakenIndex = cursor.getColumnIndex("datetaken");
                    int widthIndex = -1;
                    int heightIndex = -1;
                    if (Build.VERSION.SDK_INT >= 16) {
                        widthIndex = cursor.getColumnIndex("width");
                        heightIndex = cursor.getColumnIndex("height");
                    }

                    String path = cursor.getString(dataIndex);
                    long dateTaken = cursor.getLong(dateTakenIndex);
                    // Width and height start at 0 when the size columns are missing, and are then
                    // read from the file itself.
                    int width = widthIndex >= 0 && heightIndex >= 0 ? cursor.getInt(widthIndex) : 0;
                    int height = widthIndex >= 0 && heightIndex >= 0 ? cursor.getInt(heightIndex) : 0;
                    if (widthIndex < 0 || heightIndex < 0) {
                        Point size = this.getImageSize(path);
                        width = size.x;
                        height = size.y;
                    }

                    this.handleMediaRowData(path, dateTaken, width, height);
                } else {
                    KGLog.d(TAG, "Cursor no data.");
                }

            } else {
                KGLog.e(TAG, "Deviant logic.");
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after exceptions.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        }
    }

    private Point getImageSize(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding bounds only fills outWidth and outHeight without allocating the image pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        return new Point(options.outWidth, options.outHeight);
    }

    public interface OnScreenShotListener {
        void onShot(String path);
    }

    /**
     * Each observer keeps its table URI, so one handler serves both tables. onChange ignores
     * selfChange and the changed URI, and always queries the newest row of its table.
     */
    private class MediaContentObserver extends ContentObserver {
        private Uri mContentUri;

        public MediaContentObserver(Uri contentUri, Handler handler) {
            super(handler);
            this.mContentUri = contentUri;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            ScreenShotManager.this.handleMediaContentChange(this.mContentUri);
        }
    }
}
