/*
 * Runs the tests under Robolectric, with one change to class loading: classes in org.apache.http
 * are not taken by Robolectric's instrumenting class loader. They therefore come from the test
 * classpath, which provides httpclient 4.5, and not from android-all.
 */
package host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, with org.apache.http taken from httpclient 4.5 (as the app ships it) rather than
 * the few old classes of it that android-all still carries.
 */
public class LiveBoardTestRunner extends RobolectricTestRunner {

	public LiveBoardTestRunner(Class<?> test) throws InitializationError {
		super(test);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// The configuration built by the default runner is kept, and only the org.apache.http
		// package is added to it as not acquired.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.").build();
	}
}
