/*
 * Wraps a strategy Value around a concrete object so that it behaves as an already-resolved
 * reference. The type comes from the held object. Writes pass through to the wrapped value when
 * there is one and are also kept locally.
 */
package unnamed;

import org.simpleframework.xml.strategy.Value;

public class ObjectValue implements Value {
   
   private Value wrapped;
   private Object value;
   
   public ObjectValue(Value wrapped, Object value) {
      this.wrapped = wrapped;
      this.value = value;     
   }
   
   public int getLength() {
      // Zero length, since the held object is a single value rather than an array.
      return 0;
   }
    
   public Class getType() {
      return value.getClass();
   }
   
   public Object getValue() {
      return value;
   }
   
   public boolean isReference() {
      // Always reports a reference, because the object is already supplied and needs no
      // construction.
      return true;
   }
   
   public void setValue(Object value) {
      // The wrapped value is updated first when present, and the local copy is updated in every
      // case, so getValue reflects the write.
      if(wrapped != null) {
         wrapped.setValue(value);
      }
      this.value = value;
   }

}
