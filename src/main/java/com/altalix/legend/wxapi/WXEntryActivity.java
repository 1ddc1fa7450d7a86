package com.altalix.legend.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pn.sdk.util.ConfigUtil;
import com.pn.sdk.wechat.WechatHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat answers a sign-in request by starting this Activity (it must sit at <manifest package>.wxapi);
 * the SendAuth.Resp goes to WechatHelper.loginCallback, with the auth code as the openId.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API is made again on every create, with the app id read from the SDK's config under
        // wx_appid.
        api = WXAPIFactory.createWXAPI(this, ConfigUtil.getConfig("wx_appid"), false);
        // An intent that is not WeChat's answer is dropped.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // WeChat may answer into this Activity while it still runs; the new intent replaces the
        // old one and is handled the same way.
        super.onNewIntent(intent);
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not served; the Activity only closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Any other answer, or a sign-in with no callback set, only closes the Activity.
        if (resp instanceof SendAuth.Resp && WechatHelper.loginCallback != null) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                WechatHelper.loginCallback.onResult(true, ((SendAuth.Resp) resp).code, "", "");
            } else {
                // The failure message carries WeChat's error code for the caller to show or log.
                WechatHelper.loginCallback.onResult(false, "", "", "wechat errCode: " + resp.errCode);
            }
        }
        finish();
    }
}
