/*
 * A component that can be started and stopped and reports whether it is running.
 */
package mirevel.core;

public interface Lifecycle {
	void start();

	void stop();

	boolean isRunning();
}
