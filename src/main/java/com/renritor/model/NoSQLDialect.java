/*
 * Base SQL dialect for NoSQL sources: the constructor loads the keyword lists from NoSQLConstants,
 * subclasses may add extra completion keywords, and the overrides turn off subqueries, multi-value
 * inserts and ordering by column index.
 */
package com.renritor.model;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jkiss.dbeaver.model.DBPIdentifierCase;
import org.jkiss.dbeaver.model.DBPKeywordType;
import org.jkiss.dbeaver.model.impl.sql.AbstractSQLDialect;

public abstract class NoSQLDialect extends AbstractSQLDialect {

    private final Set<String> completionStatementKeywords = new LinkedHashSet<>();

    public NoSQLDialect() {
        super();
        addKeywords(Arrays.asList(NoSQLConstants.NOSQL_DIALECT_KEYWORDS), DBPKeywordType.KEYWORD);
        addTableQueryKeywords(NoSQLConstants.NOSQL_ENTITY_KEYWORDS);
        addColumnQueryKeywords(NoSQLConstants.NOSQL_COLUMN_KEYWORDS);
    }

    /**
     * The set drops duplicates and keeps insertion order for completion lists.
     */
    protected void addCompletionStatementKeywords(String ... keywords) {
        Collections.addAll(completionStatementKeywords, keywords);
    }

    @Override
    public Collection<String> getCompletionStatementKeywords() {
        // Builds a new set on each call, with inherited keywords first and added ones after, so
        // callers never change the stored set.
        Set<String> keywords = new LinkedHashSet<>(super.getCompletionStatementKeywords());
        keywords.addAll(completionStatementKeywords);
        return keywords;
    }

    @Override
    public DBPIdentifierCase storesUnquotedCase() {
        return DBPIdentifierCase.MIXED;
    }

    @Override
    public MultiValueInsertMode getDefaultMultiValueInsertMode() {
        return MultiValueInsertMode.NOT_SUPPORTED;
    }

    @Override
    public int getCatalogUsage() {
        // Integer.MAX_VALUE has every bit below the sign bit set.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean supportsSubqueries() {
        return false;
    }

    @Override
    public boolean supportsOrderByIndex() {
        return false;
    }

    @Override
    public boolean supportsColumnIndexOrdering() {
        return false;
    }
}
