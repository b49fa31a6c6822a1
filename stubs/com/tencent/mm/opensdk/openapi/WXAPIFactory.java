/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk), a sign-in service that is not rebuilt
 * here: only the members the SDK calls. WeChat counts as installed when its package is on the
 * device. It answers a sign-in request with an intent back to the game's Activity (on top, so a
 * new intent), carrying the auth code of the "wechat" account of com.lorlabex.stubs.SignInAccounts,
 * or a user cancel when there is none; handleIntent reads that answer.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.lorlabex.stubs.SignInAccounts;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;

public class WXAPIFactory {

    private static final String ERR_CODE = "wechat.errCode";
    private static final String ERR_STR = "wechat.errStr";
    private static final String AUTH_CODE = "wechat.authCode";

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            private boolean registered;

            @Override
            public boolean registerApp(String id) {
                registered = id != null && !id.isEmpty();
                return registered;
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!registered || !isWXAppInstalled()) {
                    return false;
                }
                JSONObject account = SignInAccounts.of("wechat");
                Intent answer = new Intent(context, context.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                if (account == null) {
                    answer.putExtra(ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
                } else {
                    answer.putExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK).putExtra(AUTH_CODE, account.optString("code"));
                }
                context.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(ERR_CODE)) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
                resp.errStr = intent.getStringExtra(ERR_STR);
                resp.code = intent.getStringExtra(AUTH_CODE);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
