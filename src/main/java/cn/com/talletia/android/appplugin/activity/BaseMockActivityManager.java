/*
 * Keeps one stack of mock activities for the process behind a lazily created singleton; unlike
 * ActivityManager, the stack is an instance field. currentActivity reads the top of the stack, and
 * finishAllActivity closes every entry.
 */
package cn.com.talletia.android.appplugin.activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * The process-wide stack of mock activities: each pushes itself when created and pops itself
 * when it finishes.
 */
public class BaseMockActivityManager {

	private static BaseMockActivityManager instance;

	private Stack<BaseMockActivity> activityStack = new Stack<BaseMockActivity>();

	private BaseMockActivityManager() {
	}

	/**
	 * synchronized so that two threads calling it first at the same time get the same instance.
	 */
	public static synchronized BaseMockActivityManager getInstance() {
		if (instance == null) {
			instance = new BaseMockActivityManager();
		}
		return instance;
	}

	/**
	 * Returns the live stack, not a copy.
	 */
	public Stack<BaseMockActivity> getActivityStack() {
		return activityStack;
	}

	public void pushActivity(BaseMockActivity activity) {
		activityStack.add(activity);
	}

	/**
	 * Removes the activity wherever it sits in the stack.
	 */
	public void popActivity(BaseMockActivity activity) {
		activityStack.remove(activity);
	}

	/**
	 * @return the top of the stack, or null when it is empty
	 */
	public BaseMockActivity currentActivity() {
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}

	/**
	 * Finishes every activity. Each finish pops itself, so a copy of the stack is walked.
	 */
	public void finishAllActivity() {
		List<BaseMockActivity> activities = new ArrayList<BaseMockActivity>(activityStack);
		for (BaseMockActivity activity : activities) {
			activity.finish();
		}
		// Cleared afterwards so that any entry whose finish did not pop it is dropped too.
		activityStack.clear();
	}
}
