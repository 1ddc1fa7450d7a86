/*
 * Wraps PnSdk calls for the game: SDK start, sign-in, sign-out, role-based screens, purchases and
 * a store price query. init stores the activity in the shared singleton and must be called first,
 * because every other method casts instance.context to Activity. Price results are packed into one
 * string and sent to the game's JavaScript side.
 */
package com.altalix.legend.dojo;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.SkuDetails;
import com.altalix.legend.GameApplication;
import com.altalix.legend.log.DebugLog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pn.sdk.PnSdk;
import com.pn.sdk.billing.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PnSdkHelper {
    private static String TAG = "PnSDKActivity";
    public static PnSdkHelper instance = new PnSdkHelper();
    public Context context;

    public void init(Context context) {
        instance.context = context;
        //初始化SDK
        PnSdk.startWithAppID((Activity) context, "YOUR_APP_ID", "YOUR_APP_KEY", "com_altalix_legend", "tw");
    }

    public void login() {
        DebugLog.log(TAG, "DOJO登录");
        PnSdk.signIn((Activity) instance.context);
    }

    public void logout() {
        DebugLog.log(TAG, "DOJO退出登录");
        PnSdk.signOut((Activity) instance.context);
        // Signing in again right after signing out means the player is asked to log in again at
        // once.
        PnSdk.signIn((Activity) instance.context);
    }

    /**
     * data is a JSON object string from the game. Each missing field falls back to a default:
     * roleid 0, rolelevel 1 and empty strings. action picks the screen: 1 is the user center, 2 is
     * the review, 3 is a purchase, and any other value does nothing.
     */
    public void handleAction(String data, int action) {
        JsonObject jsData = new Gson().fromJson(data, JsonObject.class);
        int roleid = 0;
        if (jsData.has("roleid")) {
            roleid = jsData.get("roleid").getAsInt();
        }
        int rolelevel = 1;
        if (jsData.has("rolelevel")) {
            rolelevel = jsData.get("rolelevel").getAsInt();
        }
        String serverId = "";
        if (jsData.has("serverId")) {
            serverId = jsData.get("serverId").getAsString();
        }
        String rolename = "";
        if (jsData.has("rolename")) {
            rolename = jsData.get("rolename").getAsString();
        }
        String version = "";
        if (jsData.has("version")) {
            version = jsData.get("version").getAsString();
        }
        // Role id and level go to PnSdk in this map under the keys roleid and level.
        Map zoneMap = new HashMap();

        zoneMap.put("roleid", roleid);
        zoneMap.put("level", rolelevel);

        switch (action) {
            case 1:
                //用户中心
                DebugLog.log(TAG, "打开用户中心");
                PnSdk.userCenter((Activity) instance.context, serverId, rolename, version, zoneMap);
                break;
            case 2:
                //评论界面
                DebugLog.log(TAG, "打开评论");
                PnSdk.appReview((Activity) instance.context, serverId, rolename, version, zoneMap);
                break;
            case 3:
                //玩家充值
                DebugLog.log(TAG, "玩家充值");
                String productId = "";
                if (jsData.has("productId")) {
                    productId = jsData.get("productId").getAsString();
                }
                // The whole raw JSON string is passed along with the purchase, next to the server
                // id; an absent productId goes through as an empty string.
                PnSdk.payWithProductID((Activity) instance.context, productId, serverId, data, zoneMap);
                break;
            default:
                break;
        }
    }

    /**
     * Queries store details for a fixed list of product ids and reports the ones found to the game
     * in one message with key 5004.
     */
    public void queryProducts() {
        DebugLog.log(TAG, "开始请求商店");

        List<String> products = new ArrayList<String>();
        products.add("com.altalix.legend.130");
        products.add("com.altalix.legend.650");
        products.add("com.altalix.legend.1320");
        products.add("com.altalix.legend.1970");
        products.add("com.altalix.legend.3310");
        products.add("com.altalix.legend.6650");
        products.add("com.altalix.legend.11980");
        products.add("com.altalix.legend.01");
        products.add("com.altalix.legend.02");
        products.add("com.altalix.legend.03");
        products.add("com.altalix.legend.04");
        products.add("com.altalix.legend.11");
        products.add("com.altalix.legend.12");
        products.add("com.altalix.legend.13");
        products.add("com.altalix.legend.14");
        products.add("com.altalix.legend.15");
        products.add("com.altalix.legend.16");
        products.add("com.altalix.legend.17");
        products.add("com.altalix.legend.18");
        products.add("com.altalix.legend.19");
        products.add("com.altalix.legend.20");
        products.add("com.altalix.legend.21");
        products.add("com.altalix.legend.31");
        products.add("com.altalix.legend.41");
        products.add("com.altalix.legend.42");
        products.add("com.altalix.legend.51");
        products.add("com.altalix.legend.52");
        products.add("com.altalix.legend.53");
        products.add("com.altalix.legend.61");
        products.add("com.altalix.legend.62");
        products.add("com.altalix.legend.63");
        products.add("com.altalix.legend.64");
        products.add("com.altalix.legend.65");
        products.add("com.altalix.legend.71");
        products.add("com.altalix.legend.72");
        products.add("com.altalix.legend.73");
        products.add("com.altalix.legend.74");

        PnSdk.queryWithProducts((Activity) instance.context, products,
                new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(List<SkuDetails> mlist) {
                        if (mlist == null) {
                            return;
                        }
                        String productPrices = "";
                        for (SkuDetails product : mlist) {
                            String productId = product.getSku();//商品原始ID
                            String productPrice = PnSdk.formatPrice(product);//商品格式化后的价格
                            // Each product adds its id, an underscore, its formatted price and a
                            // slash, so products A and B give A_priceA/B_priceB/ with a trailing
                            // slash.
                            productPrices = productPrices + productId + "_" + productPrice + "/";
                        }
                        // An empty result list leaves the string empty, so nothing is sent, the
                        // same as with a null list.
                        if (!productPrices.isEmpty()) {
                            JsonObject json = new JsonObject();
                            json.addProperty("key", 5004);
                            json.addProperty("value", productPrices);
                            GameApplication.getInstance().onSendJavaScript(json.toString());
                            DebugLog.log(TAG, "请求商店返回 " + productPrices);
                        }
                    }
                });

    }

}
