/*
 * Maps each DAO interface to one lazily made instance of the class named by the interface's
 * package plus .impl and its simple name less the leading I, so com.norrolix.manager.dao.IUserDao
 * gives com.norrolix.manager.dao.impl.UserDao.
 */
package com.norrolix.common.persistence.dao;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out DAOs: for the interface p.IName one shared instance of p.impl.Name.
 */
public class DaoFactory {

	private static final Map<Class<?>, Object> DAOS = new ConcurrentHashMap<Class<?>, Object>();

	public static Object getDao(Class<?> daoInterface) {
		// computeIfAbsent runs create at most once per interface, and the caller must cast the
		// returned Object; if create throws, nothing is cached and the next call tries again.
		return DAOS.computeIfAbsent(daoInterface, DaoFactory::create);
	}

	private static Object create(Class<?> daoInterface) {
		String simpleName = daoInterface.getSimpleName();
		if (!simpleName.startsWith("I"))
			throw new IllegalArgumentException("Not a DAO interface: " + daoInterface.getName());
		String implName = daoInterface.getPackageName() + ".impl." + simpleName.substring(1);
		try {
			Class<?> impl = Class.forName(implName, true, daoInterface.getClassLoader());
			return impl.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("No DAO " + implName + " for " + daoInterface.getName(), e);
		}
	}
}
