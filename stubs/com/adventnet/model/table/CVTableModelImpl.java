// Stand-in for the persistence library's table model: the library is not served by any registry.
// It holds only the number of rows that its query found.
package com.adventnet.model.table;

public class CVTableModelImpl {
	private final long totalRecordsCount;

	public CVTableModelImpl(long totalRecordsCount) {
		this.totalRecordsCount = totalRecordsCount;
	}

	public long getTotalRecordsCount() {
		return totalRecordsCount;
	}
}
