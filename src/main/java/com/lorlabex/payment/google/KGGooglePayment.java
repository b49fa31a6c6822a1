/*
 * Wraps the Google Play Billing client for one-time and subscription products and turns its
 * results into JSON objects passed to a KGGooglePayCallback. Every billing call goes through
 * execute, which runs the task at once on a connected client or starts a connection and runs the
 * task from the setup callback. initProductList must come first: it stores the callback and fills
 * mSkuDetailMap by querying in-app products, then subscriptions, before pay can find a product.
 * Purchase results arrive in onPurchasesUpdated, and owned in-app purchases are re-reported by
 * checkOwnedPurchases after products load, on activity restart and after a subscription-status
 * message; consumePurchase consumes one purchase by its token.
 */
package com.lorlabex.payment.google;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGActivityLifecycle;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.bi_helper.BiHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class KGGooglePayment implements PurchasesUpdatedListener {

    public static final String TAG = "[sdk-log-gp-pay]";

    /**
     * Continuation that chains the product queries; a query calls it after finishing, whatever its
     * response code.
     */
    private interface OnComplete {
        void onComplete();
    }

    private static KGGooglePayment instance;

    /**
     * Synchronized, so the billing client and the lifecycle hook set up in the constructor are
     * created once.
     */
    public static synchronized KGGooglePayment Instance() {
        if (instance == null) {
            instance = new KGGooglePayment();
        }
        return instance;
    }

    /**
     * One client for the instance's lifetime, with this class as its purchases listener.
     */
    private final BillingClient mBillingClient;

    /**
     * Keyed by product id; initProductList replaces it with a new map, both queries write into it
     * and pay reads it.
     */
    private HashMap<String, ProductDetails> mSkuDetailMap;//商品列表

    private KGGooglePayCallback mCallback;//支付结果回调

    /**
     * Set on a successful setup and cleared on disconnect; while false, execute opens a new
     * connection before running its task.
     */
    private boolean isBindSuccess; //是否连接成功

    private KGGooglePayment() {
        Version.print();
        // Pending purchases are enabled, so purchases not yet paid can reach handlePurchase, which
        // reports them as 52008.
        mBillingClient = BillingClient.newBuilder(KGTools.getAppContext())
                .setListener(this)
                .enablePendingPurchases()
                .build();

        // Each activity restart re-checks owned purchases, which recovers results that never
        // arrived, for example after a network break.
        KGActivityLifecycle.instance().registerLifecycle(new KGActivityLifecycle.LifecycleCallback() {
            @Override
            public void onRestarted(Activity activity) {
                checkOwnedPurchases(); //拉订单（比如网络中断，没有收到支付结果）
            }
        });

    }

    /**
     * The callback is stored before parsing, so product-list, pay and consume results all use the
     * most recent one; a malformed list is only logged and reports no product-list result.
     */
    public void initProductList(String skuList, KGGooglePayCallback callback) {
        this.mCallback = callback;

        try {
            JSONArray array = new JSONArray(skuList);
            List<String> inAppSkus = new ArrayList<>();
            List<String> subSkus = new ArrayList<>();

            for (int i = 0; i < array.length(); i++) {
                String sku = array.getString(i);
                // Type is chosen by substring: for ["gem_100","vip_subscription_month"] the first
                // is queried as INAPP and the second as SUBS.
                if (sku.contains("subscription")) {
                    subSkus.add(sku);
                } else {
                    inAppSkus.add(sku);
                }
            }

            // A fresh map before querying, so products from an earlier call do not survive into
            // this one.
            mSkuDetailMap = new HashMap<>();
            // The subscription query starts only after the in-app query completes, and
            // callbackSkuDetailData runs after both, so the product list is reported once with
            // both kinds.
            querySkuDetails(inAppSkus, BillingClient.ProductType.INAPP, () -> {
                querySkuDetails(subSkus, BillingClient.ProductType.SUBS, this::callbackSkuDetailData);
            });

        } catch (Exception e) {
            KGLog.e(TAG, "[KGGooglePayment|initProductList] init product list failed", e);
        }
    }

    //提单
    public void pay(String productId, String payload, String uid) {
        execute(() -> {
            // Only products loaded by initProductList can be bought; any other id is answered with
            // 52001 through onPayResult.
            ProductDetails skuDetail = mSkuDetailMap.get(productId);
            if (skuDetail != null) {
                KGLog.i(TAG, "[KGGooglePayment|pay]==> sku: ", skuDetail.toString());

                // Subscriptions use the token of their first offer; one-time products have no
                // subscription offers, so no token is set.
                String offerToken = null;
                if (skuDetail.getSubscriptionOfferDetails() != null && !skuDetail.getSubscriptionOfferDetails().isEmpty()) {
                    offerToken = skuDetail.getSubscriptionOfferDetails().get(0).getOfferToken();
                }

                // The billing flow uses the activity KGTools currently tracks, not one passed in
                // by the caller.
                Activity activity = KGTools.getActivity();

                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(skuDetail);
                if (!TextUtils.isEmpty(offerToken)) {
                    builder.setOfferToken(offerToken);
                }
                productDetailsParamsList.add(builder.build());


                try {
                    JSONObject json = new JSONObject();
                    JsonUtil.put(json, "event", "sdk_pay_start_native");
                    JsonUtil.put(json, "productId", productId);
                    // fixNull makes a missing payload show as the text "null".
                    JsonUtil.put(json, "payload", fixNull(payload));
                    JsonUtil.put(json, "channel", "google");
                    BiHelper.sendBi(json);
                } catch (Throwable e) {
                    Log.d(TAG, "KGGooglePayment.pay report bi error", e);
                }

                BillingFlowParams.Builder payBuilder = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .setObfuscatedProfileId(fixNull(payload));

                if (!TextUtils.isEmpty(uid)) {
                    payBuilder.setObfuscatedAccountId("u." + uid);
                }

                BillingFlowParams params = payBuilder.build();
                // The outcome is not returned here; Play delivers it later to onPurchasesUpdated.
                mBillingClient.launchBillingFlow(activity, params);
            } else {
                mCallback.onPayResult(getFailJson(52001, "[GooglePlay] init productInfo fail！"));
            }
        });
    }

    //消耗订单
    public void consumePurchase(String purchaseJsonStr) {
        KGLog.i(TAG, "KGGooglePayment.consumePurchase: ", purchaseJsonStr);
        // The consume request is built and sent on a worker thread once connected; "token",
        // "order_id", "productId" and "payload" are read from the given string, the same keys
        // toPurchaseJson produces, and a missing key reads as an empty string.
        execute(() -> {
            ThreadUtil.start(() -> {
                JSONObject json = JsonUtil.buildJSONObject(purchaseJsonStr);
                ConsumeParams params = ConsumeParams.newBuilder()
                        .setPurchaseToken(json.optString("token"))
                        .build();

                // Success carries the order id with errorCode 0; failure carries the billing
                // response code as errorCode plus the order id; both echo productId and payload.
                mBillingClient.consumeAsync(params, (billingResult, purchaseToken) -> {
                    JSONObject obj;
                    String orderId = json.optString("order_id");
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        obj = getSuccessJson("order_id", orderId, "GooglePlay: consume purchase success");
                    } else {
                        obj = getFailJson(billingResult.getResponseCode(), "GooglePlay: consume purchase not ok...");
                        JsonUtil.put(obj, "order_id", orderId);
                    }

                    JsonUtil.put(obj, "productId", json.optString("productId"));
                    JsonUtil.put(obj, "payload", json.optString("payload"));
                    mCallback.onConsumeResult(obj);//消耗支付结果
                });
            });
        });
    }

    /**
     * The pending task runs only when setup returns OK; on any other code it is logged and
     * dropped, so the caller gets no result for it.
     */
    private void connect(Runnable task) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    isBindSuccess = true;
                    if (task != null) {
                        task.run();
                    }

                    // Show IAM after connection is established.
                    showInAppMessages(KGTools.getActivity());

                } else {
                    // Reached when setup fails; the task is not retried, and the next execute call
                    // tries a new connection.
                    KGLog.w_F(TAG, "[KGGooglePayment|connect|onBillingSetupFinished] code:{0}, msg:{1}",
                            billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                KGLog.w(TAG, "[KGGooglePayment|connect|onBillingServiceDisconnected]==> billing service disconnected");
                // Cleared so the next execute call reconnects instead of using the dropped
                // connection.
                isBindSuccess = false;
            }
        });
    }

    /**
     * Every billing call passes through here, so none runs before the client is connected.
     */
    private void execute(Runnable task) {
        if (isBindSuccess) {
            task.run();
        } else {
            connect(task);
        }
    }

    //获取 商品列表
    private void querySkuDetails(List<String> skuList, String productType, OnComplete complete) {
        KGLog.i(TAG, "[KGGooglePayment|querySkuDetails]==> type: ", productType);
        // An empty list completes without connecting: with only in-app ids, the subscription step
        // finishes at once and the product list is reported straight away.
        if (skuList == null || skuList.isEmpty()) {
            complete.onComplete();
            return;
        }

        execute(() -> ThreadUtil.start(() -> {

            List<QueryProductDetailsParams.Product> qpdList = new ArrayList<>();
            for (String sku : skuList) {
                qpdList.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(sku)
                        .setProductType(productType)
                        .build());
            }

            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                    .setProductList(qpdList)
                    .build();

            mBillingClient.queryProductDetailsAsync(params, (billingResult, productDetails) -> {
                KGLog.i(TAG, "[KGGooglePayment|querySkuDetails]==> skuDetailList: ", productDetails);

                // A failed query adds nothing but still calls the continuation, so the chain goes
                // on and the product list reflects whatever loaded.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (notEmpty(productDetails)) {
                        for (ProductDetails productDetail : productDetails) {
                            mSkuDetailMap.put(productDetail.getProductId(), productDetail);
                        }
                    }
                }
                complete.onComplete();
            });
        }));

    }

    /**
     * Reports 52001 when nothing loaded; otherwise reports every loaded product under "products"
     * and then checks owned purchases on the UI thread.
     */
    private void callbackSkuDetailData() {
        if (mSkuDetailMap == null || mSkuDetailMap.isEmpty()) {
            KGLog.i(TAG, "[KGGooglePayment|callbackSkuDetailData]==> sku is empty");
            mCallback.onGetProductList(getFailJson(52001, "[GooglePlay] IAP Connect Error!"));
            return;
        }

        Collection<ProductDetails> skuDetailDatas = mSkuDetailMap.values();
        JSONArray jsonArray = new JSONArray();
        for (ProductDetails skuDetailData : skuDetailDatas) {
            jsonArray.put(toProductJson(skuDetailData));
        }

        KGLog.i(TAG, "[KGGooglePayment|callbackSkuDetailData]==> find sku count: ", jsonArray.length());

        mCallback.onGetProductList(getSuccessJson("products", jsonArray, "GooglePlay: products init success"));

        // Runs after the product list is reported, so purchases still owned reach onPayResult
        // after the products.
        ThreadUtil.runOnUI(this::checkOwnedPurchases);
    }

    //拉单（防丢单）
    private void checkOwnedPurchases() {
        // Queries only in-app purchases; every owned one goes through handlePurchase, so an order
        // not yet consumed is reported again on each check.
        execute(() -> {
            ThreadUtil.start(() -> {
                QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();
                mBillingClient.queryPurchasesAsync(params, (billingResult, purchases) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && notEmpty(purchases)) {
                        for (Purchase purchase : purchases) {
                            KGLog.i(TAG, "[KGGooglePayment|checkOwnedPurchases]==> owned purchase: ", purchase.getProducts());
                            handlePurchase(purchase); //处理订单
                        }
                    }
                });
            });
        });
    }

    private static boolean notEmpty(List list) {
        return list != null && !list.isEmpty();
    }

    //支付结果回调
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Code and debug message, appended to every failure message below.
        String msgDetailStr = StrUtil.formatStr("code:[{0}], msg:[{1}]", billingResult.getResponseCode(), billingResult.getDebugMessage());
        KGLog.i_F(TAG, "[KGGooglePayment|onPurchasesUpdated]==> code:{0}, msg:{1}",
                billingResult.getResponseCode(), billingResult.getDebugMessage());

        // Play codes map to 52002 for a cancel, 52006 for service problems, 52004 for owned or
        // not-owned items, 52007 for developer errors, 52003 for unavailable items and 52005 for
        // the rest.
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
                //支付成功
                for (Purchase purchase : purchases) {
                    // Each purchase in a successful update is reported separately through
                    // handlePurchase.
                    handlePurchase(purchase);
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                //用户取消了支付
                mCallback.onPayResult(getFailJson(52002, "GooglePlay: USER_CANCELED | " + msgDetailStr));
                break;
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                mCallback.onPayResult(getFailJson(52006, "GooglePlay: GOOGLE_SERVICE_ERROR ｜ " + msgDetailStr));
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                mCallback.onPayResult(getFailJson(52004, "GooglePlay: ITEM_ALREADY_OWNED | " + msgDetailStr));
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                mCallback.onPayResult(getFailJson(52007, "GooglePlay: DEVELOPER ERROR | " + msgDetailStr));
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                mCallback.onPayResult(getFailJson(52003, "GooglePlay: product unavailable ｜ " + msgDetailStr));
                break;
            default:
                mCallback.onPayResult(getFailJson(52005, "GooglePlay: UNKNOWN | " + msgDetailStr));
                break;
        }
    }

    /**
     * Builds the product entry sent to the game; when no price data exists it returns only id,
     * title and description.
     */
    private JSONObject toProductJson(ProductDetails productDetail) {
        JSONObject json = new JSONObject();

        JsonUtil.put(json, "productId", productDetail.getProductId());
        JsonUtil.put(json, "title", productDetail.getTitle());
        JsonUtil.put(json, "description", productDetail.getDescription());

        String currencyCode;
        BigDecimal priceMicros;
        String price;
        // One-time products take their single offer's price; subscriptions take the first pricing
        // phase of their first offer.
        if (BillingClient.ProductType.INAPP.equals(productDetail.getProductType())) {
            ProductDetails.OneTimePurchaseOfferDetails details = productDetail.getOneTimePurchaseOfferDetails();
            if (details == null) {
                return json;
            }
            currencyCode = details.getPriceCurrencyCode();
            priceMicros = new BigDecimal(details.getPriceAmountMicros());
            price = details.getFormattedPrice();
        } else {
            if (productDetail.getSubscriptionOfferDetails() == null
                    || productDetail.getSubscriptionOfferDetails().isEmpty()
                    || productDetail.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().isEmpty()) {
                return json;
            }

            ProductDetails.PricingPhase pricingPhase = productDetail.getSubscriptionOfferDetails()
                    .get(0).getPricingPhases().getPricingPhaseList().get(0);
            currencyCode = pricingPhase.getPriceCurrencyCode();
            priceMicros = new BigDecimal(pricingPhase.getPriceAmountMicros());
            price = pricingPhase.getFormattedPrice();
        }
        JsonUtil.put(json, "price_currency_code", currencyCode);
        // Micros become units with two decimals, rounded half up: 1990000 gives "1.99" and 1234567
        // gives "1.23".
        JsonUtil.put(json, "price_amount_micros", priceMicros.divide(new BigDecimal("1000000"), 2, BigDecimal.ROUND_HALF_UP).toPlainString());
        JsonUtil.put(json, "price", price);
        return json;
    }

    /**
     * Only PURCHASED produces full order data; any other state, such as pending, is reported as
     * 52008 without order details.
     */
    private void handlePurchase(Purchase purchase) {
        //订单被支付 就去执行发放商品
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            mCallback.onPayResult(toPurchaseJson(purchase));

        } else {
            mCallback.onPayResult(getFailJson(52008, "GooglePlay: Pending pay!"));
        }
    }

    private JSONObject toPurchaseJson(Purchase purchaseData) {
        JSONObject json = new JSONObject();
        try {
            // Only the first product of the purchase is reported.
            String productId = purchaseData.getProducts().get(0);

            json.put("order_id", purchaseData.getOrderId());
            json.put("package_name", purchaseData.getPackageName());
            json.put("productId", productId);
            json.put("purchase_time", purchaseData.getPurchaseTime());
            json.put("purchase_state", purchaseData.getPurchaseState());

            //优先 obfuscatedProfileId 其次 obfuscatedAccountId
            String uid = null;
            // With neither identifier set, uid stays null and is reported as the text "null".
            AccountIdentifiers accountIdentifiers = purchaseData.getAccountIdentifiers();
            if (accountIdentifiers != null) {
                String profileId = accountIdentifiers.getObfuscatedProfileId();
                if (TextUtils.isEmpty(profileId)) {
                    String accountId = accountIdentifiers.getObfuscatedAccountId();

                    if (!TextUtils.isEmpty(accountId)) {
                        uid = accountId;
                    }
                } else {
                    uid = profileId;
                }
            }

            // The report is wrapped so a failure while reporting never stops the purchase data
            // from being built.
            try {
                JSONObject biJson = new JSONObject();
                JsonUtil.put(biJson, "event", "sdk_pay_result_native");
                JsonUtil.put(biJson, "payload", fixNull(uid));
                JsonUtil.put(biJson, "channel", "google");
                JsonUtil.put(biJson, "productId", productId);
                JsonUtil.put(biJson, "original_json", purchaseData.getOriginalJson());
                BiHelper.sendBi(biJson);
            } catch (Throwable e) {
                Log.d(TAG, "KGGooglePayment.toPurchaseJson: report bi error", e);
            }

            // "payload" holds the identifier chosen above, the value pay placed on the billing
            // flow.
            json.put("payload", fixNull(uid));

            //验证订单参数 回传服务器验证是否有效的订单
            json.put("token", purchaseData.getPurchaseToken());
            json.put("signature", purchaseData.getSignature());
            json.put("original_json", purchaseData.getOriginalJson());
            json.put("errorCode", 0);
            json.put("errorMessage", "[GooglePlay] Order state success!");
        } catch (JSONException e) {
            KGLog.e(TAG, "[KGGooglePayment|toPurchaseJson]==> to purchase json failed", e);
        }
        return json;
    }

    /**
     * Success shape: errorCode 0, errorMessage and one extra key holding the payload.
     */
    private JSONObject getSuccessJson(String key, Object obj, String message) {
        JSONObject json = new JSONObject();

        JsonUtil.put(json, "errorCode", 0);
        JsonUtil.put(json, "errorMessage", message);
        JsonUtil.put(json, key, obj);

        return json;
    }


    /**
     * Failure shape: errorCode and errorMessage only.
     */
    private JSONObject getFailJson(int errorCode, String errorMessage) {
        JSONObject json = new JSONObject();

        JsonUtil.put(json, "errorCode", errorCode);
        JsonUtil.put(json, "errorMessage", errorMessage);

        return json;
    }

    /**
     * Called after each successful connection; asks Play to show transactional messages over the
     * current activity.
     */
    private void showInAppMessages(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The checks are repeated on the UI thread because the activity may finish, or the client
        // stop being ready, before the posted task runs.
        activity.runOnUiThread(() -> {
            if (activity.isFinishing()) {
                return;
            }
            if (mBillingClient == null || !mBillingClient.isReady()) {
                return;
            }

            InAppMessageParams params = InAppMessageParams.newBuilder()
                    .addInAppMessageCategoryToShow(InAppMessageParams.InAppMessageCategoryId.TRANSACTIONAL)
                    .build();

            mBillingClient.showInAppMessages(activity, params, result -> {
                if (result.getResponseCode() == InAppMessageResult.InAppMessageResponseCode.NO_ACTION_NEEDED) {
                    Log.d(TAG, "KGGooglePayment.showInAppMessages: NO_ACTION_NEEDED");
                } else if (result.getResponseCode() == InAppMessageResult.InAppMessageResponseCode.SUBSCRIPTION_STATUS_UPDATED) {
                    // 订阅状态已更新，重新获取购买记录(queryPurchasesAsync)以获取更新的详细信息。
                    checkOwnedPurchases();
                }
            });
        });
    }

    /**
     * Turns null into the four-letter text "null" so the JSON fields and profile id always get a
     * string.
     */
    private static String fixNull(String str) {
        return str == null ? "null" : str;
    }
}
