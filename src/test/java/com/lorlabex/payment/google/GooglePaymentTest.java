/*
 * Drives Google Play billing through the game-facing UnityBridge and reads each answer as the JSON
 * sent to the Unity object "Shop", collected by the UnityMessages rule. setUp builds a resumed
 * Activity, makes it UnityPlayer.currentActivity, initializes KGTools and sets the target object
 * before any bridge call. tearDown uninstalls PaidPlayStore, so a store set up by one test does
 * not carry into the next. Without PaidPlayStore.install a pay is cancelled with 52002; with it a
 * purchase succeeds or stays pending, and own adds a prior purchase that surfaces when the
 * Activity restarts.
 */
package com.lorlabex.payment.google;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.android.billingclient.api.PaidPlayStore;
import com.android.billingclient.api.Purchase;
import com.lorlabex.payment.google.unity.UnityBridge;
import com.lorlabex.testing.UnityMessages;
import com.lorlabex.tools.KGTools;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Google Play payment as the game calls it: UnityBridge over KGGooglePayment and the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GooglePaymentTest {

    /**
     * Collects the messages sent to Unity objects; await(object, method) returns the body of the
     * message for that method.
     */
    @Rule
    public final UnityMessages unity = new UnityMessages();

    private ActivityController<Activity> game;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup();
        UnityPlayer.currentActivity = game.get();
        KGTools.init(game.get());
        UnityBridge.setGameObject("Shop");
    }

    @After
    public void tearDown() {
        PaidPlayStore.uninstall();
    }

    private JSONObject reply(String method) throws Exception {
        return new JSONObject(unity.await("Shop", method));
    }

    /**
     * Loads the given JSON array of product ids and requires errorCode 0, so later steps start
     * from loaded products.
     */
    private void init(String ids) throws Exception {
        UnityBridge.paymentInit(ids);
        assertEquals(0, reply("nativeInitFinishCallback").getInt("errorCode"));
    }

    @Test
    public void initListsCatalogueProductsWithPrices() throws Exception {
        UnityBridge.paymentInit("[\"gem_pack_small\",\"vip_subscription_month\"]");
        JSONObject reply = reply("nativeInitFinishCallback");
        assertEquals(0, reply.getInt("errorCode"));
        JSONArray products = reply.getJSONArray("products");
        assertEquals(2, products.length());
        for (int i = 0; i < products.length(); i++) {
            JSONObject p = products.getJSONObject(i);
            // gem_pack_small is expected at 0.99 and the other product at 4.99; the test expects
            // these plain amount strings in price_amount_micros.
            String expected = p.getString("productId").equals("gem_pack_small") ? "0.99" : "4.99";
            assertEquals(expected, p.getString("price_amount_micros"));
            assertEquals("USD", p.getString("price_currency_code"));
        }
    }

    @Test
    public void initWithUnknownProductOnlyGives52001() throws Exception {
        UnityBridge.paymentInit("[\"no_such_item\"]");
        // A list holding only an unknown id fails the whole init with 52001.
        assertEquals(52001, reply("nativeInitFinishCallback").getInt("errorCode"));
    }

    @Test
    public void payIsCancelledByTheUnpaidStore() throws Exception {
        init("[\"gem_pack_small\"]");
        UnityBridge.pay("gem_pack_small", "order-1", "role-7");
        assertEquals(52002, reply("nativePayFinishCallback").getInt("errorCode"));
    }

    @Test
    public void payForAProductNotLoadedGives52001() throws Exception {
        init("[\"gem_pack_small\"]");
        // Paying for an id that was not passed to init gives 52001.
        UnityBridge.pay("gem_pack_large", "order-1", "role-7");
        assertEquals(52001, reply("nativePayFinishCallback").getInt("errorCode"));
    }

    @Test
    public void consumeOfAPurchaseNotOwnedGivesThePlayCode() throws Exception {
        init("[\"gem_pack_small\"]");
        UnityBridge.consumePurchase("{\"token\":\"t\",\"order_id\":\"o-1\",\"productId\":\"gem_pack_small\",\"payload\":\"p\"}");
        JSONObject reply = reply("nativeConsumeFinishCallback");
        // 8 is the Play billing response code ITEM_NOT_OWNED, passed through unchanged, while
        // order_id and productId are echoed back.
        assertEquals(8, reply.getInt("errorCode"));
        assertEquals("o-1", reply.getString("order_id"));
        assertEquals("gem_pack_small", reply.getString("productId"));
    }

    @Test
    public void paidPurchaseIsReportedThenConsumed() throws Exception {
        PaidPlayStore.install();
        init("[\"gem_pack_small\"]");
        UnityBridge.pay("gem_pack_small", "order-9", "role-7");
        JSONObject purchase = reply("nativePayFinishCallback");
        assertEquals(0, purchase.getInt("errorCode"));
        assertEquals("gem_pack_small", purchase.getString("productId"));
        // The order id given to pay comes back as the payload.
        assertEquals("order-9", purchase.getString("payload"));

        // The whole pay answer is passed back as the consume argument, so its fields serve as
        // consume input.
        UnityBridge.consumePurchase(purchase.toString());
        JSONObject consumed = reply("nativeConsumeFinishCallback");
        assertEquals(0, consumed.getInt("errorCode"));
        assertEquals(purchase.getString("order_id"), consumed.getString("order_id"));
    }

    @Test
    public void pendingPurchaseGives52008() throws Exception {
        // nextState makes the next purchase PENDING, which the bridge answers with 52008.
        PaidPlayStore.install().nextState = Purchase.PurchaseState.PENDING;
        init("[\"gem_pack_small\"]");
        UnityBridge.pay("gem_pack_small", "order-9", "role-7");
        assertEquals(52008, reply("nativePayFinishCallback").getInt("errorCode"));
    }

    @Test
    public void lostOrderIsFoundWhenTheActivityRestarts() throws Exception {
        init("[\"gem_pack_small\"]");
        // Init alone reports no purchase for 100.
        unity.assertNone("Shop", "nativePayFinishCallback", 100);
        // Records an owned, purchased item with token lost-1 and payload u.role-7 after init, so
        // only the restart below can report it.
        PaidPlayStore.install().own("gem_pack_small", "lost-1", Purchase.PurchaseState.PURCHASED, null, "u.role-7");

        // Stopping and then restarting the Activity is what makes the bridge report the purchase
        // found in the store.
        game.pause().stop();
        game.restart().start().resume();
        JSONObject purchase = reply("nativePayFinishCallback");
        assertEquals(0, purchase.getInt("errorCode"));
        assertEquals("u.role-7", purchase.getString("payload"));
        assertEquals("lost-1", purchase.getString("token"));
    }
}
