/*
 * A standard MBean counter: its class name plus MBean names its interface.
 */
package org.renbevex.test.deploy;

import org.renbevex.management.annotations.MBean;

/** A standard MBean. */
@MBean
public class Counter implements CounterMBean {
	int count;

	public int getCount() {
		return count;
	}

	public void increment() {
		count++;
	}
}
