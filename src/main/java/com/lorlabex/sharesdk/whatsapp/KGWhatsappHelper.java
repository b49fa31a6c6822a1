/*
 * Shares to WhatsApp with an ACTION_SEND intent built from the shareInfo map, reporting 1 or 0
 * through the callback. A non-empty "share_image" sends that file as an image stream with the
 * message as extra text; otherwise only plain text is sent. The message is the content, a space,
 * then the url, and a title becomes the subject. The intent is limited to the WhatsApp package;
 * when no activity resolves it reports 0 and shows notInstallTip as a toast. On MIUI the intent
 * starts directly, elsewhere through a chooser.
 */
package com.lorlabex.sharesdk.whatsapp;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorlabex.sharesdk.BaseSocial;
import com.lorlabex.sharesdk.base.KGBaseShare;
import com.lorlabex.tools.FileUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.UIUtil;

import java.io.File;
import java.util.Map;

public class KGWhatsappHelper extends KGBaseShare {
    @Override
    public String getSocialType() {
        return "whatsapp";
    }

    @Override
    protected String getShareTypePackageName() {
        return "com.whatsapp";
    }

    @Override
    protected String notInstallTip() {
        return StrUtil.formatStr(UIUtil.getString(KGTools.getActivity(), "kg_share__no_installed"), "WhatsApp");
    }

    @Override
    public void share(Map<String, Object> shareInfo, BaseSocial.ShareCallback callback) {
        // This one activity is used for the file uri, the package lookup, starting the share and
        // the toast.
        Activity activity = KGTools.getActivity();
        Intent intent = new Intent(Intent.ACTION_SEND);

        String imagePath = shareInfo.get("share_image") == null
                ? null
                : String.valueOf(shareInfo.get("share_image"));
        if (!TextUtils.isEmpty(imagePath)) {
            Uri contentUri = FileUtil.getUriForFile(activity, new File(imagePath));
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, contentUri);

            String content = shareInfo.get("share_content") == null
                    ? null
                    : String.valueOf(shareInfo.get("share_content"));
            String url = shareInfo.get("share_url") == null
                    ? null
                    : String.valueOf(shareInfo.get("share_url"));

            // E.g. content "Hi" and url "u" give "Hi u"; content alone gives "Hi " with a trailing
            // space; neither gives "".
            StringBuilder message = new StringBuilder();
            if (!TextUtils.isEmpty(content)) {
                message.append(content);
                message.append(' ');
            }
            if (!TextUtils.isEmpty(url)) {
                message.append(url);
            }
            intent.putExtra(Intent.EXTRA_TEXT, message.toString());
            // Grant the receiving app read and write access to the uri
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
        else {
            // Same message rule as the image branch, but sent as plain text with no stream or uri
            // grants.
            intent.setType("text/plain");
            String content = shareInfo.get("share_content") == null
                    ? null
                    : String.valueOf(shareInfo.get("share_content"));
            String url = shareInfo.get("share_url") == null
                    ? null
                    : String.valueOf(shareInfo.get("share_url"));
            StringBuilder message = new StringBuilder();
            if (!TextUtils.isEmpty(content)) {
                message.append(content);
                message.append(' ');
            }
            if (!TextUtils.isEmpty(url)) {
                message.append(url);
            }
            intent.putExtra(Intent.EXTRA_TEXT, message.toString());
        }

        String subject = shareInfo.get("share_title") == null
                ? null
                : String.valueOf(shareInfo.get("share_title"));
        // An empty title adds no subject extra.
        if (!TextUtils.isEmpty(subject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }

        String packageName = getShareTypePackageName();
        // With no package there is no resolve check: the chooser starts and 1 is reported right
        // away.
        if (TextUtils.isEmpty(packageName)) {
            Intent choose = Intent.createChooser(intent, "share to");
            activity.startActivity(choose);
            callback.onResult(getSocialType(), 1);
            return;
        }

        // Limits the intent to WhatsApp, so resolveActivity below finds an activity only when that
        // app can take it.
        intent.setPackage(packageName);
        try {
            // Checks that the package can handle the intent; result 1 is reported once the
            // activity has started.
            ComponentName cn = intent.resolveActivity(activity.getPackageManager());
            if (cn != null) {
                if (isMIUI()) {
                    activity.startActivity(intent);
                }
                else {
                    Intent choose = Intent.createChooser(intent, "share to");
                    activity.startActivity(choose);
                }
                callback.onResult(getSocialType(), 1);
            }
            else {
                // 0 is reported before the not-installed toast is shown.
                callback.onResult(getSocialType(), 0);
                Toast.makeText(activity, notInstallTip(), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // An exception from resolving or starting the activity reports 0 instead of 1.
            KGLog.w("[sdk-log-shareSdk]", "[KGSystemShareHelper|share]==> start activity failed", e);
            callback.onResult(getSocialType(), 0);
        }
    }
}
