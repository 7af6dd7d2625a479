/*
 * Builds loggers that archive by day, each writing a trace file and a business log file under two
 * root locators. File paths come from the current date each time a handler asks. Stage picks the
 * behaviour: TOOL sends everything to the console. DEVELOPMENT makes message loggers write
 * straight to their files. Any other stage buffers message records in memory until the first
 * setLogLevel call. subLogFactory nests both roots under one key and keeps the stage.
 */
package mirevel.log.impl;

import com.google.common.base.Supplier;

import java.io.File;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import mirevel.core.Stage;
import mirevel.log.IDailyLog;
import mirevel.log.ILog;
import mirevel.log.ILogHandler;
import mirevel.log.LogFactory;
import mirevel.log.Loggers;
import mirevel.log.MixedLogHandler;
import mirevel.log.TdDynFileHandler;
import mirevel.log.TdFileHandler;
import mirevel.log.TdLogger;
import mirevel.log.TdLoggerLevel;
import mirevel.log.TdMemHandler;
import mirevel.util.ResourceLocator;

/**
 * 进行日志归档等操作
 * 
 */
public class LogFactoryImpl implements LogFactory {
	/**
	 * 负责跟踪日志
	 */
	private final ResourceLocator trcLocator;

	/**
	 * 负责记录业务日志(实际为消息日志)
	 */
	private final ResourceLocator logLocator;

	private final Stage stage;

	/**
	 * @param _trcLocator
	 *            跟踪日志根目录
	 * @param _logLocator
	 *            业务日志根目录
	 */
	public LogFactoryImpl(ResourceLocator _trcLocator, ResourceLocator _logLocator, Stage _stage) {
		trcLocator = _trcLocator;
		logLocator = _logLocator;
		this.stage = _stage;
	}

	public LogFactoryImpl(File _trcDir, File _logDir, Stage _stage) {
		this.trcLocator = new ResourceLocator(_trcDir.getAbsolutePath());
		this.logLocator = new ResourceLocator(_logDir.getAbsolutePath());
		this.stage = _stage;
	}

	public LogFactoryImpl subLogFactory(String key) {
		return new LogFactoryImpl(trcLocator.subLocator(key), logLocator.subLocator(key), stage);
	}

	abstract static class DailyLogger extends TdLogger implements IDailyLog {

		protected final ILogHandler trcHandler;
		protected final ILogHandler logHandler;

		public DailyLogger(String key, String _level, ILogHandler _trcHandler, ILogHandler _logHandler) {
			// The base logger writes through both handlers at once; the two are also kept apart so
			// subclasses can reuse one, as createMsgLogger reuses logHandler.
			super(key, Loggers.toLevel(_level), new MixedLogHandler(_trcHandler, _logHandler));
			trcHandler = _trcHandler;
			logHandler = _logHandler;
		}
	}

	@Override
	public IDailyLog createDailyLog(String name, String level) {
		// 工具模式下输出到控制台
		if (this.stage == Stage.TOOL)
			return consoleLogger(name, level);
		ILogHandler trcHandler = createFileHandler(trcLocator, name, ".trc");
		ILogHandler logHandler = createFileHandler(logLocator, name, ".log");
		return new DailyLogger(name, level, trcHandler, logHandler) {
			@Override
			public ILog createMsgLogger(String mname, String mlevel) {
				// The message trace path is fixed when the logger is created, e.g. mname "order"
				// gives <yyyyMM>/<dd>/order.trc under the trace root for that day.
				String sdate = LogFactoryImpl.dirFmt.format(Instant.now());
				String trc = trcLocator.getFile(sdate + File.separator + mname + ".trc").getAbsolutePath();
				return LogFactoryImpl.this.createMsgLogger(logHandler, mname, mlevel, trc);
			}
		};
	}

	/**
	 * 显示消息在DOS屏上
	 */
	public static DailyLogger consoleLogger(String name, String level) {
		// Trace output goes to standard output and business output to standard error; message
		// loggers made from it use the plain console logger instead.
		return new DailyLogger(name, level, Loggers.namedAppendableHandler(name, System.out),
				Loggers.namedAppendableHandler(name, System.err)) {
			@Override
			public ILog createMsgLogger(String name, String level) {
				return Loggers.consoleLogger(name, level);
			}
		};
	}

	// ------------------------------按天归档-------------------------------------
	final static String DIR_PATTERN = "yyyyMM" + File.separator + "dd";
	/**
	 * The pattern yields a month directory holding a day directory, and the system default zone
	 * decides which day a moment falls in.
	 */
	public static final DateTimeFormatter dirFmt = DateTimeFormatter.ofPattern(DIR_PATTERN).withZone(
			ZoneId.systemDefault());

	private static ILogHandler createFileHandler(final ResourceLocator locator, final String name, final String suffix) {
		return new TdFileHandler(new Supplier<File>() {
			@Override
			public File get() {
				// The path is recomputed from the current instant on every call, so a call after
				// midnight in the system zone lands in the next day's directory.
				String sdate = dirFmt.format(Instant.now());
				String fileName = locator.getFile(sdate + File.separator + name + suffix).getAbsolutePath();
				return new File(fileName);
			}
		});
	}

	public ILog createMsgLogger(ILogHandler logHandler, String mname, String mlevel, String trcFile) {
		final TdLoggerLevel level = Loggers.toLevel(mlevel);
		TdDynFileHandler trcHandler = new TdDynFileHandler(trcFile);
		final MixedLogHandler mixedHandler = new MixedLogHandler(trcHandler, logHandler);
		// In development the message logger writes directly to the trace file and shared log
		// handler.
		if (this.stage == Stage.DEVELOPMENT) // 开发模式下不启用
			return new TdLogger(mname, level, mixedHandler);
		final TdMemHandler memHandler = new TdMemHandler();
		// Otherwise records go to memory first; the first setLogLevel sets the level, switches to
		// the mixed handler and replays the buffer filtered by the new level.
		return new TdLogger(mname, level, memHandler) {
			@Override
			public void setLogLevel(String lvl) {
				// Only the first call has any effect; later calls leave both the level and the
				// handler unchanged.
				if (!dumped) {
					dumped = true;
					super.setLogLevel(lvl);
					this.handler = mixedHandler;
					memHandler.dumpTo(mixedHandler, this.getLevel());
				}
			}

			private boolean dumped = false;

		};
	}
}
