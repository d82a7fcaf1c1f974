/*
 * Checks the factory registry: creation by name and by default, refusal of a duplicate name, and
 * implicit creation on lookup. It also checks how the two error modes handle a bean whose local
 * dependency is no MBean. Names persist across calls, so each test uses its own names.
 */
package org.renbevex.management.mbean;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.Test;
import org.renbevex.test.baddep.Broken;
import org.renbevex.test.baddep.Fine;

class MBeanFactoryTest {

	@Test
	void createsFactoriesByNameByDefaultAndImplicitly() throws Exception {
		MBeanFactory named = MBeanFactory.CreateFactory("named", "org.renbevex.test.none");
		assertThrows(DuplicateNameException.class, () -> MBeanFactory.CreateFactory("named", "org.renbevex.test.none"));
		assertSame(named, MBeanFactory.getFactory("named"));

		// Creating a factory without a name makes the default factory that getFactory() returns.
		assertSame(MBeanFactory.CreateFactory("org.renbevex.test.none"), MBeanFactory.getFactory());

		// An unknown name creates a factory that scans the empty package, meaning every package; a
		// second lookup returns the same one.
		MBeanFactory implicit = MBeanFactory.getFactory("implicit");
		assertArrayEquals(new String[] {""}, implicit.getPackage());
		assertSame(implicit, MBeanFactory.getFactory("implicit"));
	}

	@Test
	void skipsOrRefusesALocalDependencyOnAClassThatIsNoMBean() throws Exception {
		String[] pack = {"org.renbevex.test.baddep"};
		// WARM_ON_ERROR leaves Broken unregistered while Fine still deploys.
		MBeanFactory warm = MBeanFactory.CreateFactory("warm", pack, MBeanFactory.ERROR.WARM_ON_ERROR);
		warm.startAndWait();
		MBeanServer server = warm.getMbeanServer();
		assertTrue(server.isRegistered(new ObjectName(MBeanFactory.getJndi(Fine.class))));
		assertFalse(server.isRegistered(new ObjectName(MBeanFactory.getJndi(Broken.class))));
		warm.stop();

		MBeanFactory strict = MBeanFactory.CreateFactory("strict", pack, MBeanFactory.ERROR.STOP_ON_ERROR);
		// STOP_ON_ERROR makes start itself throw for the same bad dependency.
		assertThrows(LocalDependencyException.class, strict::start);
	}
}
