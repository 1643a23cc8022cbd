/*
 * Builds converter instances from converter classes and keeps each one in a cache keyed by its
 * class. A later request for the same class returns the cached instance instead of constructing
 * another one. A Convert annotation is turned into a converter by taking its class and following
 * the same path.
 */
package unnamed;

import java.lang.reflect.Constructor;

import org.simpleframework.xml.convert.Convert;
import org.simpleframework.xml.convert.ConvertException;
import org.simpleframework.xml.convert.Converter;

class ConverterFactory {
   
   /**
    * Holds built converters keyed by converter class, so a class is only constructed again after
    * its entry is gone.
    */
   private final ConverterCache cache;
   
   public ConverterFactory() {
      this.cache = new ConverterCache();
   }

   /**
    * A cache miss goes through createConverter, which builds the instance and also stores it, so
    * the next call for the same class hits the cache.
    */
   public Converter getConverter(Class type) throws Exception {
      Converter converter = cache.fetch(type);
      
      if(converter == null) {
         return createConverter(type);
      }
      return converter;
   }
   
   public Converter getConverter(Convert convert) throws Exception {
      Class type = convert.value();
      
      // An interface named in Convert has no constructor to call, so it is rejected here with a
      // ConvertException before any reflection is attempted.
      if(type.isInterface()) {
         throw new ConvertException("Can not instantiate %s", type);
      }
      return getConverter(type);
   }
   
   private Converter createConverter(Class type) throws Exception {
      Constructor method = getDefaultConstructor(type);
      
      if(method == null) {
         throw new ConvertException("No default constructor for %s", type);
      }
      return newConverter(type, method);
   }
   
   private Converter newConverter(Class type, Constructor method) throws Exception {
      // The cast throws ClassCastException when the class is not a Converter, and in that case
      // nothing is cached.
      Converter converter = (Converter) method.newInstance();
      
      if(converter != null) {
         cache.cache(type, converter);
      }
      return converter;
   }
   
   private Constructor getDefaultConstructor(Class type) throws Exception {
      // Looks up the constructor with no parameters whatever its visibility, and makes it
      // accessible so that a non-public converter class can still be instantiated.
      Constructor method = type.getDeclaredConstructor();
      
      if(!method.isAccessible()) {
         method.setAccessible(true);
      }
      return method;
   }

}
