package com.melnelor.common.db.criteria;

import com.melnelor.common.util.data.DistSerializable;

/**
 * A search: the text to look for and the page to return (pages count from 1; no page size, no
 * paging).
 */
public class QueryFilter implements DistSerializable {
    private static final long serialVersionUID = 1L;

    private String keyword;

    private Integer pageIndex;

    private Integer pageSize;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public Integer getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(Integer pageIndex) {
        this.pageIndex = pageIndex;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }
}
