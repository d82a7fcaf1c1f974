/*
 * Its @PreDestroy sets stopped, which the deployment test checks after stop; read always returns
 * "stored".
 */
package org.renbevex.test.deploy;

import javax.annotation.PreDestroy;

import org.renbevex.management.annotations.Interface;
import org.renbevex.management.annotations.MBean;

/** Served as a StandardMBean of its @Interface. */
@MBean
@Interface(StoreApi.class)
public class Store implements StoreApi {
	public boolean stopped;

	public String read() {
		return "stored";
	}

	@PreDestroy
	public void close() {
		stopped = true;
	}
}
