/*
 * Robolectric test of TestActivity's life cycle. It checks that the hooks run in a fixed order at
 * creation, that the activity joins the activity stack and becomes the application's current
 * activity, that it is on the event bus only while resumed, that an exception from a subscriber
 * during postEvent shows an error dialog, and that finish removes the activity from the stack.
 */
package cn.com.talletia.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;

import cn.com.talletia.android.R;
import cn.com.talletia.android.app.activity.ActivityManager;
import cn.com.talletia.android.app.application.BaseApplication;
import cn.com.talletia.android.eventbus.ZteEventBus;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class BaseActivityTest {

	public static class ThrowingSubscriber {
		public void onEvent(String event) {
			// Throws with the event text, so postEvent always hits the event bus error path.
			throw new IllegalStateException(event);
		}
	}

	@Test
	public void startsInHookOrderStandsOnTheStackAndListensWhileResumed() {
		ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();
		TestActivity activity = controller.get();

		// This exact list pins the order in which the base activity calls its template methods
		// during creation.
		assertEquals("[requestWindowFeature, initContentView, initWindowFeature, initBase, initData,"
				+ " initActionBarCustomView, initViews, initViewEvents]", activity.hooks.toString());
		assertNotNull(activity.findViewById(R.id.test_text));
		// The activity hands out the application's Resources object itself, not a separate one.
		assertSame(activity.getResources(), BaseApplication.getInstance().getResources());
		assertTrue(ActivityManager.getActivityStack().contains(activity));
		assertSame(activity, BaseApplication.getInstance().getCurrentActivity());
		assertTrue(ZteEventBus.isRegistered(activity));

		controller.pause();
		assertFalse(ZteEventBus.isRegistered(activity));
		controller.resume();
		// Resuming again adds refreshData as the most recent hook.
		assertEquals("refreshData", activity.hooks.get(activity.hooks.size() - 1));

		ThrowingSubscriber subscriber = new ThrowingSubscriber();
		ZteEventBus.register(subscriber);
		activity.postEvent("boom");
		// The subscriber is removed right after the post, so it receives no later events.
		ZteEventBus.unregister(subscriber);
		// The error path shows the latest AlertDialog with the common client event error message.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.error_client_event_error_common_msg),
				shadowOf(dialog).getMessage().toString());

		activity.finish();
		assertFalse(ActivityManager.getActivityStack().contains(activity));
		controller.pause().stop().destroy();
	}
}
