/*
 * Plain holder for a push message's type, content and id; EventDispatcher.dispatcher asks JsonUtil
 * to build it from pushed JSON, and it exposes only getters.
 */
package com.weldeRo.im;

/*************************************************************
 详细描述：推送协议消息
 **************************************************************/
public class PushMessage {
    private String type;
    private String msgContent;
    private int msgId;

    public String getType() {
        return type;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public int getMsgId() {
        return msgId;
    }
}
