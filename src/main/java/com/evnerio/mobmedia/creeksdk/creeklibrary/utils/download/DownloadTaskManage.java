package com.evnerio.mobmedia.creeksdk.creeklibrary.utils.download;

import android.content.Context;

import java.util.concurrent.Future;
import java.util.LinkedList;

/**
 * Downloads of the live room's resources (gift animations). release() cancels the ones still
 * pending when the overlay closes.
 */
public class DownloadTaskManage {
    private static DownloadTaskManage instance;
    private final LinkedList<Future<?>> tasks = new LinkedList<>();

    public static synchronized DownloadTaskManage getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadTaskManage();
        }
        return instance;
    }

    public synchronized void release() {
        for (Future<?> task : tasks) {
            task.cancel(true);
        }
        tasks.clear();
    }
}
