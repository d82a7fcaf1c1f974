/*
 * Starts an MBeanFactory when the web application starts and stops it when the application shuts
 * down. It reads a comma-separated path list and an optional factory name from context init
 * parameters, and logs startup failures rather than rethrowing them.
 */
package org.renbevex.management.servlet;

import java.util.ArrayList;
import java.util.List;

import javax.management.MBeanRegistrationException;
import javax.management.MalformedObjectNameException;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.renbevex.management.mbean.MBeanException;
import org.renbevex.management.mbean.MBeanFactory;

public class ContextListener implements ServletContextListener {

	static final Logger logger = LoggerFactory.getLogger(ContextListener.class);

	public static final String FACTORY = "renbevex.management.factory";
	public static final String PATH = "renbevex.management.path";
	static final int SPLITLIMIT = 20;

	private MBeanFactory factory = null;

	public void contextInitialized(ServletContextEvent sce) {
		logger.info("########## Registering mbean for " + sce.getServletContext().getContextPath()
				+ " ###############");

		try {
			List<String> array = new ArrayList();
			// A missing PATH parameter makes split throw NullPointerException, handled below. The
			// limit yields at most SPLITLIMIT pieces, leaving any further commas inside the last
			// one. For example, "a, ,b" becomes [a, b], because blank entries are dropped.
			for (String s : sce.getServletContext().getInitParameter(PATH).split(",", SPLITLIMIT)) {
				s = s.trim();
				if (s.length() != 0) {
					array.add(s);
				}
			}

			String[] path = array.toArray(new String[array.size()]);

			// an empty path list is reported the same way as a missing parameter
			if (path.length == 0) { throw new NullPointerException(); }
			String name = sce.getServletContext().getInitParameter(FACTORY);
			// An absent or empty factory name selects the overload that takes only the path.
			name = name == null ? "" : name;
			if (name.length() > 0)
				factory = MBeanFactory.CreateFactory(name, path);
			else
				factory = MBeanFactory.CreateFactory(path);
			factory.start();
		} catch (MBeanRegistrationException | MalformedObjectNameException | MBeanException e) {
			logger.error("Context initialization failed", e);
		} catch (NullPointerException e) {
			e.printStackTrace();
			logger.error("Context initialization failed : " + PATH + " not found or invalid");
		}
	}

	public void contextDestroyed(ServletContextEvent sce) {
		try {
			// If startup failed before factory was assigned, factory is null here, and the
			// resulting exception is swallowed like any other stop failure.
			factory.stop();
		} catch (Exception e) {
		}
	}
}
