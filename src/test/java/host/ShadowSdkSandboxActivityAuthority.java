/*
 * Shadows SdkSandboxActivityAuthority.isSdkSandboxActivityIntent so that it always returns false,
 * which makes LocalActivityManager treat every intent it starts as an ordinary activity.
 * isInAndroidSdk = false declares the class as outside the public SDK.
 */
package host;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host has no SDK sandbox, so no intent is one of its activities (LocalActivityManager asks). */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// There is no sandbox here, so no check is made on the context or the intent.
		return false;
	}
}
