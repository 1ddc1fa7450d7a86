/*
 * Wraps the Play Billing client for one activity. It connects on demand, runs product lookups,
 * purchase launches, consumes and acknowledgements, and turns each billing result into callbacks
 * on a BillingListener plus hint codes sent to a JavaScript entry. Each request is wrapped in a
 * Runnable and given to executeServiceRequest. That method runs it at once when the client is
 * ready, or hands it to startServiceConnection to run after a successful setup. Purchase results
 * come back from the library into onPurchasesUpdated, which either delivers a purchase through
 * handlePurchase or reports a response code through invokeCancel. The static isPurchasing flag is
 * shared by all instances: initiatePurchaseFlow sets it, a successful queryUnacknowledgedPurchase
 * step clears it, and it gates every error hint.
 */
package com.pn.sdk.billing;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.pn.sdk.api.PnSdkApi;
import com.pn.sdk.util.JsToastHelper;
import com.pn.sdk.util.PnLog;

import java.util.List;

/**
 * The library interface is written out in full because the simple name PurchasesUpdatedListener is
 * not imported. In the query methods that name resolves to a type in this package, whose single
 * method is onPurchasesUpdated(List<SkuDetails>).
 */
public class BillingManager implements com.android.billingclient.api.PurchasesUpdatedListener {

    /**
     * Created once in the constructor, with this object registered as its purchase listener;
     * destroy is the only place that sets it to null.
     */
    private BillingClient billingClient;
    /**
     * May be null. Every use in this class is guarded by a null check, so a manager without a
     * listener still runs requests but reports no codes or purchases through it.
     */
    private BillingListener listener;
    /**
     * Static, so one value is shared by every BillingManager. It decides whether showFail and
     * showRetryFail send anything, and it is passed to onPurchaseResult with each delivered
     * purchase.
     */
    private static boolean isPurchasing;

    private Activity activity;

    /**
     * Armed only through setRetryOnTimeout. It is disarmed either when a request finds the client
     * already ready or when a setup times out, and only the timeout case also clears
     * billingAvailable.
     */
    private boolean retryOnTimeout;

    private int lastResponseCode = -1;
    private final int maxRetries = 2;
    private final int retryInterval = 3;

    /**
     * Starts true. A timed-out setup clears it while retryOnTimeout is armed.
     * queryProductDetailsAsync then answers once with -3 and sets it back to true, so one query is
     * short-circuited per timeout.
     */
    private boolean billingAvailable= true;

    public void setRetryOnTimeout(boolean auto) {
        retryOnTimeout = auto;
    }

    /**
     * Only builds the client and makes no connection, so the first request through
     * executeServiceRequest performs the connect. enablePendingPurchases lets the library report
     * pending purchases, which onPurchasesUpdated logs but does not deliver.
     */
    public BillingManager(Activity activity, BillingListener listener) {
        PnLog.verbose("PnSDK BillingManager", "*** BillingManager() *** >>  初始化BillingManager 创建BillingClient");
        this.activity = activity;
        this.listener = listener;
        billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
    }

    /**
     * Handle a callback that purchases were updated from the Billing library
     * 从Billing库处理购买更新的回调
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        PnLog.verbose("PnSDK BillingManager", "*** onPurchasesUpdated() *** >>start-- " +
                "执行完查询, billingResult responseCode: " + billingResult.getResponseCode() );
        PnLog.debug("PnSDK BillingManager","BillingManager toString: "+ this.toString());

        BillingUtils.logBillingResponseCode(billingResult.getResponseCode());
        // ITEM_ALREADY_OWNED takes the same path as OK, so a PURCHASED entry in its list is
        // delivered to the listener. Because that code is nonzero, the check at the end of this
        // method also runs for it.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK  || billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            PnLog.debug("PnSDK BillingManager","onPurchasesUpdated()>> " + "billing查询成功");
            Purchase purchase = null;

            // An OK result with no purchases still calls handlePurchase(null), so the listener
            // gets onPurchaseResult(null, isPurchasing). queryUnacknowledgedPurchase reaches this
            // path when it finds nothing pending.
            if (purchases ==null || purchases.size() == 0 ) {
                PnLog.info("PnSDK BillingManager","onPurchasesUpdated()>> " + "no hava purchase");
                handlePurchase(null);
                return;
            } else {
                // The loop only logs the isAcknowledged() state; purchase ends up as the last
                // element of the list whatever that state is, and only that one is examined below.
                for (Purchase currentPurchase : purchases) {
                    purchase = currentPurchase;
                    PnLog.debug("PnSDK BillingManager","onPurchasesUpdated()>> purchase.toString(): "+currentPurchase.toString());
                    if (!purchase.isAcknowledged()) {
                        PnLog.debug("PnSDK BillingManager", "purchase not acknowledge: "+purchase.getSkus().toString());
                        continue;
                    } else {
                        PnLog.debug("PnSDK BillingManager", "purchase has acknowledge.");
                    }
                }
            }

            if (purchase != null) {
                PnLog.debug("PnSDK BillingManager","onPurchasesUpdated()>> " +"有效负载："+purchase.getDeveloperPayload()+
                        "  购买的商品信息："+purchase.toString());
                // Only states 1 and 2 and 0 are logged; state 1 alone is delivered through
                // handlePurchase, and any other value falls through with no callback.
                int purchaseState = purchase.getPurchaseState();
                PnLog.debug("PnSDK BillingManager","purchaseState: "+ purchaseState);

                if (purchaseState == Purchase.PurchaseState.PENDING) {
                    PnLog.info("PnSDK BillingManager", "onPurchasesUpdated()>> " +"待处理的购买（应用外）");
                }
                if (purchaseState == Purchase.PurchaseState.PURCHASED) {

                    PnLog.info("PnSDK BillingManager","onPurchasesUpdated()>> " +"已经完成Google Play购买");
                    PnLog.debug("PnSDK BillingManager","onPurchasesUpdated()>> " +"handlePurchase start");
                    // 发货
                    handlePurchase(purchase);
                    PnLog.debug("PnSDK BillingManager","onPurchasesUpdated()>> " +"handlePurchase end");
                }
                if (purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                    PnLog.info("PnSDK BillingManager","onPurchasesUpdated()>> " + "未指明状态");
                }
            } else {
                PnLog.debug("PnSDK BillingManager","onPurchasesUpdated()>> " +"purchase is null！");
            }

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Each branch here passes the library's own code for its case: USER_CANCELED is 1,
            // SERVICE_DISCONNECTED -1, DEVELOPER_ERROR 5, ERROR 6 and SERVICE_TIMEOUT -3. The
            // final else forwards any other code unchanged, so onResponseCode always receives the
            // raw response code.
            PnLog.error("PnSDK BillingManager", "onPurchasesUpdated()>> "+ "user cancelled the purchase flow , skipping");
            invokeCancel(1);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
            PnLog.error("PnSDK BillingManager","打开购买页面时发生异常，检查账号配置。也有可能绑定Google服务失败,billingclient没准备好,重启游戏");
            // The hint is sent before invokeCancel and only while isPurchasing is true; the
            // listener is told in every case.
            showFail("05");
            invokeCancel(-1);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ERROR) {

            PnLog.error("PnSDK BillingManager", "onPurchasesUpdated()>> " +
                    "resultCode: ERROR ");
            showRetryFail("13");
            invokeCancel(6);


        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
            PnLog.debug("PnSDK BillingManager", "onPurchasesUpdated()>> " +
                    "resultCode: DEVELOPER_ERROR , 传入的SkuDetail is nll. ");
            showRetryFail("06");
            invokeCancel(5);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_TIMEOUT) {

            PnLog.debug("PnSDK BillingManager", "onPurchasesUpdated()>> " +
                    "resultCode: SERVICE_TIMEOUT , 请求超时。 ");
            showRetryFail("07");
            invokeCancel(-3);

        } else {
            PnLog.debug("PnSDK BillingManager",
                    "onPurchasesUpdated()>>  get unknow resultCode: " + billingResult.getResponseCode());

            // Codes with no branch of their own, such as BILLING_UNAVAILABLE (3), get the plain
            // failure hint and are forwarded as is.
            showFail("15");
            invokeCancel(billingResult.getResponseCode());
        }

        // For any nonzero code the list is scanned. The first non-null purchase whose SKUs lack
        // the test SKU only adds a failure log and returns early, after the listener has already
        // been called above, so this block changes logging alone.
        if (billingResult.getResponseCode() != 0) {
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    if (purchase != null) {
                        if (!purchase.getSkus().contains("android.test.purchased")) {
                            PnLog.debug("PnSDK BillingManager", "onPurchasesUpdated()>> " +
                                    "失败：error02:" + billingResult.getDebugMessage() + "---" + billingResult.getResponseCode());
                            return;
                        }
                    }
                }
            }
        }
        PnLog.debug("PnSDK BillingManager", "onPurchasesUpdated()>> " +
                "--end--");

    }

    /**
     * isPurchasing is set before the null check. A null skuDetails therefore returns with the flag
     * left true, with no launch and no listener call, and error hints from later requests are
     * still sent to the JavaScript side.
     */
    public void initiatePurchaseFlow(final SkuDetails skuDetails) {
        PnLog.verbose("PnSDK BillingManager", "**** initiatePurchaseFlow() ****  开始执行购买流");
        isPurchasing = true;

        if (skuDetails == null) {
            PnLog.debug("PnSDK BillingManager","initiatePurchaseFlow()>> skuDetails is null , return!");
            return;
        }

        PnLog.debug("PnSDK BillingManager","initiatePurchaseFlow()>> skuDetails.toString:" + skuDetails.toString());

        // The launch is wrapped so executeServiceRequest can defer it until a connection is made;
        // it may run right away or inside the setup callback.
        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                // A missing sign-in is only logged; the flow is launched anyway.
                if (!PnSdkApi.isSigned()) {
                    PnLog.error("PnSDK BillingManager","initiatePurchaseFlow()>> uid 是0！用户没登录！不应该看到此日志！");
                }

                PnLog.info("PnSDK BillingManager","initiatePurchaseFlow()>> 执行购买弹框 start");
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();

                // The BillingResult returned by launchBillingFlow is not read here, so the outcome
                // of the purchase is handled only in onPurchasesUpdated.
                billingClient.launchBillingFlow(activity, flowParams);
                // onDisconnected (flow launched) fires right after the launch call, not after the user
                // finishes; the result arrives later through onPurchasesUpdated(BillingResult, List).
                if (listener != null) {
                    listener.onDisconnected();
                }
                PnLog.info("PnSDK BillingManager","initiatePurchaseFlow(object , string)>> end");
            }
        };

        // If the client is not ready the launch waits for setup. A failed setup drops it and
        // reports the code through invokeCancel, except for SERVICE_DISCONNECTED, which is
        // reported only as a hint.
        executeServiceRequest(purchaseFlowRequest);
    }

    /**
     * The client is released and nulled only when isReady() is true. After that, methods that call
     * billingClient without a null check would throw, so a new BillingManager is needed.
     */
    public void destroy() {
        PnLog.verbose("PnSDK BillingManager",
                "*** destroy() *** >> BillingManager destroy. 销毁购买功能");
        if (billingClient != null&&billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * Sets the flag directly. Setting it true lifts a timeout block before the next product query;
     * setting it false makes that query answer -3 when a listener exists.
     */
    public void setBillingAvailable(boolean billingAvailable) {
        this.billingAvailable = billingAvailable;
    }

    /**
     * Looks up details for one product type and hands the library's result to callback unchanged,
     * whatever its code. When billingAvailable is false and a listener exists, it instead reports
     * -3 through onResponseCode, never calls callback, and re-arms the flag. With no listener the
     * block is skipped, the query proceeds and the flag stays false.
     */
    public void queryProductDetailsAsync(final String productType,final List<String> productIds,final SkuDetailsResponseListener callback){
        PnLog.verbose("PnSDK BillingManager","*** queryProductDetailsAsync() *** 查询productDetail");
        PnLog.debug("PnSDK BillingManager","isBillingVailable: "+billingAvailable);
        if (!billingAvailable){
           PnLog.debug("PnSDK BillingManager","当前超时，状态不可用");
            if (listener != null) {
                PnLog.debug("PnSDK BillingManager","当前超时，状态不可用，返回-3");
                listener.onResponseCode(-3);
                billingAvailable =true;
                return;
            }
        }
        Runnable queryProductDetailsAsyncRequest = new Runnable() {
            @Override
            public void run() {
                PnLog.debug("PnSDK BillingManager","使用新版billing(4.0.0)查询方式");
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setType(productType);
                params.setSkusList(productIds);
                billingClient.querySkuDetailsAsync(params.build(),new SkuDetailsResponseListener(){
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> productDetailsList) {
                        PnLog.debug("PnSDK BillingManager","queryProductDetailsAsync()>> 查询productDetail结束"+billingResult.getResponseCode()+"  "+billingResult.getDebugMessage());
                        // callback must be non-null, as it is called without a check, and it also
                        // receives failed results with their code and debug message.
                        callback.onSkuDetailsResponse(billingResult,productDetailsList);
                    }
                });
            }
        };

        executeServiceRequest(queryProductDetailsAsyncRequest);
    }

    /**
     * Queries subscription details and reduces the outcome to a list or null. callback gets
     * skuDetailsList on OK, and null on any other code or when billingClient is null inside the
     * runnable. If setup fails the runnable never runs, so callback is not called at all and only
     * the listener hears the code.
     */
    public void querySubscriptions(final List<String> productIdList, final PurchasesUpdatedListener callback) {
        Runnable checkForSubsRequest = new Runnable() {
            @Override
            public void run() {
                if (billingClient == null) {
                    showFail("11");
                    PnLog.debug("PnSDK BillingManager", "queryWithProducts(): billingClient was null "
                            + " -quitting ! showFail(11) ");
                    callback.onPurchasesUpdated(null); // Signifying that the query failed
                    return;
                }

                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(productIdList).setType(BillingClient.SkuType.SUBS);

                billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        int responseCode = billingResult.getResponseCode();

                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            callback.onPurchasesUpdated(skuDetailsList);
                        } else {
                            PnLog.error("PnSDK BillingManager", "queryWithProducts failed!");
                            // Signifying that the query failed
                            callback.onPurchasesUpdated(null);
                        }
                    }
                });
            }
        };
        executeServiceRequest(checkForSubsRequest);
    }


    /**
     * Looks up the IDs as in-app products, then always looks up the same IDs as subscriptions, and
     * merges both into one callback. Example: in-app OK [A] with subscriptions [S] gives [A, S];
     * in-app failing with subscriptions [S] gives [S]; in-app OK [A] with a failed subscription
     * query gives [A].
     */
    private void queryInAppProducts(final List<String> productIdList, final PurchasesUpdatedListener callback) {
        Runnable checkForInAppRequest = new Runnable() {
            @Override
            public void run() {
                if (billingClient == null) {
                    showFail("11");
                    PnLog.debug("PnSDK BillingManager", "queryWithProducts(): billingClient was null "
                            + " -quitting ! showFail(11) ");
                    callback.onPurchasesUpdated(null); // Signifying that the query failed
                    return;
                }

                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(productIdList).setType(BillingClient.SkuType.INAPP);

                billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        int responseCode = billingResult.getResponseCode();

                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            PnLog.debug("PnSDK BillingManager", "查询消费项结束，开始查询订阅项");
                            // The subscription query starts only inside the in-app answer, so the
                            // two run one after the other and callback fires once per call.
                            querySubscriptions(productIdList, new PurchasesUpdatedListener() {
                                @Override
                                public void onPurchasesUpdated(List<SkuDetails> subscriptionList) {
                                    if (subscriptionList != null) {
                                        PnLog.debug("PnSDK BillingManager", "订阅项不为null");
                                        // A null in-app list cannot be extended, so the
                                        // subscription list is returned on its own.
                                        if (skuDetailsList == null) {
                                            PnLog.debug("PnSDK BillingManager", "消费项列表为null ， 返回订阅项列表");
                                            callback.onPurchasesUpdated(subscriptionList);
                                            return;
                                        }
                                        PnLog.debug("PnSDK BillingManager", "消费项列表增加订阅项列表");
                                        // addAll writes into the list object the library returned,
                                        // so callback receives that same list extended with the
                                        // subscriptions.
                                        skuDetailsList.addAll(subscriptionList);
                                    }
                                    PnLog.debug("PnSDK BillingManager", "返回消费项列表&订阅项列表");
                                    callback.onPurchasesUpdated(skuDetailsList);
                                }
                            });
                        } else {
                            PnLog.error("PnSDK BillingManager", "查询消费项失败，开始查询订阅项");

                            // After an in-app failure a non-null subscription list wins. If the
                            // subscription query also fails, callback gets skuDetailsList from the
                            // failed in-app query as it is.
                            querySubscriptions(productIdList, new PurchasesUpdatedListener() {
                                @Override
                                public void onPurchasesUpdated(List<SkuDetails> subscriptionList) {
                                    if (subscriptionList != null) {
                                        PnLog.error("PnSDK BillingManager","订阅项不为null ， 返回订阅项列表");
                                        callback.onPurchasesUpdated(subscriptionList);
                                    } else {
                                        callback.onPurchasesUpdated(skuDetailsList);
                                    }
                                }
                            });

                        }
                    }
                });

            }
        };

        executeServiceRequest(checkForInAppRequest);
    }

    /**
     * Entry point for product lookup: the same ID list is queried as in-app products and then as
     * subscriptions, and callback gets one combined answer. A null list is skipped only for
     * logging and is passed on unchanged.
     */
    public void queryProducts(final List<String> productIdList, final PurchasesUpdatedListener callback) {
        if (productIdList != null) {
            PnLog.debug("PnSDK BillingManager", "productIdList:"+productIdList.toString());
        }
        PnLog.debug("PnSDK BillingManager", "使用billing(4.0.0)查询方式");
        queryInAppProducts(productIdList, callback);
    }

    /**
     * Called once acknowledgePurchase gets any response. The response code is only logged, so this
     * callback does not tell success from failure.
     */
    public interface AcknowledgeListener {

        void onAcknowledged();
    }

    /**
     * Consumes a purchase by its token through executeServiceRequest, so it first connects if
     * needed. The outcome goes to listener.onProductError with the token and the response code.
     * That call happens on success too, with code 0, so receivers must check the code.
     */
    public void consumeAsync(final String purchaseToken,final String info,String oldSubscribeId,String newSubscribeId) {
        PnLog.verbose("PnSDK BillingManager","*** consumeAsync() *** 执行消费");
        PnLog.debug("PnSDK BillingManager", "执行消费 purchaseToken: "+ purchaseToken);
        PnLog.debug("PnSDK BillingManager", "执行消费 transactionid: "+ info);
        final ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {

                PnLog.verbose("PnSDK BillingManager","consumeAsync()>> onConsumeResponse");
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    PnLog.debug("PnSDK BillingManager","consumeAsync()>> onConsumeResponse完成消费");
                } else {
                    PnLog.debug("PnSDK BillingManager","consumeAsync()>> onConsumeResponse消费失败");
                }
                if (listener != null) {
                    listener.onProductError(purchaseToken,billingResult.getResponseCode());
                }
            }
        };

        final Runnable consumeRequest = new Runnable() {
            @Override
            public void run() {

                ConsumeParams.Builder consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchaseToken);
                PnLog.debug("PnSDK BillingManager", "执行消费 没有负载");
                billingClient.consumeAsync(consumeParams.build(), consumeListener);
            }
        };
        PnLog.info("PnSDK BillingManager", "consumeAsync()>> 执行消费：BillingClient.consumeAsync");
        executeServiceRequest(consumeRequest);
    }

    /**
     * Unlike the other requests, this one does not go through executeServiceRequest, so it
     * assumes the client is already connected and not null.
     */
    public void acknowledgePurchase(final String purchaseToken, final AcknowledgeListener listener) {
        PnLog.verbose("PnSDK BillingManager", "**--acknowledgePurchase()--**");
        AcknowledgePurchaseParams acknowledgeParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        // The listener parameter shadows the field, so the manager's BillingListener is not told
        // about acknowledgements. onAcknowledged runs whatever the response code, and a null
        // listener argument would fail inside this callback.
        billingClient.acknowledgePurchase(acknowledgeParams, new AcknowledgePurchaseResponseListener(){
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                PnLog.debug("PnSDK BillingManager","acknowledge : "+ billingResult.getResponseCode());
                listener.onAcknowledged();
            }
        });
    }

    /**
     * Sends the purchase, or null when an OK result carried none, to onPurchaseResult together
     * with the static isPurchasing flag. The flag is true after initiatePurchaseFlow and false
     * after a successful queryUnacknowledgedPurchase step, so the listener can tell a live
     * purchase from a recovered one.
     */
    private void handlePurchase(Purchase purchase) {
        PnLog.verbose("PnSDK BillingManager", "*** handlePurchase() *** 验证购买 callback");
        if (purchase !=null) {
            PnLog.debug("PnSDK BillingManager", "handlePurchase()>> purchase.getOrderId():"+ purchase.getOrderId());
        }
        PnLog.debug("PnSDK BillingManager","mIsPurchasing: " + isPurchasing);
        if (listener != null) {
            listener.onPurchaseResult(purchase, isPurchasing);
        }
    }

    /**
     * Receives the results of queryUnacknowledgedPurchase. A nonzero code is reported through
     * invokeCancel without touching the static flag. Here the parameter isPurchasing shadows that
     * flag, and only the parameter decides whether the branch below picks a hint, while showFail
     * and showRetryFail still check the static flag.
     */
    private void onQueryPurchasesFinished(BillingResult result, List<Purchase> purchases,boolean isPurchasing) {
        PnLog.verbose("PnSDK BillingManager", "*** onQueryPurchasesFinished() ***  查询购买结束");
        if (result.getResponseCode() != 0) {
            PnLog.debug("PnSDK BillingManager", "onQueryPurchasesFinished()>>  "
                    + "esult code (" + result.getResponseCode() + ") was bad -quitting");
            if (isPurchasing) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {

                    PnLog.error("PnSDK BillingManager","onQueryPurchasesFinished()>>  "
                            + "billingClient isReady == false! showFail(12)  ");
                    showRetryFail("12");
                } else if (result.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_TIMEOUT) {
                    PnLog.debug("PnSDK BillingManager","onQueryPurchasesFinished()>>  "
                            + "PurchasesResult>>  resultCode: SERVICE_TIMEOUT , 请求超时。showFail(07)");
                    showRetryFail("07");
                } else if (result.getResponseCode() == BillingClient.BillingResponseCode.ERROR){
                    PnLog.debug("PnSDK BillingManager","onQueryPurchasesFinished()>>  "
                            + "PurchasesResult>>  resultCode: INTERNAL_ERROR , Google 内部未知错误，重启游戏。showFail(13)");
                    showFail("13");
                }
                PnLog.debug("PnSDK BillingManager", "onQueryPurchasesFinished()>>  " + "result code ("
                        + result.getResponseCode() + ") was bad -quitting ! ");

            }
            invokeCancel(result.getResponseCode());
            return;
        } else {
            PnLog.debug("PnSDK BillingManager", "onQueryPurchasesFinished()>>  "
                    + "Query inventory was successful");
            // Must come before the call below, because handlePurchase reads the static flag. After
            // this, error hints stay silent until initiatePurchaseFlow sets the flag again.
            this.isPurchasing = isPurchasing;
            onPurchasesUpdated(result, purchases);
        }
    }

    /**
     * Starts one connection attempt. action runs inside the setup callback only when setup returns
     * OK, and it may be null, in which case a successful setup only logs and records the code. On
     * any other code action is dropped.
     */
    public void startServiceConnection( final Runnable action) {
        PnLog.verbose("PnSDK BillingManager", "**** startServiceConnection() **** 开始连接Google play");

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                PnLog.debug("PnSDK BillingManager", "startServiceConnection()>>  onBillingSetupFinished()>> billing 设置完毕，返回code: " + billingResult.getResponseCode());

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    PnLog.info("PnSDK BillingManager", "startServiceConnection()>>  Service connection is valid ");
                    if (action != null) {
                        PnLog.info("PnSDK BillingManager", "startServiceConnection()>>  Service connection is valid,Action.");


                        action.run();


                    }
                    // The BillingClient is ready. You can query purchases here

                } else{
                    // Gets a retry hint, then falls through to invokeCancel with code 5.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.DEVELOPER_ERROR){
                        PnLog.error("PnSDK BillingManager", "startServiceConnection()>>  Client is already in the process of connecting to billing service , 稍后再试!");
                        showRetryFail("08");
                    }else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED){
                        // The client is released here, and the return skips invokeCancel and
                        // lastResponseCode, so the listener gets no onResponseCode for this code.
                        PnLog.error("PnSDK BillingManager", "startServiceConnection()>>  Client was already closed and can't be reused. Please create another instance ,billingClent失效");
                        try {
                            // Released through destroy, which ends the connection only if
                            // isReady() is true. Any exception there is logged and turned into the
                            // plain hint.
                            destroy();
                            PnLog.error("PnSDK BillingManager", "startServiceConnection()>>  已经销毁client,重新执行购买时会重新实例client。");
                            showRetryFail("09");
                        } catch (Exception e) {
                            PnLog.error("PnSDK BillingManager", e.toString());
                            PnLog.error("PnSDK BillingManager", "startServiceConnection()>>  发生严重错误，需要重启游戏才能继续充值");
                            showFail("11");
                        }
                        return;
                    }else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_TIMEOUT){
                        PnLog.error("PnSDK BillingManager", "执行掉单查询时，发现超时不可用，检查网络..-3");
                        // billingAvailable is cleared only when retryOnTimeout is set. The next
                        // queryProductDetailsAsync then reports -3 at once instead of trying to
                        // connect again.
                        if (retryOnTimeout) {
                            PnLog.debug("PnSDK BillingManager","执行掉单查询时，发现超时不可用");
                            billingAvailable = false;
                            retryOnTimeout = false;
                        }

                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                        PnLog.error("PnSDK BillingManager", "Client UNAVAILABLE! ， 检查Google play 服务、是否设置Google账户、国家地区...");
                        // BILLING_UNAVAILABLE (3) is forwarded to the listener after this retry
                        // hint.
                        showRetryFail("03-BILLING_UNAVAILABLE");
                    }
                    // Every failed setup except SERVICE_DISCONNECTED ends here. The caller of the
                    // dropped action learns of the failure only through onResponseCode with the
                    // raw code, for example -3 for a timeout.
                    invokeCancel(billingResult.getResponseCode());
                }
                lastResponseCode = billingResult.getResponseCode();
            }
            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect only notifies the listener. There is no automatic reconnect here;
                // the next request reconnects through executeServiceRequest.
                PnLog.error("PnSDK BillingManager", "startServiceConnection()>>  onBillingServiceDisconnected()");
                if (listener != null) {
                    // Passes false to report the lost connection; nothing else is reset.
                    listener.onStateChanged(false);
                }
            }
        });
    }

    /**
     * Gate for every request except acknowledgePurchase. When the client is ready the runnable
     * runs synchronously on the calling thread. Otherwise startServiceConnection is called for
     * this runnable alone, so two requests made before setup finishes each call startConnection.
     */
    private void executeServiceRequest(Runnable runnable) {
        PnLog.verbose("PnSDK BillingManager", "*** executeServiceRequest() *** 执行任务");
        PnLog.debug("PnSDK BillingManager", "executeServiceRequest()>>  " +
                "mBillingClient.isReady(): "+ billingClient.isReady());
        if (billingClient.isReady()) {
            PnLog.debug("PnSDK BillingManager", "executeServiceRequest()>>   " +
                    "serviceConnected!");
            if (retryOnTimeout) {
                // Disarmed once a request finds the client ready, so a later setup timeout no
                // longer clears billingAvailable.
                retryOnTimeout = false;
            }
            runnable.run();
        } else {
            PnLog.debug("PnSDK BillingManager", "executeServiceRequest()>>  " +
                    "mBillingClient startConnection and execute.");
            startServiceConnection(runnable);
        }
    }

    /**
     * Hints are sent only during a purchase, so background recovery queries never surface errors
     * to the user. This is the retry variant; showFail sends the plain one.
     */
    private void showRetryFail(String msg) {
        if (isPurchasing) {
            PnLog.verbose("PnSDK BillingManager", "*** showFail() *** "+msg);
            JsToastHelper.callJsEntryWithExtra("ERROR_INFO_RETRY",msg);
        }
    }

    private void showFail(String msg) {
        if (isPurchasing) {
            PnLog.verbose("PnSDK BillingManager", "*** showFail() *** "+msg);
            JsToastHelper.callJsEntryWithExtra("ERROR_INFO",msg);
        }
    }

    /**
     * notifyPaymentResult only logs, so onResponseCode is the only effect visible to callers.
     */
    private void invokeCancel(int response) {
        PnLog.verbose("PnSDK BillingManager", "*** invokeCancle() ***");

        // The code is forwarded as is. queryUnacknowledgedPurchase also calls this with 0 when its
        // lookup succeeded, so a 0 here does not mean a cancel.
        if (listener != null) {
            listener.onResponseCode(response);
        }
        notifyPaymentResult(false, null);
    }

    private void notifyPaymentResult(boolean isPurchased, SkuDetails skuDetails) {
        PnLog.verbose("PnSDK BillingManager", "*** invoke() ***");
        if (isPurchased) {
            PnLog.debug("PnSDK BillingManager", "invoke()>>  "
                    + "onPayment start");
        } else {
            PnLog.debug("PnSDK BillingManager", "invoke()>>  "
                    + "onCancel end");
        }
    }

    /**
     * Order matters: in-app purchases are checked first, and any non-empty result is handed on
     * without checking isAcknowledged(). Subscriptions are checked only when there is none, and are
     * handed on only if at least one has isAcknowledged() false.
     */
    public void queryUnacknowledgedPurchase() {
        PnLog.verbose("PnSDK BillingManager",
                "**** queryUnacknowlegePurchase() **** 查询未确认的购买项");
        Runnable queryUnacknowledgedRequest = new Runnable() {
            @Override
            public void run() {
                // Returns without any listener call, so only the hint, sent while purchasing,
                // reflects this case.
                if (billingClient == null) {
                    showFail("11");
                    PnLog.debug("PnSDK BillingManager","queryUnacknowlegePurchase()>> billingClient was null "
                            + " -quitting ! showFail(11) ");
                    return;
                }
                PnLog.info("PnSDK BillingManager", "queryUnacknowlegePurchase()>> Querying consum & subscriptions start");

                PnLog.info("PnSDK BillingManager", "queryUnacknowlegePurchase()>> Querying consum & subscriptions start 1");
                // The in-app query runs first. Its error code is not handled on its own: any
                // non-OK result or an empty list falls through to the subscription query.
                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener(){
                    @Override
                    public void onQueryPurchasesResponse(BillingResult purchasesResult, List<Purchase> consumList) {
                        PnLog.info("PnSDK BillingManager", "queryUnacknowlegePurchase()>> Querying consum & subscriptions start 2");
                        if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK && consumList.size() > 0) {
                            PnLog.debug("PnSDK BillingManager", "queryUnacknowlegePurchase()>> 存在未确认的消费项");
                            // Passing false clears the static isPurchasing flag, so error hints
                            // stay silent and handlePurchase reports the purchase as recovered.
                            // onPurchasesUpdated examines only the last element, so with two
                            // in-app purchases the second decides what is delivered.
                            onQueryPurchasesFinished(purchasesResult, consumList, false);
                            return;
                        } else {
                            PnLog.info("PnSDK BillingManager", "queryUnacknowlegePurchase()>> Querying consum & subscriptions start 3");

                            billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener(){
                                @Override
                                public void onQueryPurchasesResponse(BillingResult purchasesResult, List<Purchase> subscriptionList) {
                                    PnLog.info("PnSDK BillingManager", "queryUnacknowlegePurchase()>> Querying consum & subscriptions start 4");
                                    if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK && subscriptionList.size() > 0) {
                                        for (Purchase purchase : subscriptionList) {
                                            // Stops at the first unacknowledged subscription but
                                            // hands on the whole list, so the last subscription in
                                            // it, acknowledged or not, is the one
                                            // onPurchasesUpdated inspects.
                                            if (!purchase.isAcknowledged()) {
                                                PnLog.debug("PnSDK BillingManager", "queryUnacknowlegePurchase()>> 存在未确认的订阅项："+ purchase.getSkus().toString());
                                                onQueryPurchasesFinished(purchasesResult, subscriptionList, false);
                                                return;
                                            }
                                        }
                                    }
                                    PnLog.info("PnSDK BillingManager", "queryUnacknowlegePurchase()>> Querying consum & subscriptions start 5");
                                    // With nothing pending, the code is passed with a null list. A
                                    // zero code reaches onPurchasesUpdated(BillingResult, List),
                                    // which calls the listener with null; a nonzero code already
                                    // cancels. invokeCancel then runs again, so the listener can
                                    // get two callbacks.
                                    onQueryPurchasesFinished(purchasesResult, null, false);
                                    PnLog.debug("PnSDK BillingManager", "queryUnacknowlegePurchase()>> 不存在未确认的购买项");
                                    // Always runs after the call above with the same code,
                                    // including 0 when both lookups succeeded with nothing
                                    // pending.
                                    invokeCancel(purchasesResult.getResponseCode());
                                }
                            });
                        }

                    }
                });
            }
        };
       executeServiceRequest(queryUnacknowledgedRequest);
    }

}
