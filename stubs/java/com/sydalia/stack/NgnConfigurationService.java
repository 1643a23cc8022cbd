// Stand-in for the SIP/media stack's configuration service: settings kept in memory.
package com.sydalia.stack;

import java.util.HashMap;
import java.util.Map;

public class NgnConfigurationService {

	private final Map<String, Object> mValues = new HashMap<String, Object>();

	public int getInt(String key, int defaultValue) {
		Object value = mValues.get(key);
		return value == null ? defaultValue : (Integer) value;
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		Object value = mValues.get(key);
		return value == null ? defaultValue : (Boolean) value;
	}

	public void putBoolean(String key, boolean value) {
		mValues.put(key, value);
	}
}
