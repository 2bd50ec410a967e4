/*
 * Mutable bean whose sync flag only moves one way. setHasSyncWithServer sets it true and nothing
 * here clears it, so marking a registration unsynced again takes a new instance. New and
 * default-constructed objects start unsynced with null ids.
 */
package cn.com.talletia.android.pushclient.model;

/**
 * One push registration (user, app id, package), kept as JSON in the encrypted registration file.
 * The sync flag is false until the server confirms the registration.
 */
public class PushAppReg {

	private String userId;
	private String appId;
	private String packageName;
	private boolean syncWithServer = false;

	public PushAppReg() {

	}

	public boolean hasSyncWithServer() {
		return syncWithServer;
	}

	/**
	 * Marks the registration as synced with the server.
	 */
	public void setHasSyncWithServer() {
		syncWithServer = true;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
