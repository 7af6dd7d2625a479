package mirevel.license.impl;

/**
 * STAND-IN: the licence check of the platform is not part of this project. This stand-in refuses
 * every time; no key, file, date or setting passes it.
 */
public class License {
	public static License getLicense() {
		throw new IllegalStateException("License refused: this build has no licence check (stand-in)");
	}
}
