/*
 * Turns raw pushed JSON into a PushMessage and posts it on the default greenrobot EventBus, where
 * subscribers for that type receive it. EventMetaData holds an event's type, raw data string and
 * message fields, which the PushEvent classes read.
 */
package com.weldeRo.im;

import com.weldeRo.Libtoolbox.JsonUtil;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDispatcher {
    /**
     * Any failure in parsing or posting is printed and swallowed, so nothing is posted for bad
     * input and the caller never sees an error.
     */
    public void dispatcher(String jsonStr) {
        try {
            PushMessage msg = (PushMessage) JsonUtil.jsonToObject(jsonStr, PushMessage.class);
            EventBus.getDefault().post(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class EventMetaData {
        private String type;
        private String data;
        private String msgContent;
        private String msgDate;
        private int isUnRead;
        private int msgId;
        private int msgStatus;

        public String getType() {
            return type;
        }

        public String getMsgContent() {
            return msgContent;
        }

        public String getMsgDate() {
            return msgDate;
        }

        public int getMsgIsUnRead() {
            return isUnRead;
        }

        public int getMsgId() {
            return msgId;
        }

        public int getMsgStatus() {
            return msgStatus;
        }

        public void setMsgStatus(int msgStatus) {
            this.msgStatus = msgStatus;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * Parses the stored data string afresh on each call and returns a new JSONObject, or null
         * when parsing throws a JSONException; callers test for null to detect this.
         */
        public JSONObject getData() {
            JSONObject json = null;
            try {
                json = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }
}
