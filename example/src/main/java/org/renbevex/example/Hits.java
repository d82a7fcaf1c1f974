package org.renbevex.example;

import org.renbevex.management.annotations.MBean;

/**
 * A standard MBean: a counter and the operation that moves it.
 */
@MBean
public class Hits implements HitsMBean {
	/**
	 * Starts at zero; each hit() adds one.
	 */
	int count =0;

	public int getCount() {
		return count;
	}

	public void hit() {
		count++;
	}
}
