package com.altalix.legend.wxapi;

import com.pn.sdk.wechat.WechatHelper;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

/**
 * WeChat answers a payment by starting this Activity (it must sit at <manifest package>.wxapi);
 * the PayResp goes to WechatHelper.payCallback, true only when WeChat reports the payment done.
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof PayResp && WechatHelper.payCallback != null) {
            WechatHelper.payCallback.onResult(resp.errCode == BaseResp.ErrCode.ERR_OK);
        }
        finish();
    }
}
