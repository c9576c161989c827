/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk, not served by any registry): only what
 * this app calls.
 */
package com.tencent.mm.sdk.modelmsg;

/**
 * Holds the request that sends a message to WeChat.
 */
public final class SendMessageToWX {
    private SendMessageToWX() {
    }

    public static class Req {
        /** To a chat. */
        public static final int WXSceneSession = 0;
        /** To the moments timeline. */
        public static final int WXSceneTimeline = 1;

        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
