/*
 * The only @MBean in the web test package, used by the listener test.
 */
package org.renbevex.test.web;

import org.renbevex.management.annotations.MBean;

@MBean
public class Probe {
}
