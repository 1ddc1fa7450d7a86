package com.altalix.legend.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pn.sdk.util.ConfigUtil;
import com.pn.sdk.wechat.WechatHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat answers a payment by starting this Activity (it must sit at <manifest package>.wxapi);
 * the PayResp goes to WechatHelper.payCallback, true only when WeChat reports the payment done.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, ConfigUtil.getConfig("wx_appid"), false);
        // An intent that is not WeChat's answer is dropped.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof PayResp && WechatHelper.payCallback != null) {
            WechatHelper.payCallback.onResult(resp.errCode == BaseResp.ErrCode.ERR_OK);
        }
        finish();
    }
}
