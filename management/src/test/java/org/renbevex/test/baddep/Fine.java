/*
 * A bean without dependencies, which still deploys beside the refused Broken.
 */
package org.renbevex.test.baddep;

import org.renbevex.management.annotations.MBean;

@MBean
public class Fine {
}
