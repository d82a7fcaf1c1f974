/*
 * Declares an annotation for classes and interfaces, kept at runtime, that holds one Class value
 * readable through reflection.
 */
package org.renbevex.management.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value={ElementType.TYPE})
public @interface Interface {
    
    Class value();
    
}
