// Stand-in for the FPNN client SDK's error codes (the RTM messaging client's transport); only the
// codes the streaming code and the RTM stand-in use.
package com.fpnn.sdk;

public enum ErrorCode {
    FPNN_EC_OK(0),
    FPNN_EC_CORE_CONNECTION_CLOSED(20012),
    FPNN_EC_CORE_INVALID_CONNECTION(20014);

    private final int value;

    ErrorCode(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
