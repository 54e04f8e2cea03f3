// Stand-in for the WeChat open SDK (the WeChat app is not rebuilt here): sendReq hands an image
// share on as an ACTION_SEND intent (image/png, the file as EXTRA_STREAM, "scene" and
// "transaction" as extras) started on the given context.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;

import java.io.File;

public final class WXAPIFactory {
    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof SendMessageToWX.Req)) {
                    return false;
                }
                SendMessageToWX.Req sendReq = (SendMessageToWX.Req) req;
                if (sendReq.message == null || !(sendReq.message.mediaObject instanceof WXImageObject)) {
                    return false;
                }
                String path = ((WXImageObject) sendReq.message.mediaObject).imagePath;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/png");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                intent.putExtra("scene", sendReq.scene);
                intent.putExtra("transaction", sendReq.transaction);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }
        };
    }
}
