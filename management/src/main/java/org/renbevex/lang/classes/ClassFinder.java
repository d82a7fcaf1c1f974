package org.renbevex.lang.classes;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds the classes of a package and of its subpackages that a class loader sees, in class folders
 * and in jars. The package "" means every package.
 */
@SuppressWarnings("rawtypes")
public class ClassFinder {
	static final Logger logger = LoggerFactory.getLogger(ClassFinder.class);
	final List<Class> classes =new ArrayList<Class>();

	/**
	 * Scans the package and loads each class found; a class that cannot be loaded is skipped.
	 * 
	 * @param loader the class loader to scan and load with
	 * @param pack the package, "" for every package
	 * @param initialize whether the static initialisers of the loaded classes run
	 * @throws IOException if a class folder or a jar cannot be read
	 */
	public ClassFinder(ClassLoader loader, String pack, boolean initialize) throws IOException {
		String path =pack.replace('.', '/');
		// "a.b" gives path "a/b" and prefix "a/b/", so the jar entry "a/bc/X.class" does not
		// match. "" gives an empty prefix that matches every entry.
		String prefix =path.length() ==0?"":path+"/";
		// sorted, so the scan order is the same on every machine
		Set<String> names =new TreeSet<String>();
		List<URL> roots =Collections.list(loader.getResources(path));
		// a jar holds no entry for "", its manifest finds it
		if (path.length() ==0) roots.addAll(Collections.list(loader.getResources(JarFile.MANIFEST_NAME)));
		for (URL url :roots){
			URLConnection connection =url.openConnection();
			if (connection instanceof JarURLConnection){
				// Without caching, getJarFile returns a JarFile of its own, so closing it below
				// cannot close one that other code shares.
				connection.setUseCaches(false);
				try (JarFile jar =((JarURLConnection)connection).getJarFile()){
					for (Enumeration<JarEntry> en =jar.entries(); en.hasMoreElements();){
						String entry =en.nextElement().getName();
						if (entry.startsWith(prefix)) add(names, entry);
					}
				}
			}else if ("file".equals(url.getProtocol())){
				try {
					walk(names, new File(url.toURI()), prefix);
				} catch (URISyntaxException e) {
					throw new IOException(e);
				}
			}
		}
		for (String name :names){
			try {
				// With initialize false, static initialisers wait until first use. LinkageError
				// covers classes whose own dependencies cannot be loaded.
				classes.add(Class.forName(name, initialize, loader));
			} catch (ClassNotFoundException | LinkageError e) {
				logger.debug("{} skipped : {}", name, e.toString());
			}
		}
	}

	/**
	 * @param type the annotation looked for
	 * @return the classes found that carry the annotation
	 */
	@SuppressWarnings("unchecked")
	public Class[] whoImplement(Class type) {
		List<Class> found =new ArrayList<Class>();
		for (Class c :classes){
			// isAnnotationPresent only sees annotations retained at run time.
			if (c.isAnnotationPresent(type)) found.add(c);
		}
		return found.toArray(new Class[found.size()]);
	}

	private static void walk(Set<String> names, File dir, String prefix) {
		File[] files =dir.listFiles();
		// listFiles gives null for a path that is not a readable directory, which then adds
		// nothing.
		if (files ==null) return;
		for (File f :files){
			if (f.isDirectory()) walk(names, f, prefix+f.getName()+"/");
			else add(names, prefix+f.getName());
		}
	}

	private static void add(Set<String> names, String entry) {
		// 6 is the length of ".class": "a/b/C.class" becomes "a.b.C", and a nested class comes out
		// as "a.b.C$D".
		if (entry.endsWith(".class")) names.add(entry.substring(0, entry.length()-6).replace('/', '.'));
	}
}
