package org.renbevex.test.baddep;

import org.renbevex.management.annotations.LocalDependencies;
import org.renbevex.management.annotations.MBean;

/** Depends on a class that is not an MBean. */
@MBean
@LocalDependencies(NotMBean.class)
public class Broken {
}
