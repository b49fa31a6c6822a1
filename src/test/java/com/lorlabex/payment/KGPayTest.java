/*
 * Calls KGPay the way the game does, with a plain Robolectric Activity and a listener that adds
 * each JSON result to a list. await runs UnityMessages.settle up to 100 times until a result
 * arrives, then takes the oldest one. The tests cover messages sent before a valid config reaching
 * the razer channel, a listed pay type the SDK lacks, and the errors for an empty config and for
 * one with no channels.
 */
package com.lorlabex.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lorlabex.testing.UnityMessages;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** KGPay as the game calls it: channels from the config, queued messages, the razer channel's unpaid answer. */
@RunWith(RobolectricTestRunner.class)
public class KGPayTest {

    /**
     * Lists the single channel "razer"; the second test puts "mycard" ahead of it by replacing the
     * first "[", which is the only one in this string.
     */
    private static final String CONFIG = "{\"userInfo\":{\"gameId\":\"1001\",\"paymentId\":\"merchant-42\","
            + "\"gameUid\":\"role-7\",\"fpid\":\"fp-1\",\"lang\":\"en\"},\"payChannelInfo\":[{\"payChannel\":\"razer\"}]}";

    private final List<JSONObject> results = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * If 100 rounds pass with no result, remove(0) throws IndexOutOfBoundsException and the test
     * fails.
     */
    private JSONObject await() {
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            UnityMessages.settle();
        }
        return results.remove(0);
    }

    @Test
    public void razerPayIsUnpaidAndQueuedMessagesReachTheChannelInTheirOrder() throws Exception {
        KGPay pay = KGPay.getInstance();
        // The empty config fails init (INIT_FAILED, as the last test shows), and that answer is
        // cleared so only the pay answer is awaited later.
        pay.initWithConfig(activity, "", results::add);
        results.clear();
        pay.sendMessageToPayment(new JSONObject("{\"gameUid\":\"first\"}"));
        // Both messages are sent before a valid init; the answer's gameUid "second" shows the
        // later message was applied last.
        pay.sendMessageToPayment(new JSONObject("{\"gameUid\":\"second\"}"));

        pay.initWithConfig(activity, CONFIG, results::add);
        // The successful init puts nothing in the results before any settling.
        assertTrue(results.isEmpty());
        pay.pay(activity, KGPay.TYPE_RAZER, "{\"orderId\":\"o-1\",\"productId\":\"gems\",\"amount\":\"4.99\",\"currency\":\"USD\"}", "x");

        JSONObject result = await();
        // The razer channel answers 1004 with an "unpaid" message and echoes the order id.
        assertEquals(1004, result.getInt("code"));
        assertTrue(result.getString("message").contains("unpaid"));
        assertEquals("o-1", result.getJSONObject("data").getString("orderId"));
        assertEquals("second", result.getJSONObject("data").getString("gameUid"));
    }

    @Test
    public void unknownPayTypeGives1002() {
        // a listed channel the SDK lacks does not stop the others
        KGPay.getInstance().initWithConfig(activity, CONFIG.replace("[", "[{\"payChannel\":\"mycard\"},"), results::add);
        KGPay.getInstance().pay(activity, "mycard", "{}", "");
        assertEquals(1002, await().optInt("code"));
    }

    @Test
    public void badConfigsGiveTheirInitErrors() {
        KGPay.getInstance().initWithConfig(activity, "", results::add);
        // An empty config gives INIT_FAILED; a config whose channel list is empty gives
        // PARSE_CONFIG_FAILED.
        assertEquals(KGPay.INIT_FAILED, await().optInt("code"));
        KGPay.getInstance().initWithConfig(activity, "{\"payChannelInfo\":[]}", results::add);
        assertEquals(KGPay.PARSE_CONFIG_FAILED, await().optInt("code"));
    }
}
