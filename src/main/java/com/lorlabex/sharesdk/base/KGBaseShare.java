/*
 * Shares text or an image through an Android ACTION_SEND intent, while subclasses name the target
 * app package, the not-installed message and the social type. share reads string values from the
 * params map, builds the intent, and starts it either directly or through a chooser. It then
 * reports 1 or 0 to the ShareCallback. initWithConfig only logs, so no setup call is needed before
 * share.
 */
package com.lorlabex.sharesdk.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorlabex.sharesdk.BaseSocial;
import com.lorlabex.tools.FileUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public abstract class KGBaseShare extends BaseSocial {

    @Override
    public void initWithConfig(JSONObject config) {
        KGLog.i("[sdk-log-shareSdk]", "[KGSystemShareHelper|initWithConfig]==> ignore");
    }

    @Override
    public void share(Map<String, Object> params, ShareCallback shareCallback) {
        Activity activity = KGTools.getActivity();

        Intent intent = new Intent(Intent.ACTION_SEND);
        // A non-null value of any type is turned into text with String.valueOf; a missing key
        // gives null.
        String imgPath = params.get("share_image") == null ? null : String.valueOf(params.get("share_image"));

        // The image is used only when share_priority is exactly "image" and a path is present;
        // otherwise the text branch runs and any image is ignored.
        if ("image".equals(params.get("share_priority"))
                && !TextUtils.isEmpty(imgPath)) {
            Uri uri = FileUtil.getUriForFile(activity, new File(imgPath));
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // From API 24 the grant flags let the receiving app open the file URI.
            if (Build.VERSION.SDK_INT >= 24) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

        } else {
            intent.setType("text/plain");
            String content = params.get("share_content") == null ? null :String.valueOf(params.get("share_content"));
            String shareUrl = params.get("share_url") == null ? null : String.valueOf(params.get("share_url"));

            // Content and URL are joined by one space: "Hi" and "abc" give "Hi abc", content alone
            // gives "Hi ", and neither gives an empty text.
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(content)) {
                sb.append(content).append(' ');
            }
            if (!TextUtils.isEmpty(shareUrl)) {
                sb.append(shareUrl);
            }
            intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        }

        //添加标题
        String title = params.get("share_title") == null ? null :String.valueOf(params.get("share_title"));
        // The subject is set for both the image and the text branch whenever a title is given.
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }

        // With no package name any app may take the share. This start lies outside the try below,
        // so an exception here reaches the caller and no result is sent.
        if (TextUtils.isEmpty(getShareTypePackageName())) {
            activity.startActivity(Intent.createChooser(intent, "share to"));
            shareCallback.onResult(getSocialType(), 1);
            return;
        }

        intent.setPackage(getShareTypePackageName());
        try {
            // resolveActivity returns null when nothing in the package handles the intent, which
            // yields 0 and the notInstallTip toast.
            if (intent.resolveActivity(activity.getPackageManager()) != null){
                if (isMIUI()) {
                    // MIUI 上不使用系统选择器
                    activity.startActivity(intent);
                } else {
                    activity.startActivity(Intent.createChooser(intent, "share to"));
                }
                shareCallback.onResult(getSocialType(), 1);
            } else {
                shareCallback.onResult(getSocialType(), 0);
                Toast.makeText(activity, notInstallTip(), Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            KGLog.w("[sdk-log-shareSdk]", "[KGSystemShareHelper|share]==> start activity failed", e);
            shareCallback.onResult(getSocialType(), 0);
        }
    }

    /**
     * Returns true only if the class miui.os.MiuiInit can be loaded by reflection.
     */
    protected boolean isMIUI(){
        boolean isMIUI = true;
        try {
            Class.forName("miui.os.MiuiInit");
        } catch (Exception e) {
            // 非MIUI设备 ignore
            isMIUI = false;
            KGLog.i("[sdk-log-shareSdk]", "[KGSystemShareHelper|isMIUI]==> not miui");
        }
        return isMIUI;
    }

    /**
     * An empty or null name makes share fall back to the open chooser.
     */
    protected abstract String getShareTypePackageName();
    protected abstract String notInstallTip();
}
