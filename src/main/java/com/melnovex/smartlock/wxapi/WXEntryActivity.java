/*
 * Receives callbacks from WeChat. On creation it passes its launching intent to the shared
 * ShareUtils.sWXAPI, which calls onReq or onResp on this activity. Each of these prints the object
 * and closes the activity.
 */
package com.melnovex.smartlock.wxapi;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.melnovex.smartlock.common.utils.ShareUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler
{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ShareUtils.sWXAPI.handleIntent(getIntent(),this);
    }

    @Override
    public void onReq(final BaseReq req)
    { //微信发送请求到第三方应用时，会回调到该方法
        // The request is only printed to standard output.
        System.out.println("发起微信服务:"+req);
        finish();
    }

    @Override
    public void onResp(final BaseResp resp)
    { //第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
        System.out.println("微信服务返回:"+resp);
        // Closes after any response, as after any request, since this activity sets no layout of its own.
        finish();
    }
}
