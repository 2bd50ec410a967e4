/*
 * Records the name of each BaseActivity setup hook as it runs, so a test can read back which hooks
 * the base class called and in what order.
 */
package cn.com.talletia.android.app;

import android.os.Bundle;

import cn.com.talletia.android.R;
import cn.com.talletia.android.app.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/** A host app's screen: an AppCompat theme and its content view set in initContentView. */
public class TestActivity extends BaseActivity {

	/**
	 * Each hook override appends its own name, so a hook that runs twice shows up twice.
	 */
	public final List<String> hooks = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A theme only affects views inflated after it is set, so it is applied before
		// super.onCreate gets the chance to set the content view.
		setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void requestWindowFeature() {
		hooks.add("requestWindowFeature");
	}

	@Override
	protected void initContentView() {
		hooks.add("initContentView");
		setContentView(R.layout.test_content);
	}

	@Override
	protected void initWindowFeature() {
		hooks.add("initWindowFeature");
	}

	@Override
	protected void initBase() {
		// The base setup runs first, and the entry is added only after it returns.
		super.initBase();
		hooks.add("initBase");
	}

	@Override
	protected void initData() {
		hooks.add("initData");
	}

	@Override
	protected void initMenu() {
		hooks.add("initMenu");
	}

	@Override
	protected void initActionBarCustomView() {
		hooks.add("initActionBarCustomView");
	}

	@Override
	protected void initViews() {
		hooks.add("initViews");
	}

	@Override
	protected void initViewEvents() {
		hooks.add("initViewEvents");
	}

	@Override
	protected void refreshData() {
		hooks.add("refreshData");
	}
}
