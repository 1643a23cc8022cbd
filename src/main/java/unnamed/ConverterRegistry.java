package unnamed;

import org.simpleframework.xml.convert.Converter;

/**
 * Maps a type to a converter class. Instances come from the factory, so they are shared per
 * converter class.
 */
public class ConverterRegistry {
   
   private final ConverterFactory factory;
   private final ClassCache cache;
   
   public ConverterRegistry() {
      this.factory = new ConverterFactory();
      this.cache = new ClassCache();
   }
   
   /**
    * Returns null when nothing is registered under this exact class.
    */
   public Converter getConverter(Class type) throws Exception {
      Class require = cache.fetch(type);
      
      if(require != null) {
         return resolveConverter(require);
      }
      return null;      
   }
   
   private Converter resolveConverter(Class require) throws Exception {
      return factory.getConverter(require);
   }
   
   public void registerConverter(Class type, Class require) throws Exception {
      cache.cache(type, require);
   }
}
