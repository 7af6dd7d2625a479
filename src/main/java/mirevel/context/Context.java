/*
 * Keeps, per thread, a stack of frames, each wrapping an entered DynObject and a map of seeded
 * instances. Callers enter before doing lookups and exit in a finally, so frames nest and only the
 * top frame is consulted. Lookups by type check that frame's seeds before the object and its
 * prototype chain, while named and list lookups go straight to the object.
 */
package mirevel.context;

import com.google.common.collect.Maps;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import mirevel.core.DynObject;

/**
 * The per-thread stack of entered objects. Each frame holds its object and the seeds put there,
 * which lookups see before the object and its prototypes.
 */
public class Context {
	private static class Frame {
		final DynObject object;

		final Map<Class<?>, Object> seeds = Maps.newHashMap();

		Frame(DynObject object) {
			this.object = object;
		}
	}

	private static final ThreadLocal<Deque<Frame>> frames = new ThreadLocal<Deque<Frame>>() {
		@Override
		protected Deque<Frame> initialValue() {
			return new ArrayDeque<Frame>();
		}
	};

	public static void enter(DynObject object) {
		frames.get().push(new Frame(object));
	}

	public static void exit() {
		// Exiting with no frame entered throws NoSuchElementException from ArrayDeque.pop.
		frames.get().pop();
	}

	public static DynObject getPrototype() {
		// With nothing entered, peek returns null, so this method and every lookup throw
		// NullPointerException.
		return frames.get().peek().object;
	}

	public static <T> void seed(Class<T> type, T instance) {
		// A null instance clears the seed, so lookups fall back to the frame's object.
		if (instance == null) {
			frames.get().peek().seeds.remove(type);
		} else {
			frames.get().peek().seeds.put(type, instance);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T getInstance(Class<T> type) {
		Frame frame = frames.get().peek();
		Object seed = frame.seeds.get(type);
		// A seed hides the object's value for that type only in this frame; seeds of outer frames
		// are never consulted.
		return seed != null ? (T) seed : frame.object.getInstance(type);
	}

	public static <T> T getInstance(Class<T> type, String name) {
		return getPrototype().getInstance(type, name);
	}

	public static <T> T getInstance(String name) {
		return getPrototype().<T> getInstance(name);
	}

	public static <T> List<T> getListInstance(Class<T> type) {
		return getPrototype().getListInstance(type);
	}
}
