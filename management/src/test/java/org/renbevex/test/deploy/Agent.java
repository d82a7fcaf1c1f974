/*
 * A plain bean with two injected dependencies and lifecycle flags. The tests read started and
 * stopped, manage level over JMX, and call work, which drives the injected counter.
 */
package org.renbevex.test.deploy;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;

import org.renbevex.management.annotations.JndiDependencies;
import org.renbevex.management.annotations.LocalDependencies;
import org.renbevex.management.annotations.MBean;

/** A plain bean, served through DynamicMBeanProxy. */
@MBean
@LocalDependencies({Counter.class, Store.class})
@JndiDependencies("bean:type=Remote")
public class Agent {
	@Resource
	public CounterMBean counter;
	@Resource
	public StoreApi store;
	public boolean started, stopped;
	int level;

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	/** A bare getter name, which is no attribute. */
	public int get() {
		return level;
	}

	// Returns the counter's total after the increments, not times itself; a times of zero or less
	// only reads the count.
	public int work(int times) {
		for (int i = 0; i < times; i++) counter.increment();
		return counter.getCount();
	}

	@PostConstruct
	public void init() {
		started = true;
	}

	@PreDestroy
	public void close() {
		stopped = true;
	}
}
