/*
 * Read-only management interface exposing name, description, home, stage and running flag as
 * attributes.
 */
package mirevel.core.impl;

public interface ServerImplMBean {
	String getName();

	String getDesc();

	String getHome();

	String getStage();

	boolean isRunning();
}
