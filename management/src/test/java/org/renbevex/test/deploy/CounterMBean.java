/*
 * Management interface of Counter: a Count attribute and an increment operation.
 */
package org.renbevex.test.deploy;

public interface CounterMBean {
	int getCount();
	void increment();
}
