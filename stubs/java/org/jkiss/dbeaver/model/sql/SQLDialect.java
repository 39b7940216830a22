// Stand-in for the host platform's SQLDialect: only the members this plug-in calls.
package org.jkiss.dbeaver.model.sql;

import java.util.Collection;

import org.jkiss.dbeaver.model.DBPIdentifierCase;

/**
 * The SQL flavour of a data source, as the editor and the query builders see it.
 */
public interface SQLDialect {

    /**
     * How a dialect writes an insert of several rows.
     */
    enum MultiValueInsertMode {
        /** One INSERT per row. */
        NOT_SUPPORTED,
        /** One INSERT with a VALUES list of all rows. */
        GROUP_ROWS
    }

    /**
     * Keywords that start a statement, offered first by completion.
     */
    Collection<String> getCompletionStatementKeywords();

    DBPIdentifierCase storesUnquotedCase();

    MultiValueInsertMode getDefaultMultiValueInsertMode();

    /**
     * Bit flags of the statements in which a catalog name may be written.
     */
    int getCatalogUsage();

    boolean supportsSubqueries();

    boolean supportsOrderByIndex();

    boolean supportsColumnIndexOrdering();
}
