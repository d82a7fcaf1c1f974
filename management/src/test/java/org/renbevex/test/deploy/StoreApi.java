/*
 * The interface that Store is served as, and a lookup type for it.
 */
package org.renbevex.test.deploy;

public interface StoreApi {
	String read();
}
