/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk, not served by any registry): only what
 * this app calls.
 */
package com.tencent.mm.sdk.modelmsg;

/**
 * The web page a {@link WXMediaMessage} carries.
 */
public class WXWebpageObject {
    public String webpageUrl;
}
