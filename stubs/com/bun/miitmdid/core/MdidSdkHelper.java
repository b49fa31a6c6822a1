// Stand-in for the MSA OAID SDK (vendor AAR with the native libmsaoaidsec, not on Maven Central).
// No device-id service is rebuilt: the "OAID" is a name-based UUID of this device's build
// fingerprint and the app package. The newer API needs a certificate first (InitCert with PEM
// text); without one InitSdk answers the certificate error code and calls no listener. The older
// com.bun.supplier API needs JLibrary.InitEntry first.
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MdidSdkHelper {

    public static final int INIT_INFO_RESULT_OK = 1008610;
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;
    public static final int INIT_INFO_RESULT_DELAY = 1008614;
    public static final int INIT_ERROR_CERT_ERROR = 1008616;

    private static volatile boolean certInstalled;

    public static boolean InitCert(Context context, String pem) {
        certInstalled = pem != null && pem.contains("-----BEGIN CERTIFICATE-----")
                && pem.contains("-----END CERTIFICATE-----");
        return certInstalled;
    }

    public static int InitSdk(Context context, boolean isLogOn, com.bun.miitmdid.interfaces.IIdentifierListener listener) {
        if (!certInstalled) {
            return INIT_ERROR_CERT_ERROR;
        }
        String oaid = oaid(context);
        listener.OnSupport(true, () -> oaid);
        return INIT_INFO_RESULT_OK;
    }

    public static int InitSdk(Context context, boolean isLogOn, com.bun.supplier.IIdentifierListener listener) {
        if (!JLibrary.entered) {
            return INIT_ERROR_DEVICE_NOSUPPORT;
        }
        String oaid = oaid(context);
        listener.OnSupport(true, () -> oaid);
        return INIT_INFO_RESULT_OK;
    }

    private static String oaid(Context context) {
        String seed = Build.FINGERPRINT + "/" + context.getPackageName();
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
