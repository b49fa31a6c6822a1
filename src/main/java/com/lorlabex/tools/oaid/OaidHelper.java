/*
 * Loads a native library and a certificate, then asks MdidSdkHelper for the oaid and reports the
 * outcome through an OaidCallback. ApplicationInit should run first. It stores the context in
 * KGTools, loads the library and loads the certificate. getOaid calls initCert again with the
 * current activity, which does nothing once the static isLoadedCert flag is set. It then runs
 * InitSdk through ThreadUtil.start, and the result reaches the callback from the listener, from a
 * rejected return code or from a thrown error.
 */
package com.lorlabex.tools.oaid;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.lorlabex.tools.AssetUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.oaid.internal.OaidCallback;

public class OaidHelper {
    private static final String LOG_TAG = "sdk-log-oaid";

    /**
     * Set after the first attempt whether it succeeds, finds an empty file or throws, so later
     * calls skip the certificate step.
     */
    private static boolean isLoadedCert;

    /**
     * @param application application 上下文
     */
    public static void ApplicationInit(Context application) {
        oaid2_1_0ApplicationInit(application);
    }

    private static void oaid2_1_0ApplicationInit(Context application) {
        try {
            KGTools.setContext(application);
            // Any error here, including a missing native library, is only logged, so
            // ApplicationInit never throws.
            System.loadLibrary("msaoaidsec");
            initCert(application);
        } catch (Throwable e) {
            Log.w("[sdk-log]", "OaidHelper.oaid2_1_0ApplicationInit error", e);
        }
    }

    /**
     * 加载证书
     */
    private static void initCert(Context application) {
        try {
            if (!isLoadedCert) {
                // The certificate is read from the asset named after the package, for example
                // com.example.app.cert.pem for package com.example.app.
                String json = AssetUtil.getAssetsJsonConfig(application, application.getPackageName() + ".cert.pem");
                // An empty or missing file is logged, and InitCert is not called.
                if (TextUtils.isEmpty(json)) {
                    Log.w(LOG_TAG, "OaidHelper.initCert: oaid 签名文件为空, 低版本");
                    isLoadedCert = true;
                } else {
                    // The InitCert result is only logged. It does not affect later calls.
                    Log.d(LOG_TAG, "OaidHelper.initCert -> MdidSdkHelper.InitCert:" + MdidSdkHelper.InitCert(application, json));
                    isLoadedCert = true;
                }
            }
        } catch (Throwable e) {
            Log.w(LOG_TAG, "OaidHelper.InitCert error", e);
            // A failure still sets the flag, so the certificate is not tried again.
            isLoadedCert = true;
        }
    }

    /**
     * 调用这个方法来申请获得oaid
     *
     * @param oaidCallback 获取oaid结果的回调
     */
    public static void getOaid(OaidCallback oaidCallback) {
        // Uses the current activity as the context. This is a no-op if ApplicationInit already ran
        // initCert.
        initCert(KGTools.getActivity());
        ThreadUtil.start(() -> {
            try {
                // The listener has two callback methods with the same body. Each reports success
                // with a non-empty oaid and failure with an empty one.
                int result = MdidSdkHelper.InitSdk(KGTools.getActivity(), true, new IIdentifierListener() {
                    public void onSupport(IdSupplier idSupplier) {
                        // With a null supplier, this method calls neither onSuccess nor onFail.
                        if (idSupplier != null) {
                            try {
                                String oaid = idSupplier.getOAID();
                                KGLog.i(LOG_TAG, "OaidHelper.getOaid: ", oaid);
                                if (!TextUtils.isEmpty(oaid)) {
                                    oaidCallback.onSuccess(oaid);
                                } else {
                                    oaidCallback.onFail("getOaid fail!");
                                }
                            } catch (Throwable e) {
                                // An exception while reading the oaid is logged, and the callback
                                // is not invoked here.
                                KGLog.w(LOG_TAG, "OaidHelper.getOaid.OnSupport idSupplier.getOAID failed", e);
                            }
                        }
                    }

                    @Override
                    public void OnSupport(boolean b, IdSupplier idSupplier) {
                        if (idSupplier != null) {
                            try {
                                String oaid = idSupplier.getOAID();
                                KGLog.i(LOG_TAG, "OaidHelper.getOaid: ", oaid);
                                if (!TextUtils.isEmpty(oaid)) {
                                    oaidCallback.onSuccess(oaid);
                                } else {
                                    oaidCallback.onFail("getOaid fail!");
                                }
                            } catch (Throwable e) {
                                KGLog.w(LOG_TAG, "OaidHelper.getOaid.OnSupport idSupplier.getOAID failed", e);
                            }
                        }
                    }
                });
                // Any return code other than these two is reported as failure. For the two
                // accepted codes, the outcome comes only through the listener.
                if (result != 1008610 && result != 1008614) {
                    oaidCallback.onFail("oaid error; code = " + result);
                }
            } catch (Throwable e) {
                // If InitSdk throws, oaidCallback is told of the failure.
                KGLog.w(LOG_TAG, "OaidHelper.getOaid: MdidSdkHelper.InitSdk error", e);
                oaidCallback.onFail("oaid error; " + e);
            }
        });
    }
}
