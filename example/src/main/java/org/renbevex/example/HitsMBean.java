/*
 * Counter contract: read the count, and add one with hit.
 */
package org.renbevex.example;

public interface HitsMBean {
	int getCount();
	void hit();
}
