/*
 * Configures the sign-in library when the process starts. After the base setup runs, it loads the
 * sign-in settings for APP_ID and makes LoginActivity the screen the library opens for login. It
 * then copies the configured server IP and port into the currentDomainSPSI preferences and into
 * the MDM address config, so later readers all see the same server.
 */
package cn.com.talletia.example;

import cn.com.talletia.android.R;
import cn.com.talletia.android.app.application.BaseApplication;
import cn.com.talletia.android.common.http.MDMIPPort;
import cn.com.talletia.android.common.util.SharedPreferencesUtil;
import cn.com.talletia.android.securityauth.config.MDMIPPortConfig;
import cn.com.talletia.android.securityauth.config.SSOAuthConfig;

/**
 * The example app: it is its own sign-in (MOA) app, whose login screen is LoginActivity. Its
 * settings (map_sso_config, map_push_server_config, the update server) name the stand-in server
 * on 127.0.0.1; the sign-in server's address is also its current domain and its MDM address.
 */
public class ExampleApplication extends BaseApplication {

	/**
	 * The one id shared by the sign-in config, the login and check managers and the update request
	 * on the other screens.
	 */
	public static final String APP_ID = "demo";

	@Override
	public void onCreate() {
		super.onCreate();
		SSOAuthConfig.config(this, APP_ID, R.xml.map_sso_config);
		SSOAuthConfig.setMoaLauncherActvityName(LoginActivity.class.getName());
		SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(this);
		sp.addOrModify("currentDomainSPSI", "currentDomainSI", SSOAuthConfig.getIp());
		sp.addOrModify("currentDomainSPSI", "currentDomainPort", SSOAuthConfig.getPort());
		MDMIPPortConfig.initMdmIPConfig(new MDMIPPort(SSOAuthConfig.getIp(), SSOAuthConfig.getPort(), "false"));
	}
}
