/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk, not served by any registry): only what
 * this app calls.
 */
package com.tencent.mm.sdk.modelmsg;

/**
 * A message shared to WeChat: a web page with title, description and thumbnail.
 */
public class WXMediaMessage {
    public WXWebpageObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
