package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Stand-in for the Getui push SDK (not served by any registry). initialize() gives the device a
 * client id and hands it to the app by the broadcast its receiver listens to (see {@link PushConsts});
 * a pushed message reaches the app by the same broadcast. No connection to a push service is made.
 */
public class PushManager {
	private static PushManager instance;
	private String clientId;

	public static PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	public void initialize(Context context) {
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
		}
		send(context, new Intent(PushConsts.ACTION)
				.putExtra(PushConsts.CMD_ACTION, PushConsts.GET_CLIENTID)
				.putExtra(PushConsts.KEY_CLIENT_ID, clientId));
	}

	public void stopService(Context context) {
	}

	private void send(Context context, Intent intent) {
		context.sendBroadcast(intent.setPackage(context.getPackageName()));
	}
}
