// Stand-in for the persistence library's database access, which no registry serves: in-memory tables
// loaded from the reference data, then from the data.file JSON {"Table":[{"COLUMN":value,..}],..},
// whose tables replace those of the same name; every write saves all tables back to it.
package com.adventnet.persistence;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class DataAccess {
	private static final Map<String, List<Row>> TABLES = new LinkedHashMap<>();
	private static Path dataFile;

	public static synchronized void load() throws IOException {
		TABLES.clear();
		try (InputStream in = DataAccess.class.getResourceAsStream("/reference-data.json")) {
			read(new JSONObject(new JSONTokener(in)));
		}
		String file = System.getProperty("data.file");
		dataFile = file == null ? null : Path.of(file);
		if (dataFile != null && Files.exists(dataFile)) {
			read(new JSONObject(Files.readString(dataFile)));
		}
	}

	private static void read(JSONObject json) {
		for (String table : json.keySet()) {
			List<Row> rows = new ArrayList<>();
			for (Object item : json.getJSONArray(table)) {
				Row row = new Row(table);
				((JSONObject) item).keySet().forEach(column -> row.set(column, value(((JSONObject) item).get(column))));
				rows.add(row);
			}
			TABLES.put(table, rows);
		}
	}

	// Whole numbers are kept as Long, decimals as Double, JSON arrays and objects as their text.
	private static Object value(Object json) {
		if (json instanceof BigInteger || json instanceof BigDecimal) {
			return json instanceof BigInteger ? ((BigInteger) json).longValue() : ((BigDecimal) json).doubleValue();
		}
		return json == JSONObject.NULL ? null : json instanceof JSONObject || json instanceof JSONArray ? json.toString() : json;
	}

	private static List<Row> rows(String table) {
		return TABLES.computeIfAbsent(table, t -> new ArrayList<>());
	}

	private static Row copy(Row stored) {
		Row row = new Row(stored.getTableName());
		row.values.putAll(stored.values);
		row.source = stored;
		return row;
	}

	/**
	 * None of the calls here declare or throw DataAccessException, while the library's DataAccess
	 * calls declare it for database failures.
	 */
	public static synchronized DataObject get(String table, Criteria criteria) {
		DataObject result = new DataObject();
		rows(table).stream().filter(row -> criteria == null || criteria.matches(Map.of(table, row))).forEach(row -> result.addRow(copy(row)));
		return result;
	}

	// The rows of each table that take part in a joined row meeting the criteria; rows come back whole.
	public static synchronized DataObject get(SelectQuery selectQuery) {
		SelectQueryImpl query = (SelectQueryImpl) selectQuery;
		List<Map<String, Row>> joined = new ArrayList<>();
		rows(query.getTableName()).forEach(row -> joined.add(Map.of(query.getTableName(), row)));
		// The join type is ignored, so every join is inner: a combination with no matching
		// referenced row is dropped, where the library keeps it for a left join.
		for (Join join : query.joins) {
			for (Map<String, Row> combination : new ArrayList<>(joined)) {
				joined.remove(combination);
				for (Row row : rows(join.referencedTable)) {
					Criteria same = null;
					for (int i = 0; i < join.baseColumns.length; i++) {
						Object value = combination.containsKey(join.baseTable) ? combination.get(join.baseTable).get(join.baseColumns[i]) : null;
						same = new Criteria(Column.getColumn(join.referencedTable, join.referencedColumns[i]), value, 0).and(same);
					}
					if (same.matches(Map.of(join.referencedTable, row))) {
						Map<String, Row> wider = new HashMap<>(combination);
						wider.put(join.referencedTable, row);
						joined.add(wider);
					}
				}
			}
		}
		DataObject result = new DataObject();
		joined.stream().filter(rows -> query.criteria == null || query.criteria.matches(rows)).forEach(rows -> rows.values().forEach(row -> {
			if (result.tables.getOrDefault(row.getTableName(), List.of()).stream().noneMatch(taken -> taken.source == row)) {
				result.addRow(copy(row));
			}
		}));
		return result;
	}

	public static synchronized void add(DataObject dataObject) {
		dataObject.tables.values().forEach(list -> list.forEach(row -> {
			row.source = copy(row);
			rows(row.getTableName()).add(row.source);
		}));
		save();
	}

	// Writes each row back over the row it was read from; a new row is added.
	public static synchronized void update(DataObject dataObject) {
		DataObject added = new DataObject();
		dataObject.tables.values().forEach(list -> list.forEach(row -> {
			if (row.source == null) {
				added.addRow(row);
			}
			else {
				row.source.values.putAll(row.values);
			}
		}));
		add(added);
	}

	public static synchronized int delete(DeleteQuery deleteQuery) {
		DeleteQueryImpl query = (DeleteQueryImpl) deleteQuery;
		List<Row> rows = rows(query.tableName);
		int before = rows.size();
		rows.removeIf(row -> query.criteria == null || query.criteria.matches(Map.of(query.tableName, row)));
		save();
		return before - rows.size();
	}

	public static synchronized long newId(String table, String column) {
		return rows(table).stream().map(row -> row.getLong(column)).filter(id -> id != null).mapToLong(id -> id).max().orElse(0) + 1;
	}

	private static void save() {
		JSONObject json = new JSONObject();
		TABLES.forEach((table, rows) -> {
			json.put(table, new JSONArray());
			rows.forEach(row -> json.getJSONArray(table).put(new JSONObject(row.values)));
		});
		try {
			if (dataFile != null) {
				Files.writeString(dataFile, json.toString(1));
			}
		}
		catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
