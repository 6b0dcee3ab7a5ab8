/*
 * Wraps one Querydsl JPAQuery and builds it by chained calls. Select fixes the projection; then
 * from, join, on, where, distinct, orderBy and page each change the wrapped query and return the
 * same wrapper. A final call runs it and gives the first row, all rows, or a page with its total.
 * The rows come back as the projected type or are converted by ParseUtil to another class.
 */
package com.melnelor.common.db.criteria;

import com.melnelor.common.util.ParseUtil;
import com.melnelor.common.util.StringUtil;
import com.querydsl.core.QueryResults;
import com.querydsl.core.types.EntityPath;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.OrderSpecifier;
import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.StringExpression;
import com.querydsl.jpa.impl.JPADeleteClause;
import com.querydsl.jpa.impl.JPAQuery;

import java.util.Arrays;
import java.util.List;

import javax.persistence.EntityManager;

/**
 * A Querydsl JPA query whose results can be handed on as other types.
 */
public class JpaQuery<T> {
    /**
     * Shared by all builder calls, so conditions added once stay on for every later fetch from
     * this wrapper.
     */
    private final JPAQuery<T> query;

    private JpaQuery(JPAQuery<T> query) {
        this.query = query;
    }

    public static <T> JpaQuery<T> select(EntityManager em, Expression<T> expression) {
        return new JpaQuery<>(new JPAQuery<>(em).select(expression));
    }

    public static JPADeleteClause delete(EntityManager em, EntityPath<?> path) {
        return new JPADeleteClause(em, path);
    }

    public JpaQuery<T> from(EntityPath<?>... paths) {
        query.from(paths);
        return this;
    }

    public JpaQuery<T> join(EntityPath<?> path) {
        query.join(path);
        return this;
    }

    public JpaQuery<T> on(Predicate... predicates) {
        query.on(predicates);
        return this;
    }

    public JpaQuery<T> where(Predicate... predicates) {
        query.where(predicates);
        return this;
    }

    /**
     * Keeps the rows where any of the paths contains the filter's keyword, ignoring case; a filter
     * without a keyword keeps all rows.
     */
    public JpaQuery<T> where(QueryFilter filter, StringExpression... paths) {
        if (filter != null && StringUtil.isNotEmpty(filter.getKeyword())) {
            query.where(Expressions.anyOf(
                    Arrays.stream(paths).map(path -> path.containsIgnoreCase(filter.getKeyword()))
                            .toArray(BooleanExpression[]::new)));
        }
        return this;
    }

    public JpaQuery<T> distinct() {
        query.distinct();
        return this;
    }

    public JpaQuery<T> orderBy(OrderSpecifier<?>... orders) {
        query.orderBy(orders);
        return this;
    }

    public JpaQuery<T> page(QueryFilter filter) {
        // A zero, negative or missing page size leaves the query unpaged, so every matching row is
        // fetched.
        if (filter != null && filter.getPageSize() != null && filter.getPageSize() > 0) {
            // A missing index reads as page 1; for example, pageIndex 3 with pageSize 20 skips 40
            // rows and takes 20.
            int pageIndex = filter.getPageIndex() == null ? 1 : filter.getPageIndex();
            // Widens to long before multiplying, so a large index times size cannot overflow int.
            query.offset((long) (pageIndex - 1) * filter.getPageSize()).limit(filter.getPageSize());
        }
        return this;
    }

    public T first() {
        // Fetches at most one row; null when nothing matches.
        return query.fetchFirst();
    }

    public <R> R first(Class<R> clazz) {
        return ParseUtil.parseValue(clazz, query.fetchFirst());
    }

    public List<T> toList() {
        return query.fetch();
    }

    public <R> List<R> toList(Class<R> clazz) {
        return ParseUtil.parseList(clazz, query.fetch());
    }

    public <R> QueryResult<R> toQueryResult(Class<R> clazz) {
        // Runs a count and a row query; the total ignores the page's offset and limit.
        QueryResults<T> results = query.fetchResults();
        return new QueryResult<>(results.getTotal(), ParseUtil.parseList(clazz, results.getResults()));
    }
}
