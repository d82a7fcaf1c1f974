/*
 * Thrown by MBeanFactory.doStart when a previous deployment thread is still running.
 */
package org.renbevex.management.mbean;

public class RunningException extends MBeanException {
	public RunningException() {}
	public RunningException(String msg) {
		super(msg);
	}
}
