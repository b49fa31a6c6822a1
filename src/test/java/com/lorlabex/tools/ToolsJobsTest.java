package com.lorlabex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.lorlabex.example.Gallery;
import com.lorlabex.testing.UnityMessages;
import com.lorlabex.tools.bi_helper.BiHelper;
import com.lorlabex.tools.oaid.OaidHelper;
import com.lorlabex.tools.oaid.internal.OaidCallback;
import com.lorlabex.tools.screenshot.ScreenShotHelper;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * TOOLS-1..3: BI events to the game, the OAID, screenshot detection.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsJobsTest {

    @Rule
    public final UnityMessages unity = new UnityMessages();

    private ActivityController<Activity> game;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup();
        UnityPlayer.currentActivity = game.get();
        KGTools.init(game.get());
    }

    @Test
    public void biEventsReachUnityOrTheListener() {
        BiHelper.setBiSender("Game", "OnBi");
        BiHelper.sendBi(JsonUtil.put("event", "open"));
        assertEquals("{\"event\":\"open\"}", unity.await("Game", "OnBi"));

        List<Object> heard = new ArrayList<>();
        new BiHelper().setBiEventListener(new BiHelper.BiEventListener() {
            public void onSend(JSONObject json) { heard.add(json.toString()); }
            public void onSend(JSONArray json) { heard.add(json); }
            public void onSend(String json) { heard.add(json); }
        });
        BiHelper.sendBi(JsonUtil.put("event", "close"));
        assertEquals(List.of("{\"event\":\"close\"}"), heard);
        unity.assertNone("Game", "OnBi", 50);
    }

    @Test
    public void oaidFailsWithTheCodeUntilTheCertificateIsInstalled() throws Exception {
        OaidHelper.ApplicationInit(game.get());
        assertEquals("fail oaid error; code = 1008616", oaid());

        MdidSdkHelper.InitCert(game.get(), "-----BEGIN CERTIFICATE-----\nMIIB\n-----END CERTIFICATE-----\n");
        String answer = oaid();
        assertTrue(answer, answer.matches("ok [0-9a-f-]{36}"));
        assertEquals(answer, oaid());
    }

    private static String oaid() throws InterruptedException {
        List<String> answers = new ArrayList<>();
        OaidHelper.getOaid(new OaidCallback() {
            public void onSuccess(String oaid) { synchronized (answers) { answers.add("ok " + oaid); } }
            public void onFail(String msg) { synchronized (answers) { answers.add("fail " + msg); } }
        });
        for (int i = 0; i < 300; i++) {
            synchronized (answers) {
                if (!answers.isEmpty()) {
                    return answers.get(0);
                }
            }
            Thread.sleep(10);
        }
        return "no answer";
    }

    @Test
    public void onlyFreshScreenshotsAreReportedOnceWhileTheGameIsShown() {
        List<String> shots = new ArrayList<>();
        ScreenShotHelper.getInstance().registerScreenShotListener(shots::add);
        save("/sdcard/Pictures/Screenshots/Screenshot_1.png", 100, 100, 0);
        assertEquals(List.of(), shots); // no storage permission: not listening

        Gallery.allowStorage();
        ScreenShotHelper.getInstance().registerScreenShotListener(shots::add);
        save("/sdcard/Pictures/Screenshots/Screenshot_2.png", 100, 100, 0);
        save("/sdcard/Pictures/Screenshots/Screenshot_2.png", 100, 100, 0);
        save("/sdcard/DCIM/Camera/IMG_3.jpg", 100, 100, 0);
        save("/sdcard/Pictures/Screenshots/Screenshot_old.png", 100, 100, 20000);
        save("/sdcard/Pictures/Screenshots/Screenshot_big.png", 9000, 9000, 0);
        assertEquals(List.of("/sdcard/Pictures/Screenshots/Screenshot_2.png"), shots);

        game.pause().resume(); // a dialog over the game, e.g.
        game.pause().stop();
        save("/sdcard/Pictures/Screenshots/Screenshot_4.png", 100, 100, 0);
        assertEquals(1, shots.size()); // stopped: not listening
        game.restart().start().resume();
        save("/sdcard/Pictures/Screenshots/Screenshot_5.png", 100, 100, 0);
        assertEquals("/sdcard/Pictures/Screenshots/Screenshot_5.png", shots.get(shots.size() - 1));
    }

    private static void save(String path, int w, int h, long ageMillis) {
        Gallery.savePicture(path, w, h, ageMillis);
        UnityMessages.settle();
    }
}
