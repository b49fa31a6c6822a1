/*
 * Keeps one process-wide RTM session built from the login answer. init ends any earlier session
 * and starts a new client. Only after that client logs in successfully is its push processor
 * published, which getRTMQuestProcessor returns and bye clears.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.rtm;

import android.content.Context;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.AuthBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.threadpool.ThreadPool;
import com.fpnn.sdk.ErrorCode;
import com.solrilor.RTMClient;
import com.solrilor.RTMStruct;

/**
 * The RTM session of the logged-in user (endpoint, project, uid and token from the login answer).
 */
public class GssRTMClient {
    private static final GssRTMClient INSTANCE = new GssRTMClient();
    private RTMClient client;
    private RTMQuestProcessor processor;

    public interface InitCallback {
        void onResult(RTMStruct.RTMAnswer answer);
    }

    public static GssRTMClient getInstance() {
        return INSTANCE;
    }

    /** Logs in; the answer comes on the main thread. */
    public synchronized void init(Context context, InitCallback callback) {
        // Ending the old session first keeps two clients from staying logged in side by side.
        bye();
        AuthBean auth = GSSLib.getAuthBean();
        if (auth == null || auth.getRtmEndpoint() == null) {
            // Without an auth answer or endpoint the callback runs at once on the calling thread,
            // not on the main thread.
            callback.onResult(new RTMStruct.RTMAnswer(ErrorCode.FPNN_EC_CORE_INVALID_CONNECTION.value(), "not logged in"));
            return;
        }
        RTMQuestProcessor questProcessor = new RTMQuestProcessor();
        RTMClient rtmClient = new RTMClient(auth.getRtmEndpoint(), auth.getRtmPid(), auth.getRtmUid(), questProcessor);
        client = rtmClient;
        rtmClient.login(auth.getRtmToken(), answer -> ThreadPool.runOnUi(() -> {
            synchronized (GssRTMClient.this) {
                // The answer may arrive after bye or a newer init replaced the client; comparing
                // with client keeps a stale login from publishing its processor, though the
                // callback still gets the answer.
                if (client == rtmClient && answer.errorCode == ErrorCode.FPNN_EC_OK.value()) {
                    processor = questProcessor;
                }
            }
            callback.onResult(answer);
        }));
    }

    public synchronized RTMQuestProcessor getRTMQuestProcessor() {
        return processor;
    }

    public synchronized void bye() {
        if (client != null) {
            LoganHelper.RTMModuleReport("Bye", "");
            client.bye();
        }
        client = null;
        processor = null;
    }
}
