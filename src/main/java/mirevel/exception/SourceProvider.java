/*
 * Finds the caller by walking a fresh stack trace and returning the first frame whose class is not
 * in the skip set. The default provider skips only its own class, which drops the get frame.
 * plusSkippedClasses returns a new provider with more names, leaving this one unchanged.
 */
package mirevel.exception;

import com.google.common.collect.ImmutableSet;

/**
 * Names the code that called in: the first stack frame outside the skipped classes.
 */
public class SourceProvider {
	public static final SourceProvider DEFAULT_INSTANCE = new SourceProvider(
			ImmutableSet.of(SourceProvider.class.getName()));

	private final ImmutableSet<String> skipped;

	private SourceProvider(ImmutableSet<String> skipped) {
		this.skipped = skipped;
	}

	public SourceProvider plusSkippedClasses(Class<?>... classes) {
		ImmutableSet.Builder<String> builder = ImmutableSet.<String> builder().addAll(skipped);
		for (Class<?> c : classes) {
			builder.add(c.getName());
		}
		return new SourceProvider(builder.build());
	}

	public Object get() {
		for (StackTraceElement element : new Throwable().getStackTrace()) {
			if (!skipped.contains(element.getClassName())) {
				return element;
			}
		}
		// Reached only when every frame belongs to a skipped class.
		return null;
	}
}
