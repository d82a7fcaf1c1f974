/*
 * Deploys org.renbevex.test.deploy once with a named factory and runs ordered tests against the
 * shared static factory and server. The tests cover registration and injection, lookup by type and
 * name, managing a plain bean over JMX, stopping and restarting. The order matters: each test
 * relies on the state the previous ones left, and the fourth stops the factory. A delegate
 * listener records each registration in arrival order, so the first test can check when Agent was
 * registered.
 */
package org.renbevex.management.mbean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.management.Attribute;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanServer;
import javax.management.MBeanServerDelegate;
import javax.management.MBeanServerNotification;
import javax.management.ObjectName;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.renbevex.test.deploy.Counter;
import org.renbevex.test.deploy.CounterMBean;
import org.renbevex.test.deploy.Remote;
import org.renbevex.test.deploy.Store;
import org.renbevex.test.deploy.StoreApi;
import org.renbevex.test.deploy.Agent;

/** One deployment of org.renbevex.test.deploy, used in turn by each job and stopped last. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DeploymentTest {
	static final Class<?>[] BEANS = {Counter.class, Remote.class, Store.class, Agent.class};
	static MBeanFactory factory;
	static MBeanServer server;
	/**
	 * Filled by the notification listener, in the order of registration.
	 */
	static final List<ObjectName> registered = new ArrayList<>();

	@BeforeAll
	static void deploy() throws Exception {
		factory = MBeanFactory.CreateFactory("deployment", "org.renbevex.test.deploy");
		server = factory.getMbeanServer();
		// Added before startAndWait, so no registration of this deployment is missed.
		server.addNotificationListener(MBeanServerDelegate.DELEGATE_NAME, (n, handback) -> {
			if (MBeanServerNotification.REGISTRATION_NOTIFICATION.equals(n.getType()))
				registered.add(((MBeanServerNotification) n).getMBeanName());
		}, null, null);
		factory.startAndWait();
	}

	/**
	 * Builds the ObjectName from the name the factory reports for the class, for isRegistered and
	 * JMX calls.
	 */
	static ObjectName name(Class<?> c) throws Exception {
		return new ObjectName(MBeanFactory.getJndi(c));
	}

	@Test
	@Order(1)
	void deploysRegistersInjectsAndInitializes() throws Exception {
		assertTrue(factory.isStarted());
		assertEquals("bean:type=Remote", MBeanFactory.getJndi(Remote.class));
		for (Class<?> c : BEANS) assertTrue(server.isRegistered(name(c)), c.getName());
		// Agent, scanned first, waits for its local and JNDI dependencies
		assertEquals(BEANS.length - 1, registered.indexOf(name(Agent.class)));
		Agent agent = factory.getMbean(Agent.class);
		// assertSame shows that injection hands over the registered instances themselves.
		assertSame(factory.getMbean(Counter.class), agent.counter);
		assertSame(factory.getMbean(Store.class), agent.store);
		assertTrue(agent.started);
	}

	@Test
	@Order(2)
	void looksBeansUpByTypeAndByName() throws Exception {
		Counter counter = factory.getMbean(Counter.class);
		// Lookup by an implemented interface returns the same instance as lookup by class.
		assertSame(counter, factory.getMbean(CounterMBean.class));
		assertSame(factory.getMbean(Store.class), factory.getMbean(StoreApi.class));
		// Lookup with a name returns a proxy whose calls reach the registered Counter, as the
		// equal counts on both show.
		CounterMBean proxy = factory.getMbean(CounterMBean.class, MBeanFactory.getJndi(Counter.class));
		int before = counter.getCount();
		proxy.increment();
		assertEquals(before + 1, proxy.getCount());
		assertEquals(before + 1, counter.getCount());
		// No bean implements Runnable, so a lookup by type alone fails.
		assertThrows(InstanceNotFoundException.class, () -> factory.getMbean(Runnable.class));
		// a proxy of an interface that the plain bean Agent, already looked up, does not implement
		Runnable agent = factory.getMbean(Runnable.class, MBeanFactory.getJndi(Agent.class));
		assertFalse(agent instanceof Agent);
	}

	@Test
	@Order(3)
	void managesAPlainBeanOverJmx() throws Exception {
		ObjectName agent = name(Agent.class);
		// The attribute name level matches getLevel and setLevel on Agent; the int 7 comes back
		// boxed.
		server.setAttribute(agent, new Attribute("level", 7));
		assertEquals(7, server.getAttribute(agent, "level"));
		Attribute level = (Attribute) server.getAttributes(agent, new String[] {"level"}).get(0);
		assertEquals("level", level.getName());
		assertEquals(7, level.getValue());
		// an operation inherited from Object
		assertEquals(factory.getMbean(Agent.class).toString(), server.invoke(agent, "toString", new Object[0], new String[0]));
		int before = factory.getMbean(Counter.class).getCount();
		// work(2) increments the injected counter twice and returns its count, so the result is
		// the count read just before, plus 2.
		assertEquals(before + 2, server.invoke(agent, "work", new Object[] {2}, new String[] {"int"}));
	}

	@Test
	@Order(4)
	void stopsCallsPreDestroyAndUnregisters() throws Exception {
		Agent agent = factory.getMbean(Agent.class);
		Store store = factory.getMbean(Store.class);
		// stop must run @PreDestroy on Agent and Store and unregister every bean; references taken
		// before stop can still be read.
		factory.stop();
		assertTrue(agent.stopped);
		assertTrue(store.stopped);
		assertFalse(factory.isStarted());
		for (Class<?> c : BEANS) assertFalse(server.isRegistered(name(c)), c.getName());
	}

	@Test
	@Order(5)
	void restartsWithNewBeans() throws Exception {
		// A count of 1 after a single increment shows that Counter is a new instance, since the
		// old one was already incremented by earlier tests.
		factory.startAndWait();
		CounterMBean byName = factory.getMbean(CounterMBean.class, MBeanFactory.getJndi(Counter.class));
		byName.increment();
		assertEquals(1, factory.getMbean(Counter.class).getCount());
		factory.stop();
	}
}
