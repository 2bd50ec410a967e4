/*
 * Tracks the app's live activities in one static stack shared by all callers. The lazily created
 * singleton only gives access to the push and pop methods, which act on that static field.
 */
package cn.com.talletia.android.app.activity;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of the app's activities: BaseActivity pushes itself in initBase and leaves it on
 * finish or back.
 */
public class ActivityManager {

	private static Stack<Activity> activityStack = new Stack<Activity>();

	private static ActivityManager instance;

	private ActivityManager() {
	}

	public static synchronized ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	/**
	 * Returns the live stack, not a copy, so a caller's changes affect it.
	 */
	public static Stack<Activity> getActivityStack() {
		return activityStack;
	}

	public void pushActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * Removes the activity wherever it sits; one already removed by finish is ignored.
	 */
	public void popActivity(Activity activity) {
		activityStack.remove(activity);
	}
}
