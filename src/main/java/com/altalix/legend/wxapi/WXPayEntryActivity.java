package com.altalix.legend.wxapi;

/**
 * WeChat answers a payment by starting this Activity (it must sit at <manifest package>.wxapi);
 * like WXEntryActivity for an answer that is not a sign-in, it only finishes.
 */
public class WXPayEntryActivity extends WXEntryActivity {
}
