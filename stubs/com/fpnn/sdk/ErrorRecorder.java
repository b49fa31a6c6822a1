// Stand-in for the FPNN client SDK's error recorder (held by com.solrilor.RTMConfig): prints what
// it is given.
package com.fpnn.sdk;

public class ErrorRecorder {
    public void recordError(String message) {
        System.err.println("[RTM] " + message);
    }
}
