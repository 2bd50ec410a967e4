/*
 * Adds a fixed lifecycle on top of RoboFragment. onCreateView sets a flag and has the subclass
 * build its view, and onViewCreated then runs the init hooks. The flag makes the first onResume
 * after a view is built skip the refresh hooks, so init and refresh never both run for the same
 * showing. Event-bus registration follows resume and pause, so onEvent reaches only a resumed
 * fragment.
 */
package cn.com.talletia.android.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.talletia.android.app.activity.BaseActivity;
import cn.com.talletia.android.app.application.BaseApplication;
import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.resource.inflater.BaseLayoutInflater;

import roboguice.fragment.RoboFragment;

/**
 * Support fragment on the pattern of BaseDialogFragment: the view comes from a
 * BaseLayoutInflater, initData, initViews and initViewEvents run once when it is created, the
 * refresh hooks on later resumes, and it is on the event bus only while resumed.
 */
public abstract class BaseFragment extends RoboFragment {

	private static final String TAG = BaseFragment.class.getSimpleName();

	protected View rootView = null;

	/**
	 * True from onCreateView until the next onResume clears it. A view rebuilt later sets it
	 * again, so the refresh hooks are skipped on that resume too.
	 */
	private boolean onCreateAndOnResume = false;

	public BaseFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		onCreateAndOnResume = true;
		// The inflater is built from getBaseActivity, so this fragment must be hosted by a
		// BaseActivity.
		rootView = onCreateView(BaseLayoutInflater.from(getBaseActivity()), container, savedInstanceState);
		return rootView;
	}

	protected abstract View onCreateView(BaseLayoutInflater baseLayoutInflater, ViewGroup container, Bundle savedInstanceState);

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initData();
		initViews();
		initViewEvents();
	}

	@Override
	public void onResume() {
		super.onResume();
		BaseApplication.getInstance().registerEventBus(this);
		if (!onCreateAndOnResume) {
			refreshData();
			refreshViews();
			refreshViewEvents();
		}
		onCreateAndOnResume = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		BaseApplication.getInstance().unregisterEventBus(this);
	}

	protected void initData() {
	}

	protected void initViews() {
	}

	protected void initViewEvents() {
	}

	protected void refreshData() {
	}

	protected void refreshViews() {
	}

	protected void refreshViewEvents() {
	}

	public BaseActivity getBaseActivity() {
		// getActivity gives null before the fragment is attached, and the cast throws
		// ClassCastException when the host is not a BaseActivity.
		return (BaseActivity) getActivity();
	}

	public void postEvent(Object event) {
		BaseApplication.getInstance().postEvent(event);
	}

	public void onEvent(Object event) {
		Log.v(TAG, "onEvent:" + event);
	}
}
