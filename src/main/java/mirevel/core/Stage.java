/*
 * Enumerates three stages: production, development and tool.
 */
package mirevel.core;

public enum Stage {
	PRODUCTION, DEVELOPMENT, TOOL
}
