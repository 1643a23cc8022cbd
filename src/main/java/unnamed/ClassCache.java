/*
 * Maps one class to another class through the library's weak cache.
 */
package unnamed;

import org.simpleframework.xml.util.WeakCache;

class ClassCache extends WeakCache<Class, Class> {
}
