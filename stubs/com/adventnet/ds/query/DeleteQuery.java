// Stand-in for the persistence library's delete query: the library is not served by any registry.
package com.adventnet.ds.query;

public interface DeleteQuery {
	void setCriteria(Criteria criteria);
}
