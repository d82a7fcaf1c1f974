/*
 * Abstract checked exception base, built with or without a message, never instantiated directly.
 */
package org.renbevex.management.mbean;

public abstract class MBeanException extends Exception {

    public MBeanException() {
        super();
    }
    
    public MBeanException(String msg) {
        super(msg);
    }
    
}
