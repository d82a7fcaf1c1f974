package org.renbevex.test.deploy;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;

import org.renbevex.management.annotations.JndiDependencies;
import org.renbevex.management.annotations.LocalDependencies;
import org.renbevex.management.annotations.MBean;

/** A plain bean, served through DynamicMBeanProxy. */
@MBean
@LocalDependencies(Counter.class)
@JndiDependencies("bean:type=Remote")
public class Agent {
	@Resource
	public CounterMBean counter;
	public boolean started, stopped;
	String label;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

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
