/*
 * Shadows WebIconDatabase.getInstance so that it returns a database in which every method does
 * nothing, so code that opens, requests or releases icons runs without effect.
 */
package host;

import android.content.ContentResolver;
import android.webkit.WebIconDatabase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host has no WebView provider, whose icon database a device's WebIconDatabase.getInstance()
 * hands out: here it is one that keeps no icons, as the provider's own does since icons left it.
 */
@Implements(WebIconDatabase.class)
public class ShadowWebIconDatabase {

	@Implementation
	protected static WebIconDatabase getInstance() {
		// Each call returns a new instance, which is harmless because none of them holds any
		// state.
		return new WebIconDatabase() {
			public void open(String path) {}
			public void close() {}
			public void removeAllIcons() {}
			public void requestIconForPageUrl(String url, IconListener listener) {}
			public void bulkRequestIconForPageUrl(ContentResolver cr, String where, IconListener listener) {}
			public void retainIconForPageUrl(String url) {}
			public void releaseIconForPageUrl(String url) {}
		};
	}
}
