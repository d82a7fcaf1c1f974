/*
 * It has no @MBean, so the local dependency that Broken declares cannot resolve.
 */
package org.renbevex.test.baddep;

public class NotMBean {
}
