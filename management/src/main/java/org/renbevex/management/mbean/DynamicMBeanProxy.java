/*
 * Exposes any object as a JMX DynamicMBean through reflection. The constructor scans the object's
 * public instance methods once, merges those with a set, get or is prefix into attributes, lists
 * every other method as an operation, and stores the result in info. getAttribute and setAttribute
 * find an attribute there by exact name and rebuild the accessor's method name from it. The bulk
 * forms call them item by item and drop failures, and invoke turns a signature of type names into
 * classes before calling the method.
 */
package org.renbevex.management.mbean;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.IntrospectionException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class DynamicMBeanProxy implements DynamicMBean {

	static final Logger logger = LoggerFactory.getLogger(DynamicMBeanProxy.class);
	
	/**
	 * Target of every reflective call; accessors and operations are looked up on its runtime
	 * class.
	 */
	final Object o;
	
	final ObjectName name;
	
	/**
	 * Built once by the constructor and only read afterwards, so getAttribute and setAttribute
	 * only see the attributes found at construction.
	 */
	MBeanInfo info;
	
	public DynamicMBeanProxy(ObjectName name, Object object) {
		this.o = object;
		this.name = name;

		// collect all attributes to get/set and operations
		ArrayList<MBeanAttributeInfo> attributes = new ArrayList<MBeanAttributeInfo>();
		// Every other public instance method becomes an operation named after the method, with
		// toGenericString as its description, so overloads appear as separate operations that
		// share one name.
		ArrayList<MBeanOperationInfo> operation = new ArrayList<MBeanOperationInfo>();
		// Suffixes go into a set, so getSize and setSize merge into the single name Size; prefixes
		// are matched on raw text, so a method such as issue is taken as an accessor for sue and
		// is not listed as an operation.
		Set<String> names = new HashSet<String>();
		// getMethods also returns public methods inherited from Object, so getClass yields a
		// read-only attribute named class, and toString, hashCode, equals, wait and notify become
		// operations.
		for (Method method : object.getClass().getMethods()) {
			// only public non-static methods
			if(Modifier.isStatic(method.getModifiers())) { continue; } 
			if(!Modifier.isPublic(method.getModifiers())) { continue; }
			
			// get and set collect in one list, who start with "get","is" or "set"
			if ( method.getName().startsWith("set") ) {
				try {
					// substring(3) on a bare "set" gives an empty suffix rather than throwing; the
					// attribute loop skips it.
					names.add(method.getName().substring(3));
				} catch (IndexOutOfBoundsException e) { }
			} else if ( method.getName().startsWith("get") ) {
				try {
					names.add(method.getName().substring(3));
				} catch (IndexOutOfBoundsException e) { }
			} else if ( method.getName().startsWith("is") ) {
				try {
					names.add(method.getName().substring(2));
				} catch (IndexOutOfBoundsException e) { }
			} else {
				// all others operations
				operation.add(new MBeanOperationInfo(method.toGenericString(), method));
			}
		}
		
		// get/set attributes
		for(String n : names) {
			if (n.length() ==0) continue;
			// setters should be got for correlative getter and setter in names, getter may be "get"/"is" flavors
			Method getter = null;
			Method setter = null;
			
			// setter
			String tmp = "set"+n;
			// getMethods has no defined order and parameter count is not checked here, so when
			// several public setX overloads exist, which one is taken is not fixed.
			for (Method method : object.getClass().getMethods()) {
				if ( method.getName().compareTo(tmp) == 0 && !Modifier.isStatic(method.getModifiers()) && Modifier.isPublic(method.getModifiers()) ) {
					setter = method;
					break;
				}
			}
			// getter "get" flavor
			tmp = "get"+n;
			for (Method method : object.getClass().getMethods()) {
				if ( method.getName().compareTo(tmp) == 0 && !Modifier.isStatic(method.getModifiers()) && Modifier.isPublic(method.getModifiers()) ) {
					getter = method;
					break;
				}
			}
			// getter "is" flavor, overwrites the "get" flavor
			tmp = "is"+n;
			for (Method method : object.getClass().getMethods()) {
				if ( method.getName().compareTo(tmp) == 0 && !Modifier.isStatic(method.getModifiers()) && Modifier.isPublic(method.getModifiers()) ) {
					getter = method;
					break;
				}
			}
			try {
				// Only the first character is lower-cased, e.g. MaxSize becomes maxSize and URL
				// becomes uRL; an inconsistent pair, such as a setter whose parameter type differs
				// from the getter's return type, makes the constructor throw, and the attribute is
				// then only logged and left out.
				attributes.add(new MBeanAttributeInfo(Character.toLowerCase(n.charAt(0)) + n.substring(1), "", getter, setter));
			} catch (IntrospectionException e) {
				logger.info("IntrospectionException for {} on {} attribute", name, n);
			}
		}
		
        // The MBean class name is the simple class name, the description is the ObjectName text,
        // and no constructors are advertised.
        info = new MBeanInfo(
        		object.getClass().getSimpleName(),
                name.toString(),
                attributes.toArray(new MBeanAttributeInfo[attributes.size()]),
                new MBeanConstructorInfo[0],
                operation.toArray(new MBeanOperationInfo[operation.size()]),
                null);
	}

	public Object getAttribute(String attribute)
			throws AttributeNotFoundException, javax.management.MBeanException,
			ReflectionException {
		
		// Linear, case-sensitive scan; the accessor name is rebuilt by upper-casing the first
		// character, so maxSize becomes getMaxSize, or isMaxSize when the getter was an is method.
		for(MBeanAttributeInfo attributeInfo : info.getAttributes()) {
			if (attributeInfo.getName().compareTo(attribute) == 0) {
				// with JMX naming convention
				String n;
				if (attributeInfo.isIs()) {
					n = "is"+Character.toUpperCase(attributeInfo.getName().charAt(0))+(attributeInfo.getName().length() > 1 ? attributeInfo.getName().substring(1) : "");
				} else if (attributeInfo.isReadable()) {
					n = "get"+Character.toUpperCase(attributeInfo.getName().charAt(0))+((attributeInfo.getName().length() > 1)?attributeInfo.getName().substring(1):"");
				} else {
					// A write-only attribute has no getter, so reading it reports the attribute as
					// not found.
					throw new AttributeNotFoundException();
				}
				try {
					return o.getClass().getMethod(n).invoke(o);
				} catch (Exception ex){
					// Exceptions thrown inside the getter also land here, wrapped first in
					// InvocationTargetException and then in ReflectionException.
					throw new ReflectionException(ex);
				}
			}
		}
		throw new AttributeNotFoundException();
	}

	public void setAttribute(Attribute attribute) throws AttributeNotFoundException,
			InvalidAttributeValueException, javax.management.MBeanException, ReflectionException {
		
		for (MBeanAttributeInfo attributeInfo : info.getAttributes()) {
			// Read-only attributes never match, so setting one falls through to
			// AttributeNotFoundException.
			if( attributeInfo.getName().compareTo(attribute.getName()) == 0 && attributeInfo.isWritable() ) {
				// in JMX naming convention
				String n = "set"+Character.toUpperCase(attributeInfo.getName().charAt(0))+(attributeInfo.getName().length() > 1?attributeInfo.getName().substring(1):"");
				try {
					// The setter is looked up by the attribute's declared type, primitives
					// included.
					Method method = o.getClass().getMethod(n, new Class[]{getClassForSignature(attributeInfo.getType())});
					// A null value for a primitive setter, or a value of the wrong type, makes
					// invoke throw IllegalArgumentException, which is reported as
					// ReflectionException.
					method.invoke(o, attribute.getValue());
				} catch (Exception ex){
					throw new ReflectionException(ex);
				}
				return;
			}
		}
		throw new AttributeNotFoundException();
	}


	/**
	 * Names that fail are logged and left out, so the result can be shorter than the request; a
	 * null array yields an empty list.
	 */
	public AttributeList getAttributes(String[] attributeNames) {
		AttributeList list = new AttributeList();
		try {
		  for(String attributeName: attributeNames) {
			 try {
				list.add(new Attribute(attributeName, getAttribute(attributeName)));
			 } catch (Exception e){
				 logger.warn("{} on getAttributes for {}", e.getClass().getSimpleName(), o);
			 }
		  }
		} catch(NullPointerException e) {
			logger.warn("{} on getAttributes for {}", e.getClass().getSimpleName(), o);
		}
		return list;
	}

	/**
	 * Only attributes whose setter ran without error are returned, as the caller's own Attribute
	 * objects; a null list yields an empty result.
	 */
	public AttributeList setAttributes(AttributeList attributes) {
		AttributeList list = new AttributeList();
		try {
		  for(Attribute attribute: attributes.asList()) {
			 try {
				setAttribute(attribute);
				list.add(attribute);
			 } catch (Exception e){
				 logger.warn("{} on setAttributes for {}", e.getClass().getSimpleName(), o);
			 }
		  }
		} catch(NullPointerException e) {
			logger.warn("{} on setAttributes for {}", e.getClass().getSimpleName(), o);
		}
		return list;
	}

	/**
	 * Resolves public methods, inherited ones included; a null signature ends as
	 * ReflectionException.
	 */
	public Object invoke(String actionName, Object[] params, String[] signature)
			throws javax.management.MBeanException, ReflectionException {
		try {
			// Each entry is a type name, e.g. {"int","java.lang.String"} resolves to
			// getMethod(actionName, int.class, String.class).
			Class[] array = new Class[signature.length];
			for(int i = 0; i < signature.length; i++) {
				array[i] = getClassForSignature(signature[i]);
			}
			Method method = o.getClass().getMethod(actionName, array);
			// Exceptions thrown by the target method come back as ReflectionException, not as
			// javax.management.MBeanException.
			return method.invoke(o, params);
		} catch (Exception e) {
			throw new ReflectionException(e);
		}
	}
	
	/**
	 * Primitive keywords are matched first because Class.forName cannot load them; other names
	 * load through this class's loader, which also accepts array descriptors such as
	 * [Ljava.lang.String;.
	 */
	private Class getClassForSignature(String className) throws ClassNotFoundException {
		if(className.equals("byte")) { 
			return byte.class;
		} else if(className.equals("short")) {
			return short.class;
		} else if(className.equals("int")) {
			return int.class;
		} else if(className.equals("long")) {
			return long.class;
		} else if(className.equals("char")) {
			return char.class;
		} else if(className.equals("float")) {
			return float.class;
		} else if(className.equals("double")) {
			return double.class;
		} else if(className.equals("boolean")) {
			return boolean.class;
		} else if(className.equals("void")) {
			return void.class;
		}
		return Class.forName(className);
	}

	/**
	 * Returns the same instance built by the constructor on every call.
	 */
	public MBeanInfo getMBeanInfo() {
		return info;
	}

}
