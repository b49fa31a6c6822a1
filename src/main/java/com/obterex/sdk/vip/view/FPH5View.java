/*
 * Builds a full-screen popup: a background image, a top banner, a title bar with a back button and
 * a title, and two stacked WebViews under the title bar. The main WebView loads openUrl plus
 * screen size parameters and stays hidden until its page finishes. A load error, an SSL error, or
 * the 15-second timeout sends control to loadErrorPage, which blanks the main view and, a second
 * later, shows a local error page in the second WebView. Pages in either WebView steer the popup
 * (close, reload, dismiss loading) through URLs intercepted by processOverrideUrlLoading. The
 * flags isTimeOut and isLoadError, together with mHandler, tie the load, timeout and error paths
 * together.
 */
package com.obterex.sdk.vip.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.milavia.sdk.base.widget.fun_view.FunWebView;
import com.obterex.sdk.h5.FunH5SDK;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.obterex.sdk.vip.FPVipPopupCallback;
import com.lorlabex.tools.KeyBoardListener;

import java.util.HashMap;
import java.util.Map;

/**
 * WebView视图父类
 */
public abstract class FPH5View extends FunViewGroup<FPH5View> implements KeyBoardListener.OnKeyBoardChangeListener {

    /**
     * Its query part (after '?') is copied onto the error page URL, and the screen parameters are
     * joined to it with '&', so they form query parameters only when openUrl already has a '?'
     * part.
     */
    private final String openUrl;
    /**
     * openUrl with the screen_width and screen_height parameters, as the main WebView loads it.
     */
    private String mainUrl;
    /**
     * Delay in milliseconds before webViewTimeout runs; if the main page has not finished by then,
     * the error page is shown.
     */
    private static final long TIME_OUT = 15000;
    //WebView加载错误时容器
    protected FunWebView mErrorWebView;
    //主WebView
    protected FunWebView mWebView;
    //视图根容器
    protected final View mRootView;
    //回调
    protected FPVipPopupCallback callback;
    //数据容器
    protected Map<String, String> mTmpData = new HashMap<>();
    //适配器
    protected final FunSizeAdapter mSizeAdapter = initRealSize();
    ///异性全面屏顶部左右安全区域
    protected int safeInsetTop, safeInsetRight, safeInsetLeft;

    private volatile boolean isLoadingTimeOut = true;
    /**
     * Set true by startTimeout and cleared only by the main WebView's onPageFinished, so a timeout
     * that fires after a successful finish does nothing.
     */
    private volatile boolean isTimeOut;
    /**
     * Set by loadErrorPage and cleared by startTimeout. While set, the main WebView's
     * onPageFinished (for the failed URL or about:blank) does not reveal it.
     */
    private boolean isLoadError;
    /**
     * Bound to the looper of the thread that constructs the view; it runs the timeout and the
     * delayed error-page step, and onDetached clears both.
     */
    private final Handler mHandler = new Handler();
    /**
     * Posted by startTimeout, which removes an earlier post first, so only the latest load's
     * timeout fires.
     */
    private final Runnable webViewTimeout = new Runnable() {
        @Override
        public void run() {
            // A page that finished in time has cleared the flag, so only a load that is still
            // pending is replaced by the error page.
            if (isTimeOut) {
                loadErrorPage();
            }
        }
    };
    private KeyBoardListener keyBoardListener;

    /**
     * Lifts the bottom of the main WebView by the margin the keyboard listener reports, so page
     * content stays above the keyboard; the cast relies on the RelativeLayout params set when
     * mWebView was added.
     */
    @Override
    public void keyBoardShow(int currViewBottomMargin) {
        if (mWebView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
            params.bottomMargin = currViewBottomMargin;
            mWebView.setLayoutParams(params);
        }
    }

    /**
     * Ignores the passed margin and always restores a bottom margin of 0.
     */
    @Override
    public void keyBoardHide(int currViewBottomMargin) {
        if (mWebView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
            params.bottomMargin = 0;
            mWebView.setLayoutParams(params);
        }
    }

    /**
     * The only public way in; it always builds the FPH5ViewImpl subclass.
     */
    public static FPH5View create(Context context, String openUrl, FPVipPopupCallback callback) {
        return new FPH5ViewImpl(context, openUrl, callback);
    }

    /**
     * mSizeAdapter's initializer calls the abstract initRealSize during super construction, before
     * a subclass's own fields are set, so an override must not depend on them; everything below
     * then sizes views through that adapter.
     */
    protected FPH5View(Context context, String openUrl, FPVipPopupCallback callback) {
        super(context);
        this.callback = callback;
        this.openUrl = openUrl;
        //判断是否是全面屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && FunSdk.getActivity() != null) {
            Window window = FunSdk.getActivity().getWindow();
            View view = window.getDecorView();
            if (view != null) {
                WindowInsets windowInsets = view.getRootWindowInsets();
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                if (displayCutout != null) {
                    safeInsetLeft = displayCutout.getSafeInsetLeft();
                    safeInsetRight = displayCutout.getSafeInsetRight();
                    safeInsetTop = displayCutout.getSafeInsetTop();
                }
            }
        }
        //设置键盘弹出监听器
        keyBoardListener = new KeyBoardListener(FunSdk.getActivity());
        keyBoardListener.registerKeyBoardChangeListener(this);
        //根容器
        mRootView = new View(context);
        mRootView.setId(FunResUtil.generateViewId());
        //容器布局参数
        RelativeLayout.LayoutParams rootParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(mRootView, rootParam);

        //背景
        try {
            ImageView backImage = new ImageView(context);
            backImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            backImage.setScaleType(ImageView.ScaleType.FIT_XY);
            ImgLoader.load("android_asset://fp_vip_popup/ic__vip_background.png").into(backImage);
            // Children are added in drawing order: background, banner, the two WebViews, then the
            // title bar last so it draws on top.
            addView(backImage);
            //顶部banner图
            ImageView bannerTopImage = new ImageView(context);
            bannerTopImage.setLayoutParams(new ViewGroup.LayoutParams(mSizeAdapter.realSize(1200), mSizeAdapter.realSize(200)));
            bannerTopImage.setScaleType(ImageView.ScaleType.FIT_XY);
            ImgLoader.load("android_asset://fp_vip_popup/fp__vip_banner.png").into(bannerTopImage);
            addView(bannerTopImage);

            //WebView标题栏
            LinearLayout titleLayout = new LinearLayout(context);
            titleLayout.setId(FunResUtil.generateViewId());
            titleLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mSizeAdapter.realSize(150)));
            titleLayout.setOrientation(LinearLayout.HORIZONTAL);
            titleLayout.setGravity(14);

            ImageView titleLeft = new ImageView(context);
            LinearLayout.LayoutParams titleLeftParam = new LinearLayout.LayoutParams(mSizeAdapter.realSize(150), mSizeAdapter.realSize(150));
            // realSize(150) is the title bar height; the same value is subtracted from the screen
            // height sent to the page.
            titleLeftParam.leftMargin = mSizeAdapter.realSize(50);
            titleLeftParam.rightMargin = mSizeAdapter.realSize(5);
            titleLayout.addView(titleLeft, titleLeftParam);
            ImgLoader.load("android_asset://fp_vip_popup/ic__vip_back.png").into(titleLeft);
            // Closes every view in the "fp_vip_popup" group, the same group FPLoadingView
            // registers under.
            titleLeft.setOnClickListener(v -> {
                FunViewManager.closeAllView("fp_vip_popup");
            });
            TextView titleText = new TextView(context);
            titleText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            titleText.setTextSize(20);
            titleText.setGravity(Gravity.CENTER);
            titleText.setTextColor(Color.parseColor("#FFC5C5AE"));
            titleText.setTypeface(Typeface.DEFAULT_BOLD);
            titleLayout.addView(titleText);

            // The error WebView skips the cache, and its URL also carries a fresh time_stamp on
            // each build.
            mErrorWebView = FunH5SDK.getInstance().create();
            mErrorWebView.setBackgroundColor(Color.TRANSPARENT);// 设置背景色
            mErrorWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            WebSettings errorSetting = mErrorWebView.getSettings();
            errorSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);

            mWebView = FunH5SDK.getInstance().create();
            mWebView.setBackgroundColor(Color.TRANSPARENT);// 设置背景色
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            WebSettings setting = mWebView.getSettings();
            setting.setCacheMode(WebSettings.LOAD_DEFAULT);
            // 2. 错误视图WebClient
            FunH5SDK.getInstance().setWebViewClient(mErrorWebView, new FunH5SDK.FunWebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {

                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return processOverrideUrlLoading(view, url);
                }

                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    Uri uri = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        uri = request.getUrl();
                    }
                    if (uri != null) {
                        return processOverrideUrlLoading(view, uri.toString());
                    }
                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {

                }

                @Override
                public void onJavaScriptCall(String action, Map<String, String> data) {
                    if (callback != null) {
                        callback.onJavaScriptCallback(action, data);
                    }
                }

                @TargetApi(Build.VERSION_CODES.O)
                @Override
                public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                    return false;
                }
            });

            // 1. 主视图WebClient
            FunH5SDK.getInstance().setWebViewClient(mWebView, new FunH5SDK.FunWebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {

                }

                // Any reported load error in the main view switches to the error page.
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    loadErrorPage();
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    loadErrorPage();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return processOverrideUrlLoading(view, url);
                }

                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    Uri uri = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        uri = request.getUrl();
                    }
                    if (uri != null) {
                        return processOverrideUrlLoading(view, uri.toString());
                    }
                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // After loadErrorPage, the main view's load of about:blank also ends here;
                    // returning early keeps that blank page from being revealed over the error
                    // view.
                    if (isLoadError) {
                        return;
                    }
                    if (mWebView != null && mWebView.getVisibility() != FunWebView.VISIBLE) {
                        mWebView.setVisibility(VISIBLE);
                    }
                    // Clearing the flag before the hook disarms the pending timeout, and the
                    // loading overlay is dismissed last.
                    isTimeOut = false;
                    onWebViewPageFinished(view, url);
                    FPLoadingView.dismissView();
                }

                @Override
                public void onJavaScriptCall(String action, Map<String, String> data) {
                    // The page reports its title with action "url_title"; that call only updates
                    // the title bar and is not forwarded to the callback.
                    if (action.equals("url_title") && data.containsKey("title")) {
                        String title = data.get("title");
                        titleText.setText(title);
                        return;
                    }
                    if (callback != null) {
                        callback.onJavaScriptCallback(action, data);
                    }
                }

                @TargetApi(Build.VERSION_CODES.O)
                @Override
                public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                    return false;
                }
            });
            // 主视图布局参数
            setWebViewLayoutParams(mWebView);
            setWebViewBackground(mWebView);
            RelativeLayout.LayoutParams webViewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Both WebViews share this params object, so they overlap in the area below the title
            // bar.
            webViewParam.addRule(RelativeLayout.BELOW, titleLayout.getId());
            addView(mWebView, webViewParam);
            addView(mErrorWebView, webViewParam);
            addView(titleLayout);

            //webView加载地址，附加屏幕宽高参数
            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
            String url = openUrl + "&screen_width=" + displayMetrics.widthPixels;
            url = url + "&screen_height=" + (displayMetrics.heightPixels - mSizeAdapter.realSize(150));

            FunLog.d("[FPH5 url:]" + url);
            // Kept so reload commands request the same sized URL.
            mainUrl = url;
            mWebView.loadUrl(url);
            // Both views start hidden; onPageFinished reveals the main one, and loadErrorPage
            // reveals the error one.
            mErrorWebView.setVisibility(View.INVISIBLE);
            mWebView.setVisibility(View.INVISIBLE);

            //设置根视图背景
            setRootViewBackground(mRootView);
            //启动加载超时监控
            startTimeout();
        } catch (Throwable e) {
            // Construction failure closes the popup instead of leaving a half-built view on
            // screen.
            closeCurrentView();
            FunLog.e("FPH5 Error:" + e.getMessage());
            e.printStackTrace();
        }
    }

    private String getErrorHtmlPath(String error, String tip) {
        // time_stamp makes each error URL unique; the error and button texts are appended as
        // given.
        return "file:///android_asset/vip_popup_error/index.html?" + "time_stamp=" + System.currentTimeMillis() + "&" + "text_error=" + error + "&" + "text_btn=" + tip;
    }

    @Override
    protected void onDetached() {
        // Removing all handler posts keeps the timeout and the delayed error step from touching
        // WebViews destroyed just below; the fields take the value destroyWebView returns before
        // onClosed is reported.
        keyBoardListener.unRegisterKeyBoardChangeListener();
        mHandler.removeCallbacksAndMessages(null);
        mWebView = FunWebView.destroyWebView(this, mWebView);
        mErrorWebView = FunWebView.destroyWebView(this, mErrorWebView);
        if (callback != null) {
            callback.onClosed();
        }
    }

    private void loadErrorPage() {
        if (mErrorWebView != null) {
            // Set before about:blank is loaded so that page's onPageFinished is ignored;
            // startTimeout clears it on reload.
            isLoadError = true;
            mWebView.setVisibility(GONE);
            // 清空加载内容
            mWebView.loadUrl("about:blank");
            // The error view is shown after one second, and it loads its page only while it has no
            // URL yet, so a second error (say, onReceivedError then the timeout) or a later reload
            // failure just reveals the already loaded page.
            mHandler.postDelayed(() -> {
                mErrorWebView.setVisibility(VISIBLE);
                //分离传入的url参数
                String[] paramsPart = openUrl.split("[?]");
                if (paramsPart.length == 2) {
                    if (mErrorWebView.getUrl() == null || mErrorWebView.getUrl().isEmpty()) {
                        mErrorWebView.loadUrl(getErrorHtmlPath(FunResUtil.getString("fp_vip_popup__load_failed"), FunResUtil.getString("fp_vip_popup__confirm")) + "&" + //参数
                                paramsPart[1]);
                    }

                } else {
                    if (mErrorWebView.getUrl() == null || mErrorWebView.getUrl().isEmpty()) {
                        mErrorWebView.loadUrl(getErrorHtmlPath(FunResUtil.getString("fp_vip_popup__load_failed"), FunResUtil.getString("fp_vip_popup__confirm")));
                    }
                }
                FPLoadingView.dismissView();
            }, 1000);
        }
    }

    /**
     * 开启Url加载监控 加载超时判定<br>
     */
    private void startTimeout() {
        isTimeOut = true;
        // Clearing the error flag lets this load's onPageFinished reveal the main view again.
        isLoadError = false;
        // Removing the earlier post means only the latest load's timeout can fire.
        mHandler.removeCallbacks(webViewTimeout);
        mHandler.postDelayed(webViewTimeout, TIME_OUT);
    }

    /**
     * 拦截页面发出的协议跳转（关闭自身、重新加载、关闭loading）
     */
    private boolean processOverrideUrlLoading(WebView view, String url) {
        // http and https URLs are matched on their exact path; any other scheme is matched by
        // substring. Returning true stops the WebView from navigating, and false lets it load the
        // URL.
        if (url.startsWith("http")) {
            String path = Uri.parse(url).getPath();
            switch (path) {
                case "/fp_closeH5View":
                    return closeView();
                case "/fp_reloadH5View":
                    // Reload shows the loading overlay, hides both views, reloads mainUrl and
                    // restarts the timeout, so the result is revealed again by onPageFinished or
                    // the error path.
                    FPLoadingView.showView();
                    if (mWebView != null) {
                        mWebView.setVisibility(GONE);
                        mErrorWebView.setVisibility(GONE);
                        // Reloads the first URL, screen_width/screen_height included.
                        mWebView.loadUrl(mainUrl);
                        startTimeout();
                    }
                    return true;
                case "/fp_closeLoading":
                    // Lets the page dismiss the loading overlay itself without finishing a load.
                    isLoadingTimeOut = false;
                    FPLoadingView.dismissView();
                    return true;
                default:
                    return false;
            }
        } else {
            // The reload check below has no leading slash, unlike the close and loading checks.
            if (url.contains("/fp_closeH5View")) {
                return closeView();
            } else if (url.contains("fp_reloadH5View")) {
                if (mWebView != null) {
                    FPLoadingView.showView();
                    mWebView.setVisibility(GONE);
                    mErrorWebView.setVisibility(GONE);
                    mWebView.loadUrl(mainUrl);
                    startTimeout();
                }
                return true;
            } else if (url.contains("/fp_closeLoading")) {
                isLoadingTimeOut = false;
                FPLoadingView.dismissView();
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Returns true so the intercepted navigation is consumed.
     */
    protected boolean closeView() {
        closeCurrentView();
        return true;
    }

    /**
     * 返回视图使用的尺寸适配器
     */
    protected abstract FunSizeAdapter initRealSize();

    /**
     * 此函数为WebView生命周期内的OnPageFinish注入，需要额外做一些页面调整请在此实现
     */
    protected abstract void onWebViewPageFinished(WebView view, String url);

    /**
     * 设置根视图背景
     */
    protected abstract void setRootViewBackground(View backgroundView);

    /**
     * 设置主视图WebView背景
     */
    protected abstract void setWebViewBackground(FunWebView webView);

    /**
     * 设置主视图WebView布局参数
     */
    protected abstract void setWebViewLayoutParams(FunWebView webView);
}
