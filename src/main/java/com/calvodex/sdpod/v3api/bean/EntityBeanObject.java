/*
 * A JSONObject holding one entity's data, whose nested references are themselves
 * EntityBeanObjects. clone copies deeply, so changing the copy leaves the original as it was.
 */
package com.calvodex.sdpod.v3api.bean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An entity's data as JSON; references are beans too.
 */
public class EntityBeanObject extends JSONObject {

	public Long getId() {
		return isNull("id") ? null : getLong("id");
	}

	public EntityBeanObject getEntityBeanObject(String key) {
		return opt(key) instanceof EntityBeanObject ? (EntityBeanObject) opt(key) : null;
	}

	@Override
	public EntityBeanObject clone() {
		try {
			// Builds the runtime subclass through its no-argument constructor, so a subclass such
			// as TimerBean clones as itself.
			EntityBeanObject copy = getClass().getDeclaredConstructor().newInstance();
			keySet().forEach(key -> copy.put(key, copyOf(get(key))));
			return copy;
		}
		catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object copyOf(Object value) {
		if (value instanceof EntityBeanObject) {
			return ((EntityBeanObject) value).clone();
		}
		if (value instanceof JSONObject) {
			// Plain JSON objects and arrays are copied by reparsing their text; other values are
			// shared as they are.
			return new JSONObject(value.toString());
		}
		return value instanceof JSONArray ? new JSONArray(value.toString()) : value;
	}
}
