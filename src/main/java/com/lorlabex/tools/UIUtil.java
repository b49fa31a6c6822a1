/*
 * Looks up app resources by name with getIdentifier in the package named by KGTools.pkgName. When
 * a name is missing it logs a warning and falls back to a transparent drawable, 0 or an empty
 * string. Strings and text read by id go through getResourcesByLangCode, which applies the locale
 * chosen by the "lang" property. On API above 17 it caches a configuration context behind a soft
 * reference; on older APIs it updates the application Resources in place and records the applied
 * locale in CURRENT_LOCALE. Dp and sp conversion, cached content-view size and aspect-ratio
 * fitting share the same static helpers.
 */
package com.lorlabex.tools;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.ViewGroup;

import java.lang.ref.SoftReference;
import java.util.Locale;

public class UIUtil {

    /**
     * Locale-specific context used on API above 17; it is rebuilt only after the garbage collector
     * clears the soft reference.
     */
    static SoftReference<Context>   sLanguageContextSoftRef;

    /**
     * Locale last written into the application Resources on old APIs; null means the next lookup
     * must write it again.
     */
    static Locale                   CURRENT_LOCALE;

    static {
        // Every resume and pause clears CURRENT_LOCALE, so the next old-API lookup reapplies the
        // locale.
        KGActivityLifecycle.instance().registerLifecycle(new KGActivityLifecycle.LifecycleCallback() {

            @Override
            public void onResumed(Activity activity) {
                CURRENT_LOCALE = null;
            }

            @Override
            public void onPaused(Activity activity) {
                CURRENT_LOCALE = null;
            }
        });
    }

    public static Drawable getDrawable(Context context, String name) {
        Resources res = context.getApplicationContext().getResources();
        int drawableId = res.getIdentifier(name, "drawable", KGTools.pkgName);

        // getIdentifier returns 0 when nothing matches, so a missing name gets the bundled
        // transparent drawable instead of a NotFoundException from getDrawable.
        if (drawableId <= 0) {
            KGLog.w_F("[sdk-log-tools]", "[UIUtil|getDrawable]==> not found drawable: {0}", name);
            drawableId = R.drawable.kg_tools__transparent;
        }

        return res.getDrawable(drawableId);
    }

    public static int getDrawableId(Context context, String name) {
        int drawableId = context.getApplicationContext().getResources().getIdentifier(name, "drawable", KGTools.pkgName);

        // Same fallback as getDrawable, so this method never returns 0 and callers get the
        // transparent drawable's id for unknown names.
        if (drawableId <= 0) {
            KGLog.w_F("[sdk-log-tools]", "[UIUtil|getDrawableId]==> not found drawable: {0}", name);
            drawableId = R.drawable.kg_tools__transparent;
        }

        return drawableId;
    }

    @SuppressWarnings("deprecation")
    public static int getColor(Context context, String name) {
        Resources res = context.getApplicationContext().getResources();
        int colorId = res.getIdentifier(name, "color", KGTools.pkgName);

        if (colorId <= 0) {
            KGLog.w_F("[sdk-log-tools]", "[UIUtil|getColor]==> not found color: {0}", name);
            // A missing color gives 0, which is fully transparent, so callers cannot tell it apart
            // from a color defined as 0.
            return 0;
        }

        return res.getColor(colorId);
    }

    public static int getId(Context context, String name) {
        // Uses the passed context's Resources rather than the application's, and returns 0
        // unchanged when the id is missing; the miss is logged only at verbose level.
        int viewId = context.getResources().getIdentifier(name, "id", KGTools.pkgName);

        if (viewId <= 0) {
            KGLog.v_F("[sdk-log-tools]", "[UIUtil|getId]==> not found id: {0}", name);
        }

        return viewId;
    }

    public static String getString(Context context, String name) {
        int strId = context.getResources().getIdentifier(name, "string", KGTools.pkgName);

        if (strId <= 0) {
            KGLog.w_F("[sdk-log-tools]", "[UIUtil|getString]==> not found string: {0}", name);
            return "";
        }

        // Reading by id through the int overload applies the locale from the "lang" property.
        return getString(context, strId);
    }

    public static int findColorId(Context context, String name) {
        // These raw lookups neither log nor fall back, so they return 0 for an unknown name and
        // callers must check it.
        return context.getApplicationContext().getResources().getIdentifier(name, "color", KGTools.pkgName);
    }

    public static int findIntId(Context context, String name) {
        return context.getResources().getIdentifier(name, "integer", KGTools.pkgName);
    }

    public static int findDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", KGTools.pkgName);
    }


    public static int scWidth() {
        // The content view is measured once and both sizes are stored in KGTools; before layout
        // its width is 0, so the measurement repeats on later calls until a non-zero width is
        // cached.
        if (KGTools.scWidth == 0) {
            ViewGroup contentView = KGTools.getActivityContentView(KGTools.getActivity());
            KGTools.scWidth = contentView.getWidth();
            KGTools.scHeight = contentView.getHeight();
        }

        return KGTools.scWidth;
    }

    public static int scHeight() {
        // Keyed on the cached height, but either method refreshes both values.
        if (KGTools.scHeight == 0) {
            ViewGroup contentView = KGTools.getActivityContentView(KGTools.getActivity());
            KGTools.scWidth = contentView.getWidth();
            KGTools.scHeight = contentView.getHeight();
        }

        return KGTools.scHeight;
    }

    /**
     * Matches the "lang" property case-insensitively and accepts underscore or hyphen for the
     * Chinese codes, so "ZH-TW" gives TRADITIONAL_CHINESE; an unset or unlisted code returns the
     * device default locale.
     */
    public static Locale getLocaleByLangCode() {
        String langCode = (String) KGTools.getProperties("lang");
        if (langCode == null) return Locale.getDefault();

        switch (langCode.toLowerCase(Locale.ENGLISH)) {
        case "en": return Locale.ENGLISH;
        case "zh_cn":
        case "zh-cn": return Locale.SIMPLIFIED_CHINESE;
        case "zh_tw":
        case "zh-tw": return Locale.TRADITIONAL_CHINESE;
        case "de": return Locale.GERMAN;
        case "fr": return Locale.FRENCH;
        case "it": return Locale.ITALIAN;
        case "ja": return Locale.JAPANESE;
        case "ko": return Locale.KOREAN;
        case "nl": return new Locale("nl");
        case "ru": return new Locale("ru");
        case "pl": return new Locale("pl");
        case "sv": return new Locale("sv");
        case "es": return new Locale("es");
        case "pt": return new Locale("pt");
        case "tr": return new Locale("tr");
        case "ar": return new Locale("ar");
        case "vi": return new Locale("vi");
        case "th": return new Locale("th");
        case "my": return new Locale("ms");
        // Indonesian is passed as "in", the older ISO 639 code that java.util.Locale has long used
        // for it.
        case "id": return new Locale("in");
        default: return Locale.getDefault();
        }
    }

    public static Spanned getHtml(Context context, int resId) {
        // The localized string is parsed as HTML, so its markup turns into spans.
        return Html.fromHtml(getResourcesByLangCode(context).getString(resId));
    }

    public static CharSequence getText(Context context, int resId) {
        return getResourcesByLangCode(context).getText(resId);
    }

    public static String getString(Context context, int resId) {
        return getResourcesByLangCode(context).getString(resId);
    }

    @SuppressWarnings("deprecation")
    private static Resources getResourcesByLangCode(Context context) {
        // On API 18 and up, a separate configuration context carries the chosen locale and leaves
        // the application's shared Resources untouched.
        if (Build.VERSION.SDK_INT > 17) {
            Context appContext = null;
            if (sLanguageContextSoftRef != null)
                appContext = sLanguageContextSoftRef.get();

            // A null referent means either the first call or a collected context, and both cases
            // rebuild it.
            if (appContext == null) {

                Resources resources = context.getApplicationContext().getResources();
                // The configuration is copied so density, orientation and the other settings stay
                // as they are and only the locale changes.
                Configuration newConfiguration = new Configuration(resources.getConfiguration());
                newConfiguration.locale = getLocaleByLangCode();
                appContext = context.createConfigurationContext(newConfiguration);
                sLanguageContextSoftRef = new SoftReference<>(appContext);
            }

            return appContext.getResources();

        } else {
            // Older APIs change the application's Resources in place, which affects every later
            // lookup in the app; CURRENT_LOCALE skips this work until the lifecycle callbacks
            // clear it.
            if (CURRENT_LOCALE == null) {
                Resources resources = context.getApplicationContext().getResources();
                Configuration newConfiguration = new Configuration(resources.getConfiguration());
                newConfiguration.locale = getLocaleByLangCode();
                resources.updateConfiguration(newConfiguration, resources.getDisplayMetrics());

                CURRENT_LOCALE = newConfiguration.locale;
            }
            return context.getApplicationContext().getResources();
        }
    }


    /**
     * 小数取整
     */
    public static int dp2px(Context context, float dpVal) {
        // applyDimension multiplies by the display density and the cast truncates, e.g. 10.5dp at
        // density 1.5 is 15.75 and returns 15.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal,
                context.getApplicationContext().getResources().getDisplayMetrics()));
    }

    /**
     * sp 转 px
     */
    public static float sp2px(Context context, float spVal) {
        // Scales by the scaled density, so the user's font size setting applies; the result is not
        // rounded.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spVal,
                context.getApplicationContext().getResources().getDisplayMetrics());
    }

    /**
     * 计算弹窗内 Banner 图片最佳尺寸
     *
     * @param minW  图片宽度
     * @param minH  图片高度
     * @param reduceH   缩放高度
     * @param ratio     缩放率
     * @param ratioH    宽高比率
     */
    @Deprecated
    public static int[] calculateViewSize(int minW, int minH, int reduceH, float ratio, float ratioH) {
        // Example: minW 1000, minH 600, reduceH 100, ratio 0.8, ratioH 2 gives tw 800 and th 400,
        // so space is 600 - 400 - 100 = 100 and the result is [800, 400].
        int tw  = (int) (minW * ratio);
        int th  = (int) (tw / ratioH);
        int space = minH - th - reduceH;

        KGLog.d_F("[sdk-log-tools]", "[UIUtil|calculateViewSize]==> space: {0}", space);

        // Each retry lowers ratio by 0.07, which shrinks both sides, until th plus reduceH fits
        // within minH.
        if (space < 0) {
            return calculateViewSize(minW, minH, reduceH, ratio - 0.07F, ratioH);
        }

        return new int[] {tw, th};
    }

    /**
     * 根据高度计算指定 Drawable 的最佳尺寸
     */
    public static int getRatioWidth(Drawable drawable, int h) {
        // Multiplying before dividing keeps integer precision, e.g. a 300x200 drawable at h 50
        // gives 300 * 50 / 200 = 75.
        return drawable.getMinimumWidth() * h / drawable.getMinimumHeight();
    }

    /**
     * 根据宽得到指定 Drawable 的最佳尺寸
     */
    @Deprecated
    public static int getRatioHeight(Drawable drawable, int w) {
        return drawable.getMinimumHeight() * w / drawable.getMinimumWidth();
    }

    public static float calculateScale(int[] size) {
        ViewGroup contentView = KGTools.getActivityContentView(KGTools.getActivity());
        // Returns the largest uniform scale at which size fits in the content view, e.g. a
        // 1080x1920 view and size 540x1280 gives min(2.0, 1.5) = 1.5.
        return Math.min(contentView.getWidth() * 1.0f / size[0], contentView.getHeight() * 1.0f / size[1]);
    }

    /**
     * Fits a box with width/height ratio inside w by h: w 800, h 300, ratio 2 gives nh 400 > 300,
     * so the result is [600, 300]; with h 500 it is [800, 400].
     */
    public static int[] calculateViewSize(int w, int h, float ratio) {
        int nh  = (int) (w / ratio);
        if (nh > h) w = (int) (h * ratio);
        else h = nh;
        return new int[] {w, h};
    }
}
