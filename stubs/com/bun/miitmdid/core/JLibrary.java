// Stand-in for the older MSA OAID SDK's entry (vendor AAR with a native library, not on Maven
// Central): InitEntry only notes that it ran; see MdidSdkHelper.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    static volatile boolean entered;

    public static void InitEntry(Context context) {
        entered = true;
    }
}
