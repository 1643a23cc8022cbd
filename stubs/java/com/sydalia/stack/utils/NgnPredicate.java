// Stand-in for the SIP/media stack's session filter.
package com.sydalia.stack.utils;

public interface NgnPredicate<T> {
	boolean apply(T item);
}
