/*
 * Chooses the converter for a field or value from Convert annotations and builds it through a
 * ConverterFactory. The annotation on the member's Type is checked first. Only when the member has
 * none is the runtime class of the value scanned. That class is the Value's type or the object's
 * own class when one is present, and otherwise the member's declared type. Each source enforces a
 * companion annotation: a member with Convert must also carry Element, and a class with Convert
 * must also carry Root.
 */
package unnamed;

import java.lang.annotation.Annotation;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;
import org.simpleframework.xml.convert.ConvertException;
import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.strategy.Type;
import org.simpleframework.xml.strategy.Value;

public class ConverterResolver {
   
   private final ConverterFactory converterFactory;
   private final AnnotationScanner scanner;
   
   public ConverterResolver() {
      this.converterFactory = new ConverterFactory();
      this.scanner = new AnnotationScanner();
   }
   
   public Converter getConverter(Type type, Value value) throws Exception {
      // Example: a member declared as Object whose Value reports String has String's class
      // annotations scanned when the member itself has no Convert.
      Convert convert = selectConvert(type, getValueClass(type, value));
      
      // When neither the member nor the class has Convert, null is returned and no converter is
      // built.
      if(convert != null) {
         return converterFactory.getConverter(convert);
      }
      return null;
   }
   
   public Converter getConverter(Type type, Object value) throws Exception {
      Convert convert = selectConvert(type, getObjectClass(type, value));
      
      if(convert != null) {
         return converterFactory.getConverter(convert);
      }
      return null;    
   }
   
   private Convert selectConvert(Type type, Class value) throws Exception {
      // The member's annotation wins, so a class-level Convert is only consulted when the member
      // has none.
      Convert convert = getTypeConvert(type);
      
      if(convert == null) {
         convert = getClassConvert(value);
      }
      return convert;
   }

   private Convert getTypeConvert(Type type) throws Exception {
      Convert convert = type.getAnnotation(Convert.class);
      
      if(convert != null) {
         Element element = type.getAnnotation(Element.class);
         
         // A Convert on a member without an Element annotation is an error even though the Convert
         // itself was found.
         if(element == null) {
            throw new ConvertException("Element annotation required for %s", type);
         }
      }
      return convert;
   }
  
   private Convert getClassConvert(Class type) throws Exception {
      Convert convert = getAnnotation(type, Convert.class);
      
      if(convert != null) {
         Root root = getAnnotation(type, Root.class);
      
         // A class-level Convert is only accepted on a class that also carries Root, otherwise a
         // ConvertException is thrown.
         if(root == null) {
            throw new ConvertException("Root annotation required for %s", type);
         }
      }
      return convert;
   }
   
   private<T extends Annotation> T getAnnotation(Class<?> type, Class<T> annotation) {
      // The scanner gives a lookup for the class, and the annotation is read through it rather
      // than directly through reflection.
      AnnotationLookup lookup = scanner.lookup(type);
      
      return lookup.findAnnotation(annotation);
   }
   
   private Class getValueClass(Type contact, Value value) {
      Class type = contact.getType();
      
      // The value's reported type takes precedence over the declared type, and a null value falls
      // back to the declared type.
      if(value != null) {
         return value.getType();
      }
      return type;
   }   
   
   private Class getObjectClass(Type contact, Object value) {
      Class type = contact.getType();
      
      // The object's runtime class is used, so a subclass instance is scanned instead of the
      // declared type.
      if(value != null) {
         return value.getClass();
      }
      return type;
   }
}
