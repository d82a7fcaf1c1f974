package org.renbevex.management.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * MBean identifier, the jndi attribute gives the JNDI name to import from
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface MBean {
    /**
     * Empty by default, meaning no JNDI name is given to import from.
     */
    String jndi() default "";
}
