/*
 * Drives ContextListener with a ServletContext built as a dynamic proxy. A started factory
 * registers Probe and is stopped on destroy. A missing path starts nothing and leaves the factory
 * name free, and a factory that cannot be created is reported on standard error.
 */
package org.renbevex.management.servlet;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.Map;

import javax.management.ObjectName;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.junit.jupiter.api.Test;
import org.renbevex.management.mbean.MBeanFactory;
import org.renbevex.test.web.Probe;

/** Drives the listener as a container does, with a context that answers its init params. */
class ContextListenerTest {

	static ServletContextEvent event(Map<String, String> params) {
		ServletContext context = (ServletContext) Proxy.newProxyInstance(ServletContext.class.getClassLoader(),
				new Class<?>[] {ServletContext.class},
				(proxy, method, args) -> method.getName().equals("getInitParameter") ? params.get(args[0]) : "/test");
		return new ServletContextEvent(context);
	}

	@Test
	void startsTheFactoryWithTheContextAndStopsItAtTheEnd() throws Exception {
		ContextListener listener = new ContextListener();
		// The padded, comma-ended path checks that surrounding spaces and an empty trailing entry
		// do not stop Probe being found.
		ServletContextEvent event = event(Map.of(ContextListener.PATH, " org.renbevex.test.web, ", ContextListener.FACTORY, "web"));
		listener.contextInitialized(event);
		MBeanFactory factory = MBeanFactory.getFactory("web");
		// Polls up to 100 times at 100 ms, about 10 seconds, since contextInitialized may return
		// before the factory has started.
		for (int i = 0; i < 100 && !factory.isStarted(); i++) Thread.sleep(100);
		ObjectName probe = new ObjectName(MBeanFactory.getJndi(Probe.class));
		assertTrue(factory.getMbeanServer().isRegistered(probe));

		listener.contextDestroyed(event);
		assertFalse(factory.getMbeanServer().isRegistered(probe));
	}

	@Test
	void startsNoFactoryWithoutPath() {
		ContextListener listener = new ContextListener();
		ServletContextEvent event = event(Map.of(ContextListener.FACTORY, "nopath"));
		listener.contextInitialized(event);
		listener.contextDestroyed(event);
		// Succeeding here shows that the listener created no factory named nopath.
		assertDoesNotThrow(() -> MBeanFactory.CreateFactory("nopath", "org.renbevex.test.none"));
	}

	@Test
	void reportsAFactoryThatCannotBeCreated() throws Exception {
		// Takes the name first, so the listener's own creation fails as a duplicate.
		MBeanFactory.CreateFactory("taken", "org.renbevex.test.none");
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		PrintStream err = System.err;
		// Standard error goes to a buffer and is restored in finally, so the listener's report can
		// be read without leaving the stream redirected.
		System.setErr(new PrintStream(log, true));
		try {
			new ContextListener().contextInitialized(event(Map.of(ContextListener.PATH, "org.renbevex.test.web", ContextListener.FACTORY, "taken")));
		} finally {
			System.setErr(err);
		}
		assertTrue(log.toString().contains("DuplicateNameException"), log.toString());
	}
}
