/*
 * Robolectric tests of TestActivity's helpers for fragments, dialog fragments, the action bar list
 * count, the online model flag, activity starts and mock fragments. Each test builds a fresh
 * resumed activity and calls idle() after fragment transactions and dialog shows, because these
 * only take effect when main looper tasks run. The nested classes record what the base classes
 * call on them, such as view setup and back key presses. Tests end by driving the activity to
 * destroy, and the second test checks the event bus after that.
 */
package cn.com.talletia.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.talletia.android.R;
import cn.com.talletia.android.app.application.BaseApplication;
import cn.com.talletia.android.app.fragment.BaseDialogFragment;
import cn.com.talletia.android.app.fragment.BaseFragment;
import cn.com.talletia.android.app.fragment.BaseMockFragment;
import cn.com.talletia.android.common.util.SharedPreferencesUtil;
import cn.com.talletia.android.eventbus.ZteEventBus;
import cn.com.talletia.android.resource.inflater.BaseLayoutInflater;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class BaseActivityHelpersTest {

	public static class TestFragment extends BaseFragment {
		boolean viewsInitialized;

		@Override
		protected View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.test_content_area1, container, false);
		}

		@Override
		protected void initViews() {
			// Setting this flag lets the test see that the base fragment called initViews.
			viewsInitialized = true;
		}
	}

	public static class TestDialog extends BaseDialogFragment {
		int backEvents;

		@Override
		protected View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return new FrameLayout(getActivity());
		}

		@Override
		protected boolean onSysBackEvent() {
			// Counts back presses and returns false; the test then expects the dialog to still be
			// showing.
			backEvents++;
			return false;
		}
	}

	public static class TestMockFragment extends BaseMockFragment {
		public TestMockFragment(Context context) {
			super(context);
		}

		@Override
		protected View onCreateView(BaseLayoutInflater inflater) {
			// A mock fragment builds its view from the context alone, with no container passed in.
			return new TextView(context);
		}
	}

	private ActivityController<TestActivity> controller;
	private TestActivity activity;

	@Before
	public void startActivity() {
		// setup() runs create, start and resume, so each test begins with a resumed activity.
		controller = Robolectric.buildActivity(TestActivity.class).setup();
		activity = controller.get();
	}

	private static void idle() {
		// Runs tasks queued on the main looper so that pending fragment transactions finish before
		// the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void fragmentsDialogsTitleCountModelAndTransitions() {
		TestFragment fragment = new TestFragment();
		activity.replaceFragment(R.id.test_container, fragment);
		idle();
		assertSame(fragment, activity.findFragmentById(R.id.test_container));
		assertTrue(fragment.viewsInitialized);
		// The base fragment puts itself on the event bus once it is added.
		assertTrue(ZteEventBus.isRegistered(fragment));

		TestDialog dialog = new TestDialog();
		activity.showDialogFragment(dialog);
		idle();
		assertSame(dialog, activity.findFragmentByTag("TestDialog"));
		// Because the dialog is not cancelable, a back press, sent as a down and then an up event,
		// reaches onSysBackEvent exactly once and leaves the dialog shown.
		assertFalse(dialog.isCancelable());
		dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, dialog.backEvents);
		assertTrue(dialog.getDialog().isShowing());

		activity.getSupportActionBar().setTitle("Orders");
		// Only the calls with true change the title, and the latest one wins. Counts 3 and then 5
		// give "Orders(共5条)" rather than stacked suffixes, and 7 with false leaves the title
		// unchanged.
		activity.setListCount(3, true);
		activity.setListCount(5, true);
		activity.setListCount(7, false);
		assertEquals("Orders(共5条)", activity.getSupportActionBar().getTitle());

		// Storing "2" under currentOnlineModel makes the activity report offline and not online.
		SharedPreferencesUtil.getInstance(activity).addOrModify("currentOnlineModel", "2");
		assertTrue(activity.isOffLineModel());
		assertFalse(activity.isOnLineModel());

		// startActivity(Class) starts the target and sets the push-right-in and push-left-out
		// transition animations.
		activity.startActivity(TestActivity.class);
		ShadowActivity shadow = shadowOf(activity);
		assertEquals(TestActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		assertEquals(R.anim.anim_push_right_in, shadow.getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.anim_push_left_out, shadow.getPendingTransitionExitAnimationResourceId());
		controller.pause().stop().destroy();
	}

	@Test
	public void replaceMockFragmentKeepsOnlyTheNewFragment() {
		FrameLayout container = (FrameLayout) activity.findViewById(R.id.test_container);
		TestMockFragment first = new TestMockFragment(activity);
		first.onCreate();
		// The second mock fragment goes into the same container, so the first one's view must be
		// removed and the first fragment unregistered from the event bus.
		activity.replaceMockFragment(container, first);
		TestMockFragment second = new TestMockFragment(activity);
		second.onCreate();
		activity.replaceMockFragment(container, second);

		assertEquals(1, container.getChildCount());
		assertSame(second.getView(), container.getChildAt(0));
		assertFalse(ZteEventBus.isRegistered(first));
		assertTrue(ZteEventBus.isRegistered(second));

		// a dialog's mock fragments leave the activity with the dialog
		TestDialog dialog = new TestDialog();
		activity.showDialogFragment(dialog);
		idle();
		TestMockFragment inDialog = new TestMockFragment(activity);
		inDialog.onCreate();
		// The fragment is placed in the dialog's own view. After the dismiss and idle, it must be
		// gone from the activity's mock fragment map and from the event bus.
		dialog.replaceMockFragment((ViewGroup) dialog.getView(), inDialog);
		dialog.dismiss();
		idle();
		assertFalse(activity.getBaseMockFragmentMap().containsValue(inDialog));
		assertFalse(ZteEventBus.isRegistered(inDialog));

		controller.pause().stop().destroy();
		// Destroying the activity also unregisters the mock fragment that is still in its
		// container.
		assertFalse(ZteEventBus.isRegistered(second));
	}
}
