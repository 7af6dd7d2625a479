/*
 * Hands out per-key sequence numbers from counters built on first lookup; getSqn returns a key's
 * value and then advances it, while reset returns the value and puts it back to 1.
 */
package mirevel.service;

import com.google.common.base.Function;
import com.google.common.collect.MapMaker;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class SqnService {
    // Creates a counter starting at 1 the first time a key is requested
    private Map<String,AtomicLong> counters = new MapMaker().makeComputingMap(new Function<String, AtomicLong>() {
        @Override
        public AtomicLong apply(String input) {
            return new AtomicLong(1);
        }
    });


    public long getSqn(String key){
        // Example: the first call for a key returns 1 and the next returns 2.
        return counters.get(key).getAndIncrement();
    }

    public long reset(String key){
        // For a key never seen before, the counter is created first, so this returns 1.
        return counters.get(key).getAndSet(1);
    }

}
