/*
 * Static helpers that hand text to other apps. shareToWechat sends the text as a WeChat message to
 * a chat session through one shared IWXAPI, created on first use. shareToMessage opens an SMS
 * composer prefilled with the number and text.
 */
package com.melnovex.smartlock.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Desc:  分享类
 */

public class ShareUtils
{
    public static IWXAPI sWXAPI;

    //禁掉默认构造函数
    private ShareUtils(){};

    /**
     * 分享到微信
     * @param context 上下文
     */
    public static void shareToWechat(Context context,String content)
    {
        // The API object is created and registered only on the first call, using that call's
        // context, and is reused afterwards.
        if(sWXAPI == null)
        {
            sWXAPI = WXAPIFactory.createWXAPI(context,"YOUR_WECHAT_APP_ID",true);
            sWXAPI.registerApp("YOUR_WECHAT_APP_ID");
        }

        WXTextObject wxTextObject = new WXTextObject();
        wxTextObject.text = content;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = wxTextObject;
        msg.description = content;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = Long.toString(System.currentTimeMillis());
        req.message = msg;
        // WXSceneSession targets a chat conversation rather than the timeline or favorites.
        req.scene  = SendMessageToWX.Req.WXSceneSession;

        sWXAPI.sendReq(req);
    }

    /**
     * 分享到短信
     *
     * @param context 上下文
     */
    public static void shareToMessage(Context context,String telnum,String content)
    {
        // 需要发送短信的手机号码
        Uri uri = Uri.parse("smsto:" + telnum);

        // ACTION_SENDTO with an smsto: URI addresses a messaging app to telnum, and the text
        // travels in the sms_body extra.
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        // 短信内容
        intent.putExtra("sms_body", content);
        context.startActivity(intent);
    }
}
