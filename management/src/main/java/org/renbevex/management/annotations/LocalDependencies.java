/*
 * Declares an annotation for types, kept at runtime, that carries an array of Class values
 * readable through reflection while running.
 */
package org.renbevex.management.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value={ElementType.TYPE})
public @interface LocalDependencies {
    
    Class[] value();
    
}
