/*
 * Holds the module's process-wide state in static fields and offers the operations that GSSDK and
 * the overlay call. init stores what the game sent. openGameStreaming needs init first; it creates
 * and attaches a single GameLiveView, and closeGameStreaming detaches it and clears the shared
 * ViewModelStore. Status changes are meant to go through setStreamingStatus, which reports each
 * one to the game. Calls aimed at the overlay do nothing while none is attached, and the login
 * result and current channel are read from view models through RequestUtils rather than stored
 * here.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary;

import android.app.Activity;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelStore;

import com.evnerio.mobmedia.creeksdk.creeklibrary.channel.ChannelInfo;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.AuthBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.method.bean.WarningBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.page.GameLiveView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.RequestUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * The module's state: what the game gave (token, language, package channel), the login result,
 * the streaming status, and the overlay (GameLiveView) on the game's Activity.
 */
public class GSSLib {

    /**
     * Each constant's name is sent to the game as-is in status messages, so renaming a constant
     * changes what the game receives.
     */
    public enum StreamingStatus {
        GSS_StreamingStatus_Closed,
        GSS_StreamingStatus_Open,
        GSS_StreamingStatus_Authed,
        GSS_StreamingStatus_Auth_Fail,
        GSS_StreamingStatus_Video,
        GSS_StreamingStatus_Audio,
        GSS_StreamingStatus_Float
    }

    /**
     * Writing this public field directly skips the status message that setStreamingStatus sends.
     */
    public static StreamingStatus sCurrentStreamingStatus = StreamingStatus.GSS_StreamingStatus_Closed;
    /**
     * Shared by the session's view models and cleared on close, so the next session starts with
     * fresh ones.
     */
    public static final ViewModelStore globalViewModelStore = new ViewModelStore();
    /**
     * Set from the game's open message; it keeps its last value across opens when a later message
     * has no entry.
     */
    public static Rect mEntryPos = new Rect();

    private static String gameAccessToken;
    private static Locale locale = Locale.ENGLISH;
    private static String pkgChannel;
    private static GameLiveView gameLiveView;
    /**
     * Forwards a game-store path to the game as a navigate message, e.g. path "store/item" gives
     * data {"path":"store/item"}. A JSONException leaves the data empty.
     */
    private static final GSSGameStoreRequestListener gamestoreListener = path -> {
        JSONObject data = new JSONObject();
        try {
            data.put("path", path);
        } catch (JSONException ignored) {
        }
        GSSDK.sendMessage(0, GSSDK.TYPE_NAVIGATE, "", data);
    };

    static void init(String token, String language, String channel) {
        gameAccessToken = token;
        // An empty or missing language falls back to English; otherwise the value is read as a BCP
        // 47 tag, so "pt-BR" gives Portuguese (Brazil).
        locale = TextUtils.isEmpty(language) ? Locale.ENGLISH : Locale.forLanguageTag(language);
        pkgChannel = channel;
    }

    /**
     * Puts the overlay over the game's window (attaching it opens the home page); if it is open in
     * audio mode it is shown again.
     */
    static boolean openGameStreaming(Activity activity) {
        // Null only before the first init, since GSSDK passes optString values, which are never
        // null.
        if (gameAccessToken == null) {
            return false;
        }
        // Only one overlay exists. A second open reuses it and sends no status unless the overlay
        // was in audio mode.
        if (gameLiveView != null) {
            if (sCurrentStreamingStatus == StreamingStatus.GSS_StreamingStatus_Audio) {
                gameLiveView.exitAudioMode();
                setStreamingStatus(StreamingStatus.GSS_StreamingStatus_Video);
            }
            return true;
        }
        LoganHelper.GssModuleReport("OpenGameStreaming", "open");
        // Status goes to Open before the view is built and attached, so the game hears Open before
        // anything the new view reports.
        setStreamingStatus(StreamingStatus.GSS_StreamingStatus_Open);
        gameLiveView = new GameLiveView(activity);
        activity.addContentView(gameLiveView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return true;
    }

    /**
     * Takes the overlay off the window (detaching releases RTC, RTM and the pages) and drops the
     * session's view models, so the next open logs in again.
     */
    public static void closeGameStreaming() {
        GameLiveView view = gameLiveView;
        if (view == null) {
            return;
        }
        // The field is cleared before the view is removed, so a close call made while the view
        // detaches returns at the null check.
        gameLiveView = null;
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        globalViewModelStore.clear();
        // Closed is reported only when an overlay was attached; closing with none sends nothing.
        setStreamingStatus(StreamingStatus.GSS_StreamingStatus_Closed);
    }

    public static StreamingStatus getCurrentStreamingStatus() {
        return sCurrentStreamingStatus;
    }

    public static void setStreamingStatus(StreamingStatus status) {
        // Repeated or null statuses are dropped, so the game gets one message per actual change.
        if (status == null || status == sCurrentStreamingStatus) {
            return;
        }
        sCurrentStreamingStatus = status;
        JSONObject data = new JSONObject();
        try {
            data.put("status", status.name());
        } catch (JSONException ignored) {
        }
        GSSDK.sendMessage(0, GSSDK.TYPE_STATUS, "", data);
    }

    public static AuthBean getAuthBean() {
        BaseModel<AuthBean> model = RequestUtils.getHomeViewModel().getLoginAuthLiveData().getValue();
        // Null until the home view model holds a successful login result.
        return model != null && model.isSuccess() ? model.getData() : null;
    }

    public static String getAccessToken() {
        AuthBean authBean = getAuthBean();
        return authBean == null ? null : authBean.getAccessToken();
    }

    public static String getGameAccessToken() {
        return gameAccessToken;
    }

    public static Locale getLocale() {
        return locale;
    }

    public static String getPkgChannel() {
        return pkgChannel;
    }

    public static void enterAudioMode() {
        if (gameLiveView != null) {
            gameLiveView.enterAudioMode();
        }
    }

    /** A game warning (from the game's "warning" message): the overlay shows it over the page. */
    static void showGameWarning(WarningBean warningBean) {
        // The warning is stored even without an overlay; an attached overlay also shows it at
        // once.
        RequestUtils.getLiveViewModel().getWarningBeanMutableLiveData().setValue(warningBean);
        if (gameLiveView != null) {
            gameLiveView.showGameWarning(warningBean);
        }
    }

    /**
     * This and the two overlay calls around it are no-ops while no overlay is attached.
     */
    public static void openPage(int pageId, Object extentObject) {
        if (gameLiveView != null) {
            gameLiveView.openPage(pageId, extentObject);
        }
    }

    public static void sendTickChannel(Long channelId, String mode) {
        if (gameLiveView != null) {
            gameLiveView.tickChannelMsg(channelId, mode);
        }
    }

    public static GSSGameStoreRequestListener getGamestoreListener() {
        return gamestoreListener;
    }

    public static ChannelInfo getCurrentChannelInfo() {
        return RequestUtils.getLiveViewModel().getChannelInfoMutableLiveData().getValue();
    }
}
