// Stand-in for the persistence library's table row: the library is not served by any registry.
// Whole numbers are kept as Long and decimals as Double.
package com.adventnet.persistence;

import java.util.LinkedHashMap;
import java.util.Map;

public class Row {
	private final String tableName;
	final Map<String, Object> values = new LinkedHashMap<>();
	// The stored row this one was read from; null for a row not yet stored.
	Row source;

	public Row(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}

	public Object get(String column) {
		return values.get(column);
	}

	public void set(String column, Object value) {
		values.put(column, value instanceof Integer ? Long.valueOf((Integer) value) : value);
	}

	public Long getLong(String column) {
		Object value = values.get(column);
		return value == null ? null : ((Number) value).longValue();
	}

	public boolean getBoolean(String column) {
		return Boolean.parseBoolean(String.valueOf(values.get(column)));
	}

	public Map<String, Object> getValues() {
		return values;
	}
}
