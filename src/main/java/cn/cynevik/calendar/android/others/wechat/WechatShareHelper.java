/*
 * Shares a webpage link with a title, a description and a thumbnail to WeChat, either to a chat or
 * to the timeline.
 */
package cn.cynevik.calendar.android.others.wechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.cynevik.calendar.android.util.FileUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Description: 微信分享
 */
public class WechatShareHelper {

    /**
     * 分享网页到微信
     *
     * @param context     上下文
     * @param url         网页的url
     * @param title       标题
     * @param description 标题描述
     * @param resid       图片
     * @param transaction 唯一标识
     * @param isSession   true: 会话，false: 朋友圈
     */
    public static void shareWebpage(Context context, String url, String title, String description, int resid, String transaction, boolean isSession) {
        // A new API object is created and registered on every call, using the application context;
        // the passed context is otherwise used only for its resources.
        IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        WXWebpageObject webObject = new WXWebpageObject();
        webObject.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webObject);
        msg.title = title;
        msg.description = description;
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resid);
        // The drawable resid is decoded to a bitmap and converted by FileUtils.bitmapToBytes into
        // the thumbnail bytes.
        msg.thumbData = FileUtils.bitmapToBytes(bmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = transaction;
        req.message = msg;
        // isSession true picks WXSceneSession and false picks WXSceneTimeline; transaction travels
        // with the request and is echoed in the SDK's response.
        req.scene = isSession ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }
}
