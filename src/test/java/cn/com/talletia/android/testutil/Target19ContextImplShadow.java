/*
 * Keeps Robolectric's check on implicit service intents only for apps that target SDK 21 or
 * higher, so tests at target 19 can start and bind the push service the way a device would.
 */
package cn.com.talletia.android.testutil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import android.content.Intent;
import android.os.Build;

/**
 * Test support (robolectric.properties): Robolectric refuses implicit service intents at any target
 * SDK, Android only from target 21 (ContextImpl.validateServiceIntent). The SDK targets 19 and
 * starts and binds its push service by action and category, as Android 19 allows.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class Target19ContextImplShadow extends ShadowContextImpl {

	@Override
	protected void validateServiceIntent(Intent intent) {
		// For example, targetSdkVersion 19 skips the check entirely, while 21 (LOLLIPOP) or above
		// passes the intent on to Robolectric's validation.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(intent);
		}
	}
}
