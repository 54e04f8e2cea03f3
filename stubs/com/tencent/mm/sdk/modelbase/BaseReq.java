// Stand-in for the WeChat open SDK (the WeChat app is not rebuilt here): a request to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
