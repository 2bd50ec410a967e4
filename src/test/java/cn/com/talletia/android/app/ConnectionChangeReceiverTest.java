/*
 * Checks that sending the receiver's check action as a broadcast reaches event bus subscribers as
 * exactly one connection change event. A Subscriber is registered, the broadcast goes out from the
 * test application, and the main looper is drained before the subscriber is unregistered and its
 * events are counted.
 */
package cn.com.talletia.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.os.Looper;

import cn.com.talletia.android.app.common.event.ConnectionChangeEvent;
import cn.com.talletia.android.app.common.receiver.ConnectionChangeReceiver;
import cn.com.talletia.android.eventbus.ZteEventBus;

@RunWith(RobolectricTestRunner.class)
public class ConnectionChangeReceiverTest {

	/**
	 * Keeps every event the bus hands to onEvent, in order, so the test can count them and inspect
	 * the first.
	 */
	public static class Subscriber {
		final List<ConnectionChangeEvent> events = new ArrayList<ConnectionChangeEvent>();

		public void onEvent(ConnectionChangeEvent event) {
			events.add(event);
		}
	}

	@Test
	public void aBroadcastBecomesOneConnectionChangeEvent() {
		Subscriber subscriber = new Subscriber();
		ZteEventBus.register(subscriber);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectionChangeReceiver.ACTION_CHECK));
		// Robolectric queues broadcast delivery on the main looper, so without idling it the
		// receiver would not have run and the list would still be empty.
		shadowOf(Looper.getMainLooper()).idle();
		ZteEventBus.unregister(subscriber);

		assertEquals(1, subscriber.events.size());
		assertTrue(subscriber.events.get(0).isNetworkAvailable());
	}
}
