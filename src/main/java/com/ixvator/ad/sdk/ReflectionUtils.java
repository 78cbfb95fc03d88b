/*
 * Sets a field by name through reflection, searching the object's class and then each superclass.
 * A name declared nowhere is silently ignored; any other failure is logged and ends the search.
 */
package com.ixvator.ad.sdk;

import java.lang.reflect.Field;

class ReflectionUtils {

	private ReflectionUtils() {
		
	}
	
	/**
	 * 设置对象的私有字段，在对象的类及其父类中查找
	 */
	static void setField(Object target, String name, Object value) {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				field.set(target, value);
				return;
			} catch (NoSuchFieldException e) {
				// 继续在父类中查找
			} catch (Exception e) {
				AdLogger.debug("ReflectionUtils", e.getMessage());
				return;
			}
		}
	}
}
