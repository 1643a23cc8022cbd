/*
 * Records which converter class belongs to a given type, then produces converter instances for
 * registered types through a ConverterFactory. An unregistered type yields null, so callers can
 * fall back to other lookups.
 */
package unnamed;

import org.simpleframework.xml.convert.Converter;

public class ConverterRegistry {
   
   private final ConverterFactory factory;
   /**
    * Maps a registered type to its converter class, not to an instance.
    */
   private final ClassCache cache;
   
   public ConverterRegistry() {
      this.factory = new ConverterFactory();
      this.cache = new ClassCache();
   }
   
   public Converter getConverter(Class type) throws Exception {
      Class converter = cache.fetch(type);
      
      if(converter != null) {
         return resolveConverter(converter);
      }
      return null;      
   }
   
   private Converter resolveConverter(Class converter) throws Exception {
      // The factory caches instances by converter class, so types registered with the same
      // converter class share a single instance.
      return factory.getConverter(converter);
   }
   
   public void registerConverter(Class type, Class converter) throws Exception {
      cache.cache(type, converter);
   }
}
