/*
 * Finds an annotation of the requested type and returns it typed as that type.
 */
package unnamed;

import java.lang.annotation.Annotation;

interface AnnotationLookup {
   public<T extends Annotation> T findAnnotation(Class<T> type);
}
