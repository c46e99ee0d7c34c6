// Stand-in for the persistence library's set of rows: the library is not served by any registry.
package com.adventnet.persistence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds rows per table, in order; addRow skips a row already held, and updateRow just adds.
 */
public class DataObject {
	final Map<String, List<Row>> tables = new LinkedHashMap<>();

	public Iterator<Row> getRows(String tableName) {
		return tables.getOrDefault(tableName, Collections.emptyList()).iterator();
	}

	public Row getFirstRow(String tableName) {
		List<Row> rows = tables.get(tableName);
		return rows == null || rows.isEmpty() ? null : rows.get(0);
	}

	public void addRow(Row row) {
		List<Row> rows = tables.computeIfAbsent(row.getTableName(), t -> new ArrayList<>());
		if (!rows.contains(row)) {
			rows.add(row);
		}
	}

	public void updateRow(Row row) {
		addRow(row);
	}

	public boolean containsTable(String tableName) {
		return tables.containsKey(tableName) && !tables.get(tableName).isEmpty();
	}
}
