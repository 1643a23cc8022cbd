/*
 * Maps a class to a converter instance through the library's weak cache.
 */
package unnamed;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.util.WeakCache;

public class ConverterCache extends WeakCache<Class, Converter> {
}
