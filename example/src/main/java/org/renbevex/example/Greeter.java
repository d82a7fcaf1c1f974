/*
 * Greets a name with a settable greeting and counts each greeting through the injected HitsMBean,
 * which must be deployed first; the lifecycle callbacks only log.
 */
package org.renbevex.example;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;

import org.renbevex.management.annotations.LocalDependencies;
import org.renbevex.management.annotations.MBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A plain class, served through a DynamicMBeanProxy once Hits is deployed.
 */
@MBean
@LocalDependencies(Hits.class)
public class Greeter {
	static final Logger logger = LoggerFactory.getLogger(Greeter.class);
	@Resource
	HitsMBean hits;
	String greeting ="Hello";

	public String getGreeting() {
		return greeting;
	}

	public void setGreeting(String greeting) {
		this.greeting =greeting;
	}

	public String greet(String name) {
		// hit runs before getCount, so the shown count includes this call: with a fresh counter at
		// 0, greet("Bob") returns "Hello Bob (1)".
		hits.hit();
		return greeting+" "+name+" ("+hits.getCount()+")";
	}

	@PostConstruct
	public void start() {
		logger.info("Greeter started");
	}

	@PreDestroy
	public void stop() {
		logger.info("Greeter stopped");
	}
}
