package mirevel.log;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

/**
 * Keeps records in memory until they are dumped to another handler.
 */
public class TdMemHandler implements ILogHandler {
	private final List<Map.Entry<TdLoggerLevel, String>> records = Lists.newArrayList();

	public synchronized void publish(TdLoggerLevel level, String record) {
		records.add(Maps.immutableEntry(level, record));
	}

	/**
	 * Hands on the records at or above the level and forgets them all.
	 */
	public synchronized void dumpTo(ILogHandler handler, TdLoggerLevel level) {
		for (Map.Entry<TdLoggerLevel, String> record : records) {
			if (record.getKey().compareTo(level) >= 0) {
				handler.publish(record.getKey(), record.getValue());
			}
		}
		records.clear();
	}
}
