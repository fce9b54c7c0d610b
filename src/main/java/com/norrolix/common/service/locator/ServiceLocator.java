package com.norrolix.common.service.locator;

import com.norrolix.common.service.Service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds service implementations by convention: for the interface p.IName it returns one shared
 * instance of p.impl.Name, which must carry {@link Service} and implement the interface.
 */
public class ServiceLocator {

	private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<Class<?>, Object>();

	private ServiceLocator() {
	}

	/** The cached implementation of the service interface; failures are RuntimeExceptions. */
	public static <T> T getService(Class<T> serviceInterface) {
		Object service = SERVICES.get(serviceInterface);
		if (service == null) {
			// Created outside the map, so a service may look up other services while it is built.
			Object created = createService(serviceInterface);
			service = SERVICES.putIfAbsent(serviceInterface, created);
			if (service == null) {
				service = created;
			}
		}
		return serviceInterface.cast(service);
	}

	private static Object createService(Class<?> serviceInterface) {
		String simpleName = serviceInterface.getSimpleName();
		if (!serviceInterface.isInterface() || simpleName.length() < 2 || simpleName.charAt(0) != 'I') {
			throw new IllegalArgumentException("Not a service interface (p.IName): " + serviceInterface.getName());
		}
		String implName = serviceInterface.getPackage().getName() + ".impl." + simpleName.substring(1);
		Class<?> implClass;
		try {
			implClass = Class.forName(implName, true, serviceInterface.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("No implementation " + implName + " for " + serviceInterface.getName(), e);
		}
		if (!implClass.isAnnotationPresent(Service.class) || !serviceInterface.isAssignableFrom(implClass)) {
			throw new IllegalArgumentException(implName + " is not a @Service implementing " + serviceInterface.getName());
		}
		try {
			return implClass.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new RuntimeException("Cannot create the service " + implName + ": " + e.getMessage(), e);
		}
	}
}
