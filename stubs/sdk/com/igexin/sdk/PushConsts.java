package com.igexin.sdk;

/**
 * Stand-in for the Getui push SDK (not served by any registry): the broadcast that the SDK sends to
 * the app's receiver, and the keys of its extras.
 */
public class PushConsts {
	/** Broadcast action, sent to the app's own package. */
	public static final String ACTION = "com.igexin.sdk.action.PUSH";
	/** Extra: what the broadcast carries, {@link #GET_CLIENTID} or {@link #GET_MSG_DATA}. */
	public static final String CMD_ACTION = "action";
	public static final int GET_MSG_DATA = 10001;
	public static final int GET_CLIENTID = 10002;
	/** Extras of the two kinds: the client id (String) and a message's payload (byte[]). */
	public static final String KEY_CLIENT_ID = "clientid";
	public static final String KEY_PAYLOAD = "payload";
}
