/*
 * Shadows Activity.getParent so that when Robolectric's own getParent gives null, the value comes
 * from the activity's mParent field. An activity started by an ActivityGroup therefore finds its
 * group, because the group's start sets that field.
 */
package host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** An activity started inside an ActivityGroup knows its group, as on a device. */
@Implements(Activity.class)
public class ShadowChildActivity extends ShadowActivity {

	/**
	 * Robolectric injects the shadowed activity here, so its fields can be read.
	 */
	@RealObject
	private Activity realActivity;

	@Implementation
	protected Activity getParent() {
		Activity parent = super.getParent();
		// mParent is read by reflection only when the shadow's own parent is null, so any parent
		// the shadow has set takes precedence.
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
	}
}
