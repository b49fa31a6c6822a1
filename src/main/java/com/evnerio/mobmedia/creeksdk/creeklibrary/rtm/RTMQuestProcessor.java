/*
 * Fans RTM pushes out to registered Callbacks. Each push is logged, then delivered on the main
 * thread to every callback registered at that moment, by message kind: peer, room or broadcast.
 * The callback list is read and changed only inside tasks given to ThreadPool.runOnUi, which keeps
 * it consistent without locks.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.rtm;

import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.threadpool.ThreadPool;
import com.solrilor.RTMPushProcessor;
import com.solrilor.RTMStruct;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the RTM client's pushes to the pages' callbacks, on the main thread.
 */
public class RTMQuestProcessor extends RTMPushProcessor {

    public interface Callback {
        void setPushRoomMessage(RTMStruct.RTMMessage message);

        void setPushBroadcastMessage(RTMStruct.RTMMessage message);

        void setPushP2PMessage(RTMStruct.RTMMessage message);
    }

    private final List<Callback> callbacks = new ArrayList<>();

    /**
     * Adding the same callback twice leaves one entry, so each push reaches it once.
     */
    public void addCallback(Callback callback) {
        ThreadPool.runOnUi(() -> {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        });
    }

    public void removeCallback(Callback callback) {
        ThreadPool.runOnUi(() -> callbacks.remove(callback));
    }

    @Override
    public void pushMessage(RTMStruct.RTMMessage message) {
        LoganHelper.RTMModuleReport("Receive", "p2p " + message.messageType + " " + message.attrs);
        ThreadPool.runOnUi(() -> {
            // Iterating a copy lets a callback remove itself or others during delivery without
            // breaking the loop.
            for (Callback c : new ArrayList<>(callbacks)) {
                c.setPushP2PMessage(message);
            }
        });
    }

    @Override
    public void pushRoomMessage(RTMStruct.RTMMessage message) {
        LoganHelper.RTMModuleReport("Receive", "room " + message.messageType + " " + message.attrs);
        ThreadPool.runOnUi(() -> {
            for (Callback c : new ArrayList<>(callbacks)) {
                c.setPushRoomMessage(message);
            }
        });
    }

    @Override
    public void pushBroadcastMessage(RTMStruct.RTMMessage message) {
        LoganHelper.RTMModuleReport("Receive", "broadcast " + message.messageType + " " + message.attrs);
        ThreadPool.runOnUi(() -> {
            for (Callback c : new ArrayList<>(callbacks)) {
                c.setPushBroadcastMessage(message);
            }
        });
    }

    /**
     * A kickout is only logged; the client, the processor and the callbacks stay as they are.
     */
    @Override
    public void kickout() {
        LoganHelper.RTMModuleReport("Kickout", "session ended by the server");
    }
}
