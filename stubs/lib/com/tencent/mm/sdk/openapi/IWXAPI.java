/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk, not served by any registry): only what
 * this app calls.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * The app's channel to WeChat.
 */
public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(SendMessageToWX.Req req);
}
