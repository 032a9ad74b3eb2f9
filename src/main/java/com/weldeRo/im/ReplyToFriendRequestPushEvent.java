/*
 * Wraps an event's metadata and reads, from its JSON data, the asked user's id as a string and the
 * isAgree result.
 */
package com.weldeRo.im;

import org.json.JSONException;

public class ReplyToFriendRequestPushEvent extends PushEvent {

    private final static String ASKEDUSERID_KEY = "userId";
    private final static String RESULT_KEY = "isAgree";

    /**
     * Values to compare getIsAgree against: 0 for refuse and 1 for agree.
     */
    public static int T_REFUSE = 0;
    public static int T_AGREE = 1;

    private String askedUserId;
    private int isAgree;

    public ReplyToFriendRequestPushEvent(EventDispatcher.EventMetaData eventMetaData) {
        super(eventMetaData);

        if (eventMetaData.getData() == null) {
            return;
        }
        try {
            askedUserId = eventMetaData.getData().getString(ASKEDUSERID_KEY);
            // A missing "isAgree" key leaves the value at 0, which equals T_REFUSE, so an
            // incomplete reply reads as a refusal.
            isAgree = eventMetaData.getData().getInt(RESULT_KEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public String getAskedUserId() {
        return askedUserId;
    }

    public int getIsAgree() {
        return isAgree;
    }

}
