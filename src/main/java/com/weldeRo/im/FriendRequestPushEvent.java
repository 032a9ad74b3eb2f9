/*
 * Wraps an event's metadata and, at construction, reads the requesting user's id from the "userId"
 * field of its JSON data.
 */
package com.weldeRo.im;

import org.json.JSONException;

public class FriendRequestPushEvent extends PushEvent {

    private int requestUserId;

    public final static String KEY_USERID = "userId";

    public FriendRequestPushEvent(EventDispatcher.EventMetaData eventMetaData) {
        super(eventMetaData);
        //获取请求的用户id
        try {
            // When the data is absent or the key is missing, requestUserId stays 0.
            if (eventMetaData.getData() != null) {
                requestUserId = eventMetaData.getData().getInt(KEY_USERID);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getRequestUserId() {
        return requestUserId;
    }
}
