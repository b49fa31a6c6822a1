package com.lorlabex.sharesdk;

import com.lorlabex.tools.KGLog;

import java.util.Map;

import org.json.JSONObject;

/**
 * One share platform. KGShareSDK builds each by reflection from its name and hands it the
 * platform's config; a share reports its result through ShareCallback.
 */
public abstract class BaseSocial {

    public interface ShareCallback {
        void onResult(String socialType, int resultCode);
    }

    public abstract void initWithConfig(JSONObject config);

    /**
     * Only platforms with a login (twitter) override this; the others log and ignore it.
     */
    public void auth(Map<String, String> params) {
        KGLog.w(KGShareSDK._TAG, "[BaseSocial|auth]==> auth not supported by " + getSocialType());
    }

    public abstract void share(Map<String, Object> params, ShareCallback shareCallback);

    public abstract String getSocialType();
}
