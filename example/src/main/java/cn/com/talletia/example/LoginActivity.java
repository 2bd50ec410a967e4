/*
 * Collects a user name and password and hands them, with any app-to-app data from the launching
 * intent, to SSOAuthLoginManager. The manager reports back through the SSOAuthLoginCallBack
 * methods here. Success opens MainActivity and closes this screen, while a login or HTTP failure
 * writes the message and code into the message text. The BaseActivity hooks run layout first, then
 * the view lookups, then the click handler that uses them.
 */
package cn.com.talletia.example;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.talletia.android.R;
import cn.com.talletia.android.app.activity.BaseActivity;
import cn.com.talletia.android.securityauth.interfaces.SSOAuthLoginCallBack;
import cn.com.talletia.android.securityauth.manager.SSOAuthLoginManager;
import cn.com.talletia.android.securityauth.model.SSOAppToAppData;

/**
 * The login screen (the app is its own sign-in app): user and password, and the failure message.
 */
public class LoginActivity extends BaseActivity implements SSOAuthLoginCallBack {

	private EditText userEdit;
	private EditText passwordEdit;
	private TextView messageText;

	@Override
	protected void initContentView() {
		setContentView(R.layout.example_login);
	}

	@Override
	protected void initViews() {
		userEdit = (EditText) findViewById(R.id.et_user);
		passwordEdit = (EditText) findViewById(R.id.et_password);
		messageText = (TextView) findViewById(R.id.tv_login_message);
	}

	@Override
	protected void initViewEvents() {
		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getParcelableExtra gives null when the launching intent has no such extra, and
				// that null is passed on to the manager.
				SSOAppToAppData appToAppData = getIntent().getParcelableExtra("appToAppData");
				new SSOAuthLoginManager(LoginActivity.this, appToAppData, ExampleApplication.APP_ID, LoginActivity.this,
						false).loginByUserAndPsw(userEdit.getText().toString(), passwordEdit.getText().toString());
			}
		});
	}

	@Override
	public void onLoginSuccess() {
		startActivity(new Intent(this, MainActivity.class));
		// Finishing removes the login screen, so going back from MainActivity does not return to
		// it.
		finish();
	}

	@Override
	public void onLoginFail(String strCode, String strMsg) {
		messageText.setText(getString(R.string.example_login_failed, strMsg, strCode));
	}

	@Override
	public void onMOANotInstalled() {
	}

	@Override
	public void onHttpError(String strCode, String strMsg) {
		messageText.setText(getString(R.string.example_login_failed, strMsg, strCode));
	}
}
