/*
 * Renders the signed-in user's name inside the plug-in frame that MainActivity hosts. The name is
 * fixed at construction, initContentView sets the layout, and initViews fills its one text view
 * from a formatted string resolved through the host context.
 */
package cn.com.talletia.example;

import android.app.Activity;
import android.widget.TextView;

import cn.com.talletia.android.R;
import cn.com.talletia.android.appplugin.activity.BaseMockActivity;
import cn.com.talletia.android.appplugin.application.BaseMockApplication;

/**
 * The plug-in's one mock activity: the signed-in user's name.
 */
public class UserMockActivity extends BaseMockActivity {

	private final String userName;

	public UserMockActivity(BaseMockApplication app, Activity host, String userName) {
		super(app, host);
		this.userName = userName;
	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.example_mock_user);
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.tv_mock_user)).setText(getContext().getString(R.string.example_plugin_user, userName));
	}
}
