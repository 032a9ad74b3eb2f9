package com.weldeRo.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.PushConsts;
import com.weldeRo.application.DBConfiguration;

/**
 * Receives what the push SDK hands the app: the client id goes to DBConfiguration, each message's
 * payload to the EventDispatcher.
 */
public class PushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		switch (intent.getIntExtra(PushConsts.CMD_ACTION, 0)) {
			case PushConsts.GET_CLIENTID:
				DBConfiguration.setClientId(intent.getStringExtra(PushConsts.KEY_CLIENT_ID));
				break;
			case PushConsts.GET_MSG_DATA:
				byte[] payload = intent.getByteArrayExtra(PushConsts.KEY_PAYLOAD);
				if (payload != null) {
					new EventDispatcher().dispatcher(new String(payload));
				}
				break;
		}
	}
}
