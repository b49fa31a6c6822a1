/*
 * A full-screen view hosts a KGWebView that loads the community page. A loading indicator shows
 * until the first page finishes. The view closes itself and shows a failure hint on a network
 * error, an SSL error, a main-frame HTTP error or a 45-second timeout. Every navigation request
 * passes through overrideUrlLoading, which handles a fixed set of paths (system browser, close,
 * close mode, photo upload, share, save image) and passes the rest to subclasses. Results go back
 * to the page through callJsApi on the UI thread and to the host app through the KGCommunity
 * callback. Detaching tears down the listener, WebView and timeout, then reports
 * close_community_view.
 */
package com.lorlabex.sdk_community;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorlabex.common.view.KGLoading;
import com.lorlabex.tools.FileUtil;
import com.lorlabex.tools.ICalRealScale;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGCompressUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KeyBoardListener;
import com.lorlabex.tools.NumberUtil;
import com.lorlabex.tools.SPUtil;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.permission.PermissionCallback;
import com.lorlabex.tools.permission.PermissionParam;
import com.lorlabex.tools.permission.PermissionType;
import com.lorlabex.tools.permission.PermissionUtil;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.KGWebView;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class KGH5View
        extends KGViewGroup
        implements ICalRealScale, KeyBoardListener.OnKeyBoardChangeListener {
    /**
     * This preference key is written by callbackSetOrientation: false for portrait and true for
     * any other orientation.
     */
    public static final String IGNORE_CHECK_ORIENTATION = "com.lorlabex.ignoreCheckOrientation";
    private final KeyBoardListener keyBoardListener;
    /**
     * SCALE is computed once in the constructor and never changes afterwards. It backs both
     * currentScale and realSize.
     */
    protected final float SCALE;
    protected KGWebView webView;
    private KGLoading loading;
    /**
     * This flag is set only for main-frame HTTP errors. It is acted on in onPageFinished, because
     * the error page still loads and finishes. Nothing resets it, so once set, every later
     * finished page closes the view.
     */
    private boolean isWebHttpError = false;
    /**
     * startTimeout sets this flag and onPageFinished clears it. The delayed webViewTimeout
     * runnable reads it to decide whether the page ever finished.
     */
    private volatile boolean isTimeOut;
    /**
     * This is the URL passed to the constructor. It is reported in the network, SSL and timeout BI
     * events in place of whatever URL actually failed.
     */
    private String openUrl;
    
    public KGH5View(Activity act, String url) {
        super(act);
        this.keyBoardListener = new KeyBoardListener(act);
        this.openUrl = url;
        this.keyBoardListener.registerKeyBoardChangeListener(this);
        setWindowGroup(KGCommunity.GROUP_VIEW_ID);
        setWindowIdentifier(KGH5View.class.getName());
        this.SCALE = calculateScale();
        setParentContainerBackground();
        // The loader is added before the WebView, so the WebView is drawn on top of it. The
        // WebView's background is transparent, which lets the spinner show through until the page
        // paints.
        this.loading = KGLoading.create(0);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        KGConfig config = KGCommunity.Instance().getConfig();
        addView(this.loading, lp);
        this.webView = new KGWebView(act);
        this.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        this.webView.setBackgroundColor(0);
        lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(this.webView, lp);
        this.webView.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                KGLog.i("[sdk-log-community]", "[KGH5View|onPageStarted]==> url: ", url);
            }
            
            // If automatic image loading is off at this point, it is switched back on. The timeout
            // is disarmed and the loader is removed before the HTTP-error check, so a failed page
            // still stops the timer.
            public void onPageFinished(WebView view, String url) {
                KGLog.i("[sdk-log-community]", "[KGH5View|onPageFinished]");
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                KGH5View.this.isTimeOut = false;
                KGH5View.this.removeLoadingViewAndCloseView();
                if (KGH5View.this.isWebHttpError) {
                    KGH5View.this.closeCurrentWindow();
                    BiUtil.loadWebView(url, -1, "WebHttpError");
                    KGH5View.this.loadFailedHintView();
                    return;
                }
                BiUtil.loadWebView("webview_end");
            }
            
            // The error is reported against openUrl with the WebView's own error code. The view is
            // closed before the failure hint is shown.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                KGLog.w_F("[sdk-log-community]", "[KGH5View|onReceivedError] errCode:{0}, desc:{1}, failingUrl:{2}", new Object[]{
                    errorCode,
                    description,
                    failingUrl
                });
                KGH5View.this.closeCurrentWindow();
                BiUtil.loadWebView(openUrl, errorCode, description);
                KGH5View.this.loadFailedHintView();
            }
            
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // This check needs API 21 or higher, since that is when isForMainFrame exists.
                // HTTP errors on images, scripts or other subresources are ignored and do not
                // close the view.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request.isForMainFrame()) {
                    KGH5View.this.isWebHttpError = true;
                }
                
            }
            
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // WebViewClient's default handling cancels the load. The failure is then logged
                // with the fixed code -2 and the SslError text.
                super.onReceivedSslError(view, handler, error);
                KGH5View.this.closeCurrentWindow();
                BiUtil.loadWebView(openUrl, -2, error.toString());
                KGH5View.this.loadFailedHintView();
            }
            
            // Returning true tells the system the crash was handled, so the app process survives.
            // The dead WebView must not be used after this.
            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                KGLog.w("[sdk-log-community]", "[KGH5View|onRenderProcessGone]");
                // the dead WebView goes with the window, which destroys it on detach
                KGH5View.this.closeCurrentWindow();
                return true;
            }
            
            // This older callback has no Uri, so it passes null and the helper parses the string.
            // The newer callback below passes the request's Uri directly.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (KGH5View.this.overrideUrlLoading(view, null, url)) {
                    return true;
                }
                
                return super.shouldOverrideUrlLoading(view, url);
            }
            
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                if (KGH5View.this.overrideUrlLoading(view, uri, uri.toString())) {
                    return true;
                }
                
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        // The timeout is armed right after loading starts. If no onPageFinished arrives within 45
        // s, webViewTimeout closes the view.
        this.webView.loadUrl(url);
        startTimeout();
        BiUtil.loadWebView("webview_start");
        initCloseView(act, config.cutoutWidth);
    }
    
    /**
     * After the first call the loader is null, so later page finishes (for example in-page
     * navigations) skip both the removal and hideCloseView.
     */
    private void removeLoadingViewAndCloseView() {
        if (loading == null) {
            return;
        }
        loading.setVisibility(View.INVISIBLE);
        removeView(loading);
        loading = null;
        hideCloseView();
    }
    
    /**
     * The runnable is posted to the UI thread with a 45000 ms delay. onDetached removes it, so a
     * closed view never fires it.
     */
    private void startTimeout() {
        isTimeOut = true;
        ThreadUtil.runOnUI(webViewTimeout, 45000);
    }
    
    private final Runnable webViewTimeout = new Runnable() {
        @Override
        public void run() {
            // This only acts if no page has finished since startTimeout. If onPageFinished has
            // run, the runnable does nothing.
            if (KGH5View.this.isTimeOut) {
                KGH5View.this.closeCurrentWindow();
                BiUtil.loadWebView(openUrl, -1, "timeOut");
                KGH5View.this.loadFailedHintView();
            }
        }
    };
    
    protected abstract void loadFailedHintView();

    protected abstract void setParentContainerBackground();

    protected abstract void initCloseView(Context context, int statusBarHeight);

    protected abstract void hideCloseView();

    public void onBackPressed() {
        // Back first walks the WebView history. Only when there is no history left does the view
        // fall through to the default back handling.
        if (this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            super.onBackPressed();
        }
        
    }

    public float currentScale() {
        return this.SCALE;
    }

    /**
     * The result is truncated toward zero. For example, with SCALE 1.5, a px of 20 gives 30 and a
     * px of 15 gives (int) 22.5 = 22.
     */
    public int realSize(float px) {
        return (int) (this.SCALE * px);
    }

    /**
     * The listener is unregistered and the WebView is destroyed before the host is notified.
     * webView takes whatever destroyWebView returns, and callJsApi and the keyboard handlers check
     * it for null. The pending timeout is cancelled here as well.
     */
    protected void onDetached() {
        this.keyBoardListener.unRegisterKeyBoardChangeListener();
        this.webView = KGTools.destroyWebView(this, this.webView);
        KGApi.initApi();
        ThreadUtil.UIHandler().removeCallbacks(this.webViewTimeout);
        JSONObject data = new JSONObject();
        JsonUtil.put(data, "sdkEvent", "close_community_view");
        JSONObject resultJson = KGCommunity.buildCallbackJson(0, "action", "ok", data);
        KGCommunity.Instance().getCallback().onCallback(resultJson);
    }
    
    /**
     * Subclasses receive every URL whose path is not handled by the private overload. The path
     * passed in may be null for opaque URIs. Returning true stops the WebView from loading that
     * URL.
     */
    protected abstract boolean overrideUrlLoading(WebView webView, Uri uri, String url, String path);
    
    /**
     * Each matched path is handled here and returns true, so the WebView never navigates to it.
     * Parameters are read from the query string; for example /close?x=1 closes the view, and
     * /fp_systemBrowser?fp_url=... opens fp_url externally.
     */
    private boolean overrideUrlLoading(WebView webView, Uri uri, String url) {
        KGLog.i("[sdk-log-community]", "[KGH5View|overrideUrlLoading]==> url: ", url);
        uri = uri == null ? Uri.parse(url) : uri;
        String path = uri.getPath();
        // opaque URIs (tel:, mailto:) have no path
        switch (path == null ? "" : path) {
            case "/fp_systemBrowser":
                openBrowser(uri.getQueryParameter("fp_url"));
                return true;
            case "/close":
                closeCurrentWindow();
                return true;
            case "/changeCloseMode":
                changeCloseMode(uri.getQueryParameter("mode"));
                return true;
            case "/openFile":
                clickOpenPhotoAlbum(uri);
                return true;
            case "/share":
                clickShare(uri);
                return true;
            case "/downFile":
                clickSavePictureToDcim(uri);
                return true;
        }
        return overrideUrlLoading(webView, uri, url, path);
    }
    
    /**
     * Any failure is caught and printed rather than propagated. This includes a null URL or no app
     * able to handle the intent.
     */
    private void openBrowser(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            KGTools.getActivity().startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Only the host app is notified. The page gets no reply, and missing url or loginfo parameters
     * are passed on as the values returned by getQueryParameter.
     */
    private void clickShare(Uri uri) {
        String link = uri.getQueryParameter("url");
        String logInfo = uri.getQueryParameter("loginfo");
        JSONObject data = new JSONObject();
        JsonUtil.put(data, "sdkEvent", "share_url");
        JsonUtil.put(data, "linkAddress", link);
        JsonUtil.put(data, "logInfo", logInfo);
        
        JSONObject result = KGCommunity.buildCallbackJson(0, "action", "ok", data);
        KGCommunity.Instance().getCallback().onCallback(result);
    }
    
    /**
     * The picker opens only after storage permission is granted, and a denial does nothing.
     * Selected images are processed on a background thread so that compression and upload stay off
     * the UI thread.
     */
    private void clickOpenPhotoAlbum(Uri uri) {
        checkPermissions(isGranted -> {
            if (!isGranted) {
                return;
            }
            String maxCount = uri.getQueryParameter("count");
            String actionId = uri.getQueryParameter("actionId");
            String apiKey = uri.getQueryParameter("apiKey");
            String apiSecret = uri.getQueryParameter("apiSecret");
            
            PictureSelector.create(KGTools.getActivity())
                    .openGallery(SelectMimeType.ofImage())
                    .setImageEngine(buildImageEngine())
                    .setMaxSelectNum(NumberUtil.toInt(maxCount))
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(ArrayList<LocalMedia> result) {
                            ThreadUtil.start(() -> KGH5View.this.handlePictureOnThread(actionId, apiKey, apiSecret, result));
                        }
                        
                        @Override
                        public void onCancel() {
                            KGLog.d("[sdk-log-community]", "[KGH5View|clickOpenPhotoAlbum] user cancel");
                        }
                    });
        });
        
    }
    
    /**
     * The result counts as granted only if every returned state is 1. An empty result map also
     * counts as granted, because the loop never runs.
     */
    private void checkPermissions(BoolCallback boolCallback) {
        PermissionUtil.requestPermissions(
                KGTools.getActivity(),
                new PermissionParam(PermissionType.PERMISSION_STORAGE),
                new PermissionCallback() {
                    @Override
                    public void onPermission(Map<PermissionType, Integer> result) {
                        boolean isGranted = true;
                        // a state of 1 means the permission was granted
                        for (int state : result.values()) {
                            if (state != 1) {
                                isGranted = false;
                                break;
                            }
                        }
                        
                        boolCallback.onResult(isGranted);
                    }
                }
        );
    }
    
    /**
     * The page is first told how many images were picked, then the images are compressed and
     * uploaded. After the upload callback, only File entries whose path contains the app package
     * name are deleted. Uri entries and files elsewhere are kept.
     */
    final void handlePictureOnThread(String actionId, String apiKey, String apiSecret, List<LocalMedia> result) {
        callJsStartUploadPicture(actionId, result.size());
        
        List<Object> images = compressImageIfNeed(result);
        KGApi.uploadImage(apiKey, apiSecret, images, urls -> {
            callJsUploadPictureEnd(actionId, urls);
            String packageName = getContext().getPackageName();
            for (Object obj : images) {
                if (obj instanceof File) {
                    File file = (File) obj;
                    if (file.getAbsolutePath().contains(packageName)) {
                        FileUtil.delete(file);
                    }
                }
            }
        });
    }
    
    private List<Object> compressImageIfNeed(List<LocalMedia> selectList) {
        final long MAX_SIZE = 1024 * 1024;
        
        List<Object> tempImages = new ArrayList<>(selectList.size());
        ContentResolver contentResolver = KGTools.getAppContext().getContentResolver();
        
        FileInputStream fis = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            for (LocalMedia media : selectList) {
                String path = media.getPath();
                if (TextUtils.isEmpty(path)) continue;
                if (path.startsWith("content://")) {
                    Uri uri = Uri.parse(path);
                    if (media.getSize() <= MAX_SIZE) {
                        tempImages.add(uri);
                        continue;
                    }
                    parcelFileDescriptor = contentResolver.openFileDescriptor(uri, "r");
                } else {
                    File file = new File(path);
                    if (media.getSize() <= MAX_SIZE) {
                        tempImages.add(file);
                        continue;
                    }
                    parcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                }
                
                FileDescriptor fd = parcelFileDescriptor.getFileDescriptor();
                fis = new FileInputStream(fd);
                tempImages.add(KGCompressUtil.compressQuality(fis, MAX_SIZE));
                // Streams are closed on every iteration. The finally block closes the most
                // recently opened pair again, which covers the case where compression throws.
                KGTools.closeIO(fis, parcelFileDescriptor);
            }
        } catch (Exception e) {
            KGLog.e("[sdk-log-community]", "[KGH5View|compressImageIfNeed] fail: ", e);
        } finally {
            KGTools.closeIO(fis, parcelFileDescriptor);
        }
        
        return tempImages;
    }
    
    
    /**
     * All four load methods go to ImgLoader and ignore the size hints. Pause and resume do
     * nothing.
     */
    private ImageEngine buildImageEngine() {
        return new ImageEngine() {
            @Override
            public void loadImage(Context context, String url, ImageView imageView) {
                load(url, imageView);
            }
            
            @Override
            public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
                load(url, imageView);
            }
            
            @Override
            public void loadAlbumCover(Context context, String url, ImageView imageView) {
                load(url, imageView);
            }
            
            @Override
            public void loadGridImage(Context context, String url, ImageView imageView) {
                load(url, imageView);
            }
            
            @Override
            public void pauseRequests(Context context) {
            
            }
            
            @Override
            public void resumeRequests(Context context) {
            
            }
            
            private void load(String url, ImageView imageView) {
                ImgLoader.load(url).into(imageView);
            }
        };
    }
    
    /**
     * When permission is granted, the image is downloaded as a file and then copied into the
     * system album. When it is denied, the page is told "0" straight away.
     */
    private void clickSavePictureToDcim(Uri uri) {
        
        checkPermissions(isGranted -> {
            if (isGranted) {
                String url = uri.getQueryParameter("url");
                KGLog.d("[sdk-log-community]", "[KGH5View|clickSavePictureToDcim] picUrl: " + url);
                
                ImgLoader.load(url)
                        .asFile()
                        .into((file, msg) -> saveToSystemAlbum(file));
            } else {
                callJsDownPictureFailed();
            }
        });
    }
    
    /**
     * A null file or a file missing from disk counts as a failed download.
     */
    private void saveToSystemAlbum(File resFile) {
        if (resFile == null || !resFile.exists()) {
            callJsDownPictureFailed();
        } else {
            FileUtil.saveImageToSystemAlbum(resFile, new FileUtil.FileWriteCallback() {
                @Override
                public void onSuccess() {
                    KGH5View.this.callJsDownPictureSuccess();
                }
                
                @Override
                public void onFail(String msg) {
                    KGH5View.this.callJsDownPictureFailed();
                }
            });
        }
    }
    
    /**
     * The outcome is sent to the page's downPicture handler as "1" for success or "0" for failure.
     * It is posted to the UI thread because the save callbacks may arrive on other threads.
     */
    private void callJsDownPictureSuccess() {
        ThreadUtil.runOnUI(() -> callJsApi("downPicture", "1"));
    }
    
    private void callJsDownPictureFailed() {
        ThreadUtil.runOnUI(() -> callJsApi("downPicture", "0"));
    }
    
    
    /**
     * The page receives JSON such as {"actionId":"a1","count":3} before compression starts. The
     * count is the number of selected items.
     */
    private void callJsStartUploadPicture(String actionId, int count) {
        JSONObject data = new JSONObject();
        JsonUtil.put(data, "actionId", actionId);
        JsonUtil.put(data, "count", count);
        
        ThreadUtil.runOnUI(() -> callJsApi("chooseFinish", data.toString()));
    }
    
    /**
     * A null URL array means the upload failed, giving result 0. Success gives something like
     * {"actionId":"a1","result":1,"data":[...]}.
     */
    private void callJsUploadPictureEnd(String actionId, JSONArray picUrls) {
        JSONObject data = new JSONObject();
        boolean isOk = picUrls != null;
        JsonUtil.put(data, "actionId", actionId);
        JsonUtil.put(data, "result", isOk ? 1 : 0);
        JsonUtil.put(data, "data", picUrls);
        
        ThreadUtil.runOnUI(() -> callJsApi("backImgUrl", data.toString()));
    }
    
    /**
     * The WebView's bottom margin is raised to the keyboard height, so page content sits above the
     * keyboard. keyBoardHide sets it back to 0.
     */
    public void keyBoardShow(int height) {
        if (webView != null) {
            RelativeLayout.LayoutParams lp =
                    (RelativeLayout.LayoutParams) webView.getLayoutParams();
            lp.bottomMargin = height;
            webView.setLayoutParams(lp);
        }
    }

    /**
     * By default this does nothing. Subclasses override it to act on the mode parameter of
     * /changeCloseMode.
     */
    protected void changeCloseMode(String mode) {
        
    }

    /**
     * The preference is stored before the host is notified. Portrait stores false, and any other
     * orientation constant stores true.
     */
    protected void callbackSetOrientation(int orientation) {
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            SPUtil.putBool(KGTools.getActivity(), IGNORE_CHECK_ORIENTATION, false);
        } else {
            SPUtil.putBool(KGTools.getActivity(), IGNORE_CHECK_ORIENTATION, true);
        }
        JSONObject data = new JSONObject();
        JsonUtil.put(data, "screenOrientation", orientation);
        JSONObject result = KGCommunity.buildCallbackJson(0, "setOrientation", "", data);
        KGCommunity.Instance().getCallback().onCallback(result);
    }

    public void keyBoardHide(int height) {
        if (webView != null) {
            RelativeLayout.LayoutParams lp =
                    (RelativeLayout.LayoutParams) webView.getLayoutParams();
            lp.bottomMargin = 0;
            webView.setLayoutParams(lp);
        }
    }

    /**
     * This is skipped when webView is null, for example after onDetached has run.
     */
    protected void callJsApi(String apiName, String param) {
        if (webView == null) {
            return;
        }
        webView.callJSApi(apiName, param);
    }

    /**
     * This interface lets checkPermissions hand a single granted or denied flag to its callers.
     */
    private interface BoolCallback {
        void onResult(boolean result);
    }
}
