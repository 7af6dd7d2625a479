/*
 * Lifecycle base for containers. It combines the instance store inherited from DynObject with an
 * event center that delivers init, start, stop and destroy as annotation-typed events. Each phase
 * fires its events inside an Err scope and, if any listener recorded errors, logs them and throws.
 * The initialized and started flags turn repeated init or start calls into no-ops, and stop does
 * nothing unless the container is started.
 */
package mirevel.core.impl;

import com.google.common.base.Throwables;

import mirevel.annotations.AfterStart;
import mirevel.annotations.AfterStop;
import mirevel.annotations.BeforeStart;
import mirevel.annotations.BeforeStop;
import mirevel.annotations.Destroy;
import mirevel.annotations.Init;
import mirevel.annotations.Start;
import mirevel.annotations.Stop;
import mirevel.core.DynObject;
import mirevel.core.Lifecycle;
import mirevel.core.Stage;
import mirevel.engine.context.Err;
import mirevel.event.TdEventCenter;
import mirevel.exception.Errors;
import mirevel.exception.ErrorsException;
import mirevel.log.ILog;

public class ServiceContainer extends DynObject implements Lifecycle {
	/**
	 * Must be set through setLogger before any lifecycle method runs, since each of them logs.
	 */
	protected ILog logger;

	protected String name;

	protected String desc;

	protected TdEventCenter eventCenter = new TdEventCenter(); // 事件管理中心

	protected boolean initialized = false;

	protected boolean started = false;

	public ServiceContainer(String name, Stage stage) {
		this(name);
		setInstance(Stage.class, stage);
	}

	public ServiceContainer(String name) {
		this();
		this.name = name;
	}

	public ServiceContainer() {
		// The container and its event center are registered by type so that other code can look
		// them up.
		setInstance(ServiceContainer.class, this);
		setInstance(TdEventCenter.class, eventCenter);
	}

	public void init() throws Exception {
		if (this.initialized) {
			logger.info("服务已经初始化!");
			return;
		}

		// Err.enter returns the Errors collecting this scope's reports. The exit in finally keeps
		// scopes balanced even if firing throws.
		Errors errors = Err.enter();

		logger
				.info("-------------------------------------------------------");
		logger.info("firing init event...");
		try {
			this.eventCenter.fireEvent(Init.class);
		} finally {
			Err.exit();
		}
		// initialized stays false on failure, so a later init call fires Init again.
		if (errors.hasErrors()) {
			ErrorsException e = errors.toException("初始化错误！");
			logger.error(e, "%s init failed!", this.name);
			throw e;
		}

		initialized = true;
		logger.info(name + " init ok!");
	}

	/**
	 * BeforeStart and Start share one error scope. started is set after they succeed but before
	 * AfterStart, so an AfterStart failure leaves the container marked running.
	 */
	public void start() {
		if (this.started) {
			logger.info("服务已经启动!");
			return;
		}

		logger
				.info("-------------------------------------------------------");
		Errors errors = Err.enter();

		try {
			logger.info("firing BeforeStart event...");
			this.eventCenter.fireEvent(BeforeStart.class);

			logger.info("firing Start event...");
			this.eventCenter.fireEvent(Start.class);
		} finally {
			Err.exit();
		}

		if (errors.hasErrors()) {
			ErrorsException e = errors.toException();
			logger.error(e, "%s start failed!", this.name);
			// Throwables.propagate rethrows unchecked exceptions as they are and wraps checked
			// ones in RuntimeException, because start declares no checked exceptions.
			throw Throwables.propagate(e);
		}

		started = true;

		logger.info("firing AfterStart event...");
		errors = Err.enter();
		try {
			this.eventCenter.fireEvent(AfterStart.class);
		} finally {
			Err.exit();
		}

		if (errors.hasErrors()) {
			ErrorsException e = errors.toException();
			logger.error(e, "%s after start failed!", this.name);
			throw Throwables.propagate(e);
		}

		logger.info(name + " start ok!");
	}

	public void stop() {
		if (!started) {
			return;
		}

		logger.info("stoping %s", this.name);

		Errors errors = Err.enter();
		try {
			this.eventCenter.fireEvent(BeforeStop.class);
			this.eventCenter.fireEvent(Stop.class);
		} finally {
			Err.exit();
		}

		if (errors.hasErrors()) {
			ErrorsException e = errors.toException();
			logger.error(e, "%s stop failed!", this.name);
			throw Throwables.propagate(e);
		}

		// Cleared before AfterStop, so an AfterStop failure still leaves the container marked
		// stopped.
		started = false;

		errors = Err.enter();
		try {
			this.eventCenter.fireEvent(AfterStop.class);
		} finally {
			Err.exit();
		}

		if (errors.hasErrors()) {
			ErrorsException e = errors.toException();
			logger.error(e, "%s after stop failed!", this.name);
			throw Throwables.propagate(e);
		}

		logger.info(name + " stop ok!");
	}

	/**
	 * No flag is checked, so each call fires Destroy again, even on a container that was never
	 * started.
	 */
	public void destroy() {
		logger.info("destroy %s", this.name);

		Errors errors = Err.enter();
		try {
			this.eventCenter.fireEvent(Destroy.class);
		} finally {
			Err.exit();
		}

		if (errors.hasErrors()) {
			ErrorsException e = errors.toException();
			logger.error(e, "%s destroy failed!", this.name);
			throw Throwables.propagate(e);
		}

		logger.info(name + " destroy ok!");
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public boolean isRunning() {
		return this.started;
	}

	@Deprecated
	public void configEvent(Object ins) {
		this.eventCenter.configEvent(ins);
	}

	public ILog getLogger() {
		return logger;
	}

	public void setLogger(ILog logger) {
		// Also registered under ILog.class so that other code can look the logger up by type.
		this.logger = logger;
		this.setInstance(ILog.class, logger);
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

}
