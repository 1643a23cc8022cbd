/*
 * Wraps a class in an AnnotationLookup whose findAnnotation calls Class.getAnnotation, which also
 * sees @Inherited annotations and gives null when absent.
 */
package unnamed;

import java.lang.annotation.Annotation;

/**
 * Gives the lookup of the annotations on a class, including those inherited through @Inherited.
 */
class AnnotationScanner {

   public AnnotationLookup lookup(final Class<?> type) {
      return new AnnotationLookup() {
         public<T extends Annotation> T findAnnotation(Class<T> annotation) {
            return type.getAnnotation(annotation);
         }
      };
   }
}
