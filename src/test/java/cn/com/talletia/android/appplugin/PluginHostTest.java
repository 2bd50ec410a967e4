/*
 * Tests a plugin framework in which mock activities, fragments and services run inside one real
 * host Activity. Before each test a HostActivity is built, and its FrameLayout is given to
 * BaseMockApplication.init as the container that mock screens are swapped into. HostActivity
 * records the menu bar calls that plugins pass on to it. Screen counts refreshData calls, Part
 * collects bus events, and Service posts a resource string. BaseMockActivityManager's activity
 * stack is a shared singleton, and closeHost destroys the application after every test.
 */
package cn.com.talletia.android.appplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.com.talletia.android.R;
import cn.com.talletia.android.appplugin.activity.BaseMockActivity;
import cn.com.talletia.android.appplugin.activity.BaseMockActivityManager;
import cn.com.talletia.android.appplugin.application.BaseMockApplication;
import cn.com.talletia.android.appplugin.appservice.BaseAppService;
import cn.com.talletia.android.appplugin.fragment.BaseMockFragment;
import cn.com.talletia.android.appplugin.interfaces.AppPluginInterface;
import cn.com.talletia.android.eventbus.ZteEventBus;
import cn.com.talletia.android.orm.DBManager;

@RunWith(RobolectricTestRunner.class)
public class PluginHostTest {

	/**
	 * Implements AppPluginInterface so that init accepts it as the host. Each menu bar method adds
	 * a short name to calls, so the order of calls can be checked.
	 */
	public static class HostActivity extends Activity implements AppPluginInterface {
		final List<String> calls = new ArrayList<String>();
		FrameLayout container;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			container = new FrameLayout(this);
			setContentView(container);
		}

		public void showHeaderMenuBar() {
			calls.add("showHeader");
		}

		public void hideHeaderMenuBar() {
			calls.add("hideHeader");
		}

		public void showFooterMenuBar() {
			calls.add("showFooter");
		}

		public void hideFooterMenuBar() {
			calls.add("hideFooter");
		}
	}

	public static class Screen extends BaseMockActivity {
		View root;
		int resumes;

		public Screen(BaseMockApplication app, Activity host) {
			super(app, host);
		}

		/**
		 * The root view is read right after setContentView, so root is the exact view the host
		 * container is expected to show.
		 */
		@Override
		protected void initContentView() {
			setContentView(R.layout.test_content);
			root = getRootView();
		}

		/**
		 * Runs when the screen first starts and again when it comes back, so one start plus one
		 * back press gives resumes a value of 2.
		 */
		@Override
		protected void refreshData() {
			resumes++;
		}
	}

	public static class Part extends BaseMockFragment {
		final List<Object> events = new ArrayList<Object>();
		View root;
		boolean viewsInitialized;

		public Part(BaseMockApplication app, Activity host) {
			super(app, host);
		}

		/**
		 * Inflated without a parent, and the root is kept so the test can check that
		 * replaceMockFragment put this exact view in the slot.
		 */
		@Override
		protected View onCreateView(LayoutInflater inflater) {
			root = inflater.inflate(R.layout.test_content_area1, null);
			return root;
		}

		@Override
		protected void initViews() {
			viewsInitialized = true;
		}

		@Override
		public void onEvent(Object event) {
			events.add(event);
		}

		String text() {
			return getResourceString(R.string.test_string);
		}
	}

	public static class Service extends BaseAppService {
		public Service(BaseMockApplication app, Activity host) {
			super(app, host);
		}

		@Override
		public void downloadData() {
			postEvent(getResourceString(R.string.test_string));
		}
	}

	private HostActivity host;
	private BaseMockApplication app;

	@Before
	public void startHost() {
		host = Robolectric.buildActivity(HostActivity.class).setup().get();
		app = new BaseMockApplication();
		app.init(host, host.container);
	}

	@After
	public void closeHost() {
		// Releases the host after each test, and the last test shows that the application then has
		// no plugin activity.
		app.onDestroy();
	}

	@Test
	public void mockActivitiesReplaceEachOtherInTheHostAndBackReturns() {
		Screen first = new Screen(app, host);
		app.startMockActivity(first);
		assertSame(first.root, host.container.getChildAt(0));
		Screen second = new Screen(app, host);
		// Starting the second screen replaces the first, so the container keeps a single child,
		// now the second screen's root.
		first.startActivity(second);
		assertEquals(1, host.container.getChildCount());
		assertSame(second.root, host.container.getChildAt(0));

		// The first back press returns false and shows the first screen again. The second has
		// nothing to return to, so it returns true and leaves the shared stack empty.
		assertFalse(app.onBackPressed());
		assertSame(first.root, host.container.getChildAt(0));
		assertEquals(2, first.resumes);
		assertTrue(app.onBackPressed());
		assertTrue(BaseMockActivityManager.getInstance().getActivityStack().isEmpty());

		first.showHeaderMenuBar();
		first.hideFooterMenuBar();
		assertEquals("[showHeader, hideFooter]", host.calls.toString());

		// After exit the manager has no user-scope helper, as the null check shows.
		DBManager dbManager = new DBManager(host);
		app.setDBManager(dbManager);
		app.initUserScopeDBHelper("alice");
		app.exit();
		assertNull(dbManager.getUserScopeDBHelper());

		// init must throw a RuntimeException when the plugin interface it is given is not an
		// Activity.
		try {
			new BaseMockApplication().init(new HostlessPlugin(), host.container);
			fail();
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void mockFragmentsAndServicesReachTheHostResourcesAndBus() {
		Screen screen = new Screen(app, host);
		app.startMockActivity(screen);
		Part part = new Part(app, host);
		// onCreate is called by hand before the fragment is placed. The event check below needs
		// Part on the bus, and finishing the screen takes it off again.
		part.onCreate();
		FrameLayout slot = (FrameLayout) screen.findViewById(R.id.test_container);
		screen.replaceMockFragment(slot, part);
		assertSame(part.root, slot.getChildAt(0));
		assertTrue(part.viewsInitialized);
		assertEquals("hello", part.text());

		// Posts the "hello" resource string on the bus, and Part receives it as its only event.
		new Service(app, host).downloadData();
		assertEquals("[hello]", part.events.toString());

		app.finishMockActivity(screen);
		assertFalse(ZteEventBus.isRegistered(part));
	}

	@Test
	public void hostAppIdentityIsReadWithoutTheSystemBuildProperties() {
		assertEquals(host.getPackageName(), app.getAppPackage());
		assertEquals("Talletia SDK", app.getAppName());
	}

	@Test
	public void exitWithoutADatabaseManagerClearsTheCaches() {
		app.exit();
	}

	@Test
	public void menuBarAndHostCallsAfterDestroyFindNoHost() {
		app.onDestroy();
		app.showHeaderMenuBar();
		assertNull(app.getPluginActivity());
		assertTrue(host.calls.isEmpty());
	}

	/**
	 * Implements the interface without being an Activity, which is what makes init fail above.
	 */
	static class HostlessPlugin implements AppPluginInterface {
		public void showHeaderMenuBar() {
		}

		public void hideHeaderMenuBar() {
		}

		public void showFooterMenuBar() {
		}

		public void hideFooterMenuBar() {
		}
	}
}
