/*
 * Works like the DAO factory but is typed and checked: getService caches one instance per
 * interface, and create builds it only when the class p.impl.Name, made from p.IName by dropping
 * the simple name's first character, carries @Service.
 */
package com.norrolix.common.service.locator;

import com.norrolix.common.service.Service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds service implementations by convention: for the interface p.IName one shared instance of
 * p.impl.Name, which must carry {@link Service}.
 */
public class ServiceLocator {

	private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<Class<?>, Object>();

	public static <T> T getService(Class<T> serviceInterface) {
		return serviceInterface.cast(SERVICES.computeIfAbsent(serviceInterface, ServiceLocator::create));
	}

	private static Object create(Class<?> serviceInterface) {
		String implName = serviceInterface.getPackageName() + ".impl." + serviceInterface.getSimpleName().substring(1);
		try {
			Class<?> impl = Class.forName(implName, true, serviceInterface.getClassLoader());
			// This IllegalStateException is not a ReflectiveOperationException, so it passes the
			// catch below unwrapped.
			if (!impl.isAnnotationPresent(Service.class))
				throw new IllegalStateException(implName + " is no @Service");
			return impl.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("No service " + implName + " for " + serviceInterface.getName(), e);
		}
	}
}
