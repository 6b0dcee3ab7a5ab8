package com.melnelor.common.db.criteria;

import com.melnelor.common.util.data.DistSerializable;

import java.util.List;

/**
 * One page of a search, with the number of rows that match in all.
 */
public class QueryResult<T> implements DistSerializable {
    private static final long serialVersionUID = 1L;

    private final long total;

    private final List<T> rows;

    public QueryResult(long total, List<T> rows) {
        this.total = total;
        this.rows = rows;
    }

    public long getTotal() {
        return total;
    }

    public List<T> getRows() {
        return rows;
    }
}
