/*
 * Defines a checked MBeanException subtype, built either bare or with a message.
 */
package org.renbevex.management.mbean;

public class LocalDependencyException extends MBeanException {

    public LocalDependencyException() {
        super();
    }
    
    public LocalDependencyException(String msg) {
        super(msg);
    }
    
}
