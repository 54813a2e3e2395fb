/*
 * Resolves a DAO for an interface. An object registered with setDao is returned first; otherwise
 * the class named after the interface plus Impl is created by reflection.
 */
package cht.bss.externalcheck.dao;

import java.util.HashMap;
import java.util.Map;

public class DaoCreator {

	/**
	 * Static and shared by all callers, keyed by the interface's full class name.
	 */
	private static Map<String, Object> daoMap = new HashMap<String, Object>();

	/**
	 * 取得指定介面的DAO；有設定過的DAO優先回傳，否則建立介面名稱加上 Impl 的類別實例。
	 * 
	 * @param <T> 類別
	 * @param clazz 類別
	 * @return DAO
	 */
	@SuppressWarnings("unchecked")
	public static <T> T create(Class<?> clazz) {
		if (clazz == null) {
			return null;
		}
		String className = clazz.getName();
		if (daoMap.containsKey(className)) {
			return (T) daoMap.get(className);
		}
		className = className + "Impl";
		try {
			Class<T> daoClazz = (Class<T>) Class.forName(className);
			// Each call creates a new instance through the no-argument constructor, and created
			// DAOs are not stored in daoMap.
			return daoClazz.newInstance();
		} catch (SecurityException | ClassNotFoundException
				| InstantiationException | IllegalAccessException
				| IllegalArgumentException e) {
			throw new RuntimeException("無法建立指定的Dao: " + className);
		}
	}
	/**
	 * 設定特定類別的DAO，等DAO使用完畢之後，請呼叫{@link #clearDao(Class, Object)}。
	 * 
	 * @param clazz
	 * @param dao
	 */
	public static void setDao(Class<?> clazz, Object dao) {
		if (clazz != null && dao != null) {
			daoMap.put(clazz.getName(), dao);
		}
	}
	/**
	 * 移除特定類別的DAO。
	 * @param clazz
	 * @param dao
	 */
	public static void clearDao(Class<?> clazz, Object dao) {
		if (clazz != null && dao != null) {
			// The entry is removed only while it still maps to this same dao.
			daoMap.remove(clazz.getName(), dao);
		}
	}

}
