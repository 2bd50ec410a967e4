/*
 * Sends register, unregister and post through the process-wide default EventBus, so every caller
 * shares one set of subscribers.
 */
package cn.com.talletia.android.eventbus;

import de.greenrobot.event.EventBus;

/**
 * The SDK's event bus: the default greenrobot EventBus, whose subscribers declare
 * {@code public void onEvent(Object)}.
 */
public class ZteEventBus {

	public static void register(Object subscriber) {
		EventBus.getDefault().register(subscriber);
	}

	public static void unregister(Object subscriber) {
		EventBus.getDefault().unregister(subscriber);
	}

	public static boolean isRegistered(Object subscriber) {
		return EventBus.getDefault().isRegistered(subscriber);
	}

	/**
	 * Reaches only the subscribers that are registered at the moment of posting.
	 */
	public static void postEvent(Object event) {
		EventBus.getDefault().post(event);
	}
}
