/*
 * Base for the typed push events in this package: it holds the EventDispatcher.EventMetaData it
 * was given and exposes its fields through delegating getters.
 */
package com.weldeRo.im;

import org.json.JSONObject;

public class PushEvent {

    protected EventDispatcher.EventMetaData metaData;

    public PushEvent(EventDispatcher.EventMetaData eventMetaData) {
        metaData = eventMetaData;
    }

    public String getEventType() {
        return metaData.getType();
    }

    /**
     * Writes the status into the shared metadata, so any other object holding that metadata sees
     * the new value.
     */
    public void setEventStatus(int status) {
        metaData.setMsgStatus(status);
    }

    /**
     * Each call parses the data string again, and it may return null.
     */
    public JSONObject getEventEntity() {
        return metaData.getData();
    }

    public String getEventDate() {
        return metaData.getMsgDate();
    }

    public String getEventContent() {
        return metaData.getMsgContent();
    }

    public int getEventStatus() {
        return metaData.getMsgStatus();
    }

    public int getMsgId() {
        return metaData.getMsgId();
    }
}
