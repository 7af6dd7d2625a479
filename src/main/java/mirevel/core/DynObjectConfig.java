/*
 * Runs one configuration pass over a set of modules against a target DynObject. config enters the
 * target into Context and opens a fresh Errors scope. It seeds itself and that Errors so module
 * code can reach them, and instantiates modules given as classes. It then calls the BeforeConfig
 * methods of every module, then the Config methods.
 */
package mirevel.core;

import com.google.common.collect.Lists;

import java.lang.annotation.Annotation;
import java.util.List;

import org.eclipse.xtext.xbase.lib.Exceptions;

import mirevel.annotations.BeforeConfig;
import mirevel.annotations.Config;
import mirevel.context.Context;
import mirevel.engine.context.Err;
import mirevel.exception.Errors;
import mirevel.exception.ErrorsException;
import mirevel.log.ILog;
import mirevel.util.MethodUtils;

/**
 * Creates the modules inside the target's context, then runs their BeforeConfig and Config
 * methods. Errors recorded meanwhile fail the whole config.
 */
public class DynObjectConfig {
	/**
	 * Each entry is either a Class, built with its no-arg constructor, or an object used as is.
	 */
	private final Object[] modules;

	/**
	 * Filled by config in module order; CallAnnotatedMethod walks it in the same order.
	 */
	private final List<Object> instances = Lists.newArrayList();

	private DynObjectConfig(Object[] modules) {
		this.modules = modules;
	}

	public static DynObjectConfig configure(Object... modules) {
		return new DynObjectConfig(modules);
	}

	public void config(ILog logger, DynObject target) throws ErrorsException {
		Context.enter(target);
		Errors errors = Err.enter();
		try {
			Context.seed(DynObjectConfig.class, this);
			Context.seed(Errors.class, errors);
			for (Object module : modules) {
				logger.info("create module : %s", module);
				instances.add(module instanceof Class ? ((Class<?>) module).newInstance() : module);
			}
			CallAnnotatedMethod(BeforeConfig.class);
			CallAnnotatedMethod(Config.class);
		} catch (InstantiationException | IllegalAccessException e) {
			throw Exceptions.sneakyThrow(e);
		} finally {
			Err.exit();
			Context.exit();
		}
		// Errors added through Err during the pass land here because Err.enter pushed this object
		// as the top scope, so the check still sees them after exit.
		if (errors.hasErrors()) {
			throw errors.toException("配置模块出错!");
		}
	}

	/**
	 * Calls the methods carrying this annotation on every module of the config in progress.
	 */
	public static void CallAnnotatedMethod(Class<? extends Annotation> annotation) throws ErrorsException {
		// Needs a config running on this thread, since the instance list comes from the Context
		// seed.
		for (Object module : Context.getInstance(DynObjectConfig.class).instances) {
			MethodUtils.callAnnotatedMethod(module, annotation);
		}
	}
}
