package org.renbevex.test.deploy;

import org.renbevex.management.annotations.MBean;

/** A bean registered under its own JNDI name. */
@MBean(jndi = "bean:type=Remote")
public class Remote {
}
