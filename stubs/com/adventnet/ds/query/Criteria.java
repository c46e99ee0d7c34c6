// Stand-in for the persistence library's query criteria: the library is not served by any registry.
// Comparators: 0 equal, 8 in, 9 not in; any other is taken as in.
package com.adventnet.ds.query;

import com.adventnet.persistence.Row;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

public class Criteria {
	private Column column;
	private Object value;
	private int comparator;
	private boolean caseSensitive;
	private Criteria left, right;
	private boolean or;

	public Criteria(Column column, Object value, int comparator) {
		this(column, value, comparator, true);
	}

	public Criteria(Column column, Object value, int comparator, boolean caseSensitive) {
		this.column = column;
		this.value = value;
		this.comparator = comparator;
		this.caseSensitive = caseSensitive;
	}

	private Criteria(Criteria left, Criteria right, boolean or) {
		this.left = left;
		this.right = right;
		this.or = or;
	}

	public Criteria and(Criteria other) {
		return other == null ? this : new Criteria(this, other, false);
	}

	public Criteria or(Criteria other) {
		return other == null ? this : new Criteria(this, other, true);
	}

	// True when the rows, one per table name, meet the criteria.
	public boolean matches(Map<String, Row> rows) {
		if (left != null) {
			return or ? left.matches(rows) || right.matches(rows) : left.matches(rows) && right.matches(rows);
		}
		Row row = rows.get(column.getTableAlias());
		Object stored = row == null ? null : row.get(column.getColumnName());
		boolean found = false;
		for (Object candidate : value instanceof Object[] ? Arrays.asList((Object[]) value) : value instanceof Collection ? (Collection<?>) value : Arrays.asList(value)) {
			found |= same(stored, candidate);
		}
		// Any comparator other than 9 ends as a membership test, so a not-equal, greater-than or
		// like criterion matches as equality here, unlike the library, where each comparator has
		// its own test.
		return comparator == 9 ? !found : found;
	}

	private boolean same(Object stored, Object candidate) {
		if (stored == null || candidate == null) {
			return stored == candidate;
		}
		if (stored instanceof Number && candidate instanceof Number) {
			return ((Number) stored).doubleValue() == ((Number) candidate).doubleValue();
		}
		String a = String.valueOf(stored), b = String.valueOf(candidate);
		return caseSensitive ? a.equals(b) : a.equalsIgnoreCase(b);
	}
}
