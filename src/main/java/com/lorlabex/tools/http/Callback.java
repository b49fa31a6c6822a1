package com.lorlabex.tools.http;

public interface Callback {

    /**
     * An HTTP 2xx answer.
     */
    void onResponse(KGResponse response);

    /**
     * Any other status, or no answer at all (code -1).
     */
    void onError(KGResponse response);
}
