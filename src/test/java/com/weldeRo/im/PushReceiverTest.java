/*
 * Checks that the application starts and stores a non-empty push client id in DBConfiguration.
 * Also checks that a push broadcast carrying a JSON payload comes out on the default EventBus as a
 * PushMessage. The test instance subscribes through onEvent, collects what arrives in a list, and
 * unregisters after every test.
 */
package com.weldeRo.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.igexin.sdk.PushConsts;
import com.weldeRo.application.BaseApplication;
import com.weldeRo.application.DBConfiguration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
	/**
	 * Filled only by onEvent. The payload test expects exactly one entry once the main looper has
	 * been idled.
	 */
	private final List<PushMessage> received = new ArrayList<PushMessage>();

	public void onEvent(PushMessage msg) {
		received.add(msg);
	}

	@After
	public void unregister() {
		// Runs after both tests, including the one that never registered.
		EventBus.getDefault().unregister(this);
	}

	@Test
	public void theAppStartsAndItsPushClientIdReachesTheConfiguration() {
		// Idling the main looper lets work posted during application start run before the static
		// configuration is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(BaseApplication.getInstance());
		assertNotNull(DBConfiguration.PUSH_CLIENT_ID);
		assertFalse(DBConfiguration.PUSH_CLIENT_ID.isEmpty());
	}

	@Test
	public void aPushedPayloadReachesEventBusAsAPushMessage() {
		EventBus.getDefault().register(this);
		BaseApplication app = BaseApplication.getInstance();
		// The intent is limited to the app's own package and carries the message-data command,
		// with the payload as raw bytes.
		app.sendBroadcast(new Intent(PushConsts.ACTION).setPackage(app.getPackageName())
				.putExtra(PushConsts.CMD_ACTION, PushConsts.GET_MSG_DATA)
				.putExtra(PushConsts.KEY_PAYLOAD, "{\"type\":\"1\",\"msgContent\":\"张三请求加您为好友\",\"msgId\":7}".getBytes()));
		// Delivery happens on the main looper, so it must be idled before the list is checked. The
		// JSON number 7 comes back as the int message id.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, received.size());
		assertEquals("1", received.get(0).getType());
		assertEquals("张三请求加您为好友", received.get(0).getMsgContent());
		assertEquals(7, received.get(0).getMsgId());
	}
}
