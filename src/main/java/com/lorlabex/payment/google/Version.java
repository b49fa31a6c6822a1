/*
 * Writes one debug log line under the CI_Version tag that identifies this library's build.
 */
package com.lorlabex.payment.google;

import android.util.Log;

public final class Version {
    public static void print() {
        Log.d("CI_Version", "KG SDK lib:com.lorlabex.payment.google,Version:local-build,commitId:5e8520f182d34c32e147e7cf3f2dbc11aad4e891,buildTime:2023.12.18-14:50:45");
    }
}
