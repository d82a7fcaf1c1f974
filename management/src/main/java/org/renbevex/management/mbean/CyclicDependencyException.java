/*
 * Defines a checked exception, a subtype of the package's MBeanException, built either bare or
 * with a message.
 */
package org.renbevex.management.mbean;

public class CyclicDependencyException extends MBeanException {

    public CyclicDependencyException() {
        super();
    }
    
    public CyclicDependencyException(String msg) {
        super(msg);
    }
    
}
