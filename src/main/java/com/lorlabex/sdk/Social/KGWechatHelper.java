/*
 * Runs WeChat sign-in and reports the outcome to the handler passed to wechatLogin. wechatLogin
 * checks the activity, the app id and whether WeChat is installed, then registers the app and sets
 * this object as KGSDK's activity callback before sending the auth request. WeChat's reply arrives
 * as an intent through onNewIntent, which hands it to the api, and the api calls back onResp.
 * onResp turns success, cancel or failure into a KGSocialResult string.
 */
package com.lorlabex.sdk.Social;

import android.app.Activity;
import android.content.Intent;

import com.lorlabex.sdk.IActivityCallback;
import com.lorlabex.sdk.KGSDK;
import com.lorlabex.sdk.KGSDKConfig;
import com.lorlabex.tools.KGLog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat sign-in with the app id of the config. WeChat answers with an intent to the game's
 * Activity (KGSDK.onNewIntent); the token sent on is WeChat's auth code for the game's server.
 */
public class KGWechatHelper implements IActivityCallback, IWXAPIEventHandler {

    private static final String LOG_TAG = "[sdk-log]";

    private static KGWechatHelper instance;

    /**
     * Created anew by each wechatLogin and read by onNewIntent; while it is null, incoming intents
     * are ignored.
     */
    private IWXAPI api;
    /**
     * The latest caller's handler; a new login replaces it.
     */
    private KGSDK.SocialAuthHandler socialAuthHandler;

    public static synchronized KGWechatHelper getInstance() {
        if (instance == null) {
            instance = new KGWechatHelper();
        }
        return instance;
    }

    public void wechatLogin(KGSDK.SocialAuthHandler handler) {
        KGLog.i(LOG_TAG, "[KGWechatHelper|wechatLogin]");
        socialAuthHandler = handler;
        Activity activity = KGSDK.getInstance().getContext();
        KGSDKConfig config = KGSDK.getInstance().getConfig();
        String appId = config == null ? null : config.getWechatAppId();
        // A missing activity or a missing config or app id fails at once, without touching WeChat.
        if (activity == null || appId == null) {
            handleCallback(KGSocialResult.fail(KGSocialResult.AUTH_FAILED, "Wechat auth failed ! not init"));
            return;
        }
        api = WXAPIFactory.createWXAPI(activity, appId, true);
        // The check runs before registerApp, so a device without WeChat gets 46001 and no request
        // is sent.
        if (!api.isWXAppInstalled()) {
            handleCallback(KGSocialResult.fail(KGSocialResult.AUTH_FAILED, "Wechat not installed !"));
            return;
        }
        api.registerApp(appId);
        // This must be set before sendReq so the reply intent is routed to onNewIntent.
        KGSDK.getInstance().setActivityCallback(this);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The request's state is the current time in milliseconds; onResp does not compare it.
        req.state = Long.toString(System.currentTimeMillis());
        // sendReq returning false means WeChat was not reached, so the failure is reported right
        // away.
        if (!api.sendReq(req)) {
            handleCallback(KGSocialResult.fail(KGSocialResult.AUTH_FAILED, "Wechat auth failed !"));
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (api != null) {
            api.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Success needs both ERR_OK and an auth response; only the auth code goes on, as
        // socialToken, and the id, email and name are "".
        if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp) {
            handleCallback(KGSocialResult.success("", "", "", ((SendAuth.Resp) resp).code));
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            handleCallback(KGSocialResult.fail(KGSocialResult.AUTH_CANCEL, "Wechat auth cancel !"));
        } else {
            // errStr is appended as is; a null errStr reads as "null" in the message.
            handleCallback(KGSocialResult.fail(KGSocialResult.AUTH_FAILED, "Wechat auth failed ! " + resp.errStr));
        }
    }

    private void handleCallback(String result) {
        if (socialAuthHandler != null) {
            socialAuthHandler.socialAuthFinish(result);
        }
    }
}
