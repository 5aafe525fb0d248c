package com.zallarel.yqxx.dodsdk;

import com.galrodex.dodsdk.view.activity.DodPayEntryActivity;

/**
 * 微信支付回调
 */
public class WXPayEntryActivity extends DodPayEntryActivity {
}
