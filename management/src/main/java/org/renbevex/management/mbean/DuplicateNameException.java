/*
 * Defines a checked MBeanException subtype that carries an optional message and no other state.
 */
package org.renbevex.management.mbean;

public class DuplicateNameException extends MBeanException {

    public DuplicateNameException() {
        super();
    }
    
    public DuplicateNameException(String msg) {
        super(msg);
    }
    
}
