/*
 * Holds the process-wide ExoPlayer disk cache and a url-keyed registry of HLS preload downloaders.
 * PlayerManager.preLoad draws on both, and stopPreLoad cancels and removes registry entries. The
 * cache is built once, on first request, in a folder under the app's files directory.
 */
package com.obterex.fp.media.player.utils;

import android.content.Context;

import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.source.hls.offline.HlsDownloader;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 视频缓存管理。
 */
public final class CacheUtils {
    public static final String VIDEO = "exo-player";
    /**
     * Holds one downloader per url; adding a second one for the same url replaces the first.
     */
    private static final Map<String, HlsDownloader> preLoadMap = new HashMap<>();
    /**
     * Volatile so the double-checked lock in getSimpleCacheInstance publishes a fully built cache
     * to other threads.
     */
    private static volatile SimpleCache sDownloadCache;

    /**
     * 获取文件缓存引用实例。
     *
     * @param context context
     * @return SimpleCache
     */
    public static SimpleCache getSimpleCacheInstance(Context context) {
        if (sDownloadCache == null) {
            synchronized (CacheUtils.class) {
                if (sDownloadCache == null) {
                    File cacheDirectory = getMediaCacheFile(context, VIDEO);
                    LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(
                            1 * 1024 * 1024 * 1024);
                    ExoDatabaseProvider databaseProvider = new ExoDatabaseProvider(context);
                    // ExoPlayer allows only one SimpleCache per folder at a time, so every caller
                    // must share this instance.
                    sDownloadCache = new SimpleCache(cacheDirectory, evictor, databaseProvider);
                }
            }
        }
        return sDownloadCache;
    }

    /**
     * 提供文件缓存前缀地址。
     *
     * @param context context
     * @param path 路径
     * @return File
     */
    public static File getMediaCacheFile(Context context, String path) {
        // The result is the app files directory plus a separator and path, e.g. ending in
        // "exo-player" for VIDEO; missing directories are created.
        String result = context.getFilesDir().getAbsolutePath() + File.separator + path;
        File f = new File(result);
        if (!f.exists()) {
            f.mkdirs();
        }
        return f;
    }

    /**
     * 获取视频下载配置。
     *
     * @param url url
     * @return HlsDownloader
     */
    public static HlsDownloader getHlsDownloader(String url) {
        // Returns null when no downloader is registered for url.
        return preLoadMap.get(url);
    }

    /**
     * 视频下载配置。
     *
     * @param url url
     * @param downloader HlsDownloader
     */
    public static void addHlsDownloader(String url, HlsDownloader downloader) {
        preLoadMap.put(url, downloader);
    }


    /**
     * 移除视频下载配置。
     *
     * @param url url
     */
    public static void removeHlsDownloader(String url) {
        preLoadMap.remove(url);
    }
}
