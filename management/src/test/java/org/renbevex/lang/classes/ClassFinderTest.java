/*
 * Tests ClassFinder against the test class folder and against a jar built on the fly. It checks
 * that @MBean classes are found in a package and in its subpackages, and that a class whose
 * interface is absent is skipped without failing the scan. It also checks that the empty package
 * still reaches the contents of the jar.
 */
package org.renbevex.lang.classes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renbevex.management.annotations.MBean;
import org.renbevex.test.deploy.Counter;
import org.renbevex.test.deploy.Remote;

class ClassFinderTest {

	@Test
	void findsAnnotatedClassesOfAPackageAndItsSubpackagesInAClassFolder() throws Exception {
		Set<String> names = new TreeSet<>();
		for (Class<?> c : new ClassFinder(getClass().getClassLoader(), "org.renbevex.test", false).whoImplement(MBean.class))
			names.add(c.getSimpleName());
		// The six names span the baddep and deploy subpackages; NotMBean and the interfaces are
		// scanned but carry no @MBean.
		assertEquals(Set.of("Agent", "Broken", "Counter", "Fine", "Remote", "Store"), names);
	}

	@Test
	void findsAnnotatedClassesInAJarAndSkipsThoseThatCannotLoad(@TempDir Path dir) throws Exception {
		Path jar = dir.resolve("beans.jar");
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar), new Manifest())) {
			// A directory entry for the package, so getResources on its path finds the jar.
			out.putNextEntry(new JarEntry("org/renbevex/test/"));
			// Counter cannot load there: its interface is left out
			for (Class<?> c : Arrays.asList(MBean.class, Remote.class, Counter.class)) {
				String entry = c.getName().replace('.', '/') + ".class";
				out.putNextEntry(new JarEntry(entry));
				try (InputStream in = c.getClassLoader().getResourceAsStream(entry)) {
					in.transferTo(out);
				}
			}
		}
		// The parent is the platform loader, so MBean, Remote and Counter resolve only from the
		// jar, and CounterMBean cannot resolve at all.
		try (URLClassLoader loader = new URLClassLoader(new URL[] {jar.toUri().toURL()}, ClassLoader.getPlatformClassLoader())) {
			// The empty package takes the manifest route in ClassFinder, since the jar has no
			// entry for the empty path.
			for (String pack : new String[] {"org.renbevex.test", ""}) {
				// The annotation is loaded through the jar loader, because the test loader's MBean
				// is a different class and isAnnotationPresent would not match it.
				Class[] found = new ClassFinder(loader, pack, false).whoImplement(loader.loadClass(MBean.class.getName()));
				assertEquals(1, found.length, pack);
				assertEquals(Remote.class.getName(), found[0].getName());
				assertSame(loader, found[0].getClassLoader());
			}
		}
	}
}
