// Stand-in for the WeChat open SDK (the WeChat app is not rebuilt here): an image file to share.
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imagePath;
}
