// Stand-in for the host platform's AbstractSQLDialect: only the members this plug-in calls.
package org.jkiss.dbeaver.model.impl.sql;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.jkiss.dbeaver.model.DBPIdentifierCase;
import org.jkiss.dbeaver.model.DBPKeywordType;
import org.jkiss.dbeaver.model.sql.SQLDialect;

/**
 * Base of the SQL dialects: a keyword table (each word upper-cased, with its kind), the words after
 * which an entity name follows (FROM, INTO) and those after which column names follow (SELECT,
 * WHERE). A new dialect's tables are empty; subclasses fill them in their constructor.
 */
public abstract class AbstractSQLDialect implements SQLDialect {

    /**
     * Statement keywords the base offers for completion, in this order.
     */
    private static final List<String> BASE_COMPLETION_STATEMENT_KEYWORDS = List.of(
        "SELECT", "INSERT", "UPDATE", "DELETE", "MERGE", "CREATE", "ALTER", "DROP", "WITH");

    private final Map<String, DBPKeywordType> keywords = new LinkedHashMap<>();
    private final Set<String> tableQueryKeywords = new LinkedHashSet<>();
    private final Set<String> columnQueryKeywords = new LinkedHashSet<>();

    protected AbstractSQLDialect() {
    }

    /**
     * Adds words to the keyword table; a word already there takes the new kind.
     */
    protected void addKeywords(Collection<String> words, DBPKeywordType type) {
        for (String word : words) {
            keywords.put(word.toUpperCase(Locale.ENGLISH), type);
        }
    }

    protected void addTableQueryKeywords(String... words) {
        for (String word : words) {
            tableQueryKeywords.add(word.toUpperCase(Locale.ENGLISH));
        }
    }

    protected void addColumnQueryKeywords(String... words) {
        for (String word : words) {
            columnQueryKeywords.add(word.toUpperCase(Locale.ENGLISH));
        }
    }

    /**
     * The words of the keyword table of one kind, in the order they were added.
     */
    public Set<String> getKeywords(DBPKeywordType type) {
        Set<String> result = new LinkedHashSet<>();
        for (Map.Entry<String, DBPKeywordType> entry : keywords.entrySet()) {
            if (entry.getValue() == type) {
                result.add(entry.getKey());
            }
        }
        return result;
    }

    public Set<String> getTableQueryKeywords() {
        return Collections.unmodifiableSet(tableQueryKeywords);
    }

    public Set<String> getColumnQueryKeywords() {
        return Collections.unmodifiableSet(columnQueryKeywords);
    }

    @Override
    public Collection<String> getCompletionStatementKeywords() {
        return BASE_COMPLETION_STATEMENT_KEYWORDS;
    }

    @Override
    public DBPIdentifierCase storesUnquotedCase() {
        return DBPIdentifierCase.UPPER;
    }

    @Override
    public MultiValueInsertMode getDefaultMultiValueInsertMode() {
        return MultiValueInsertMode.GROUP_ROWS;
    }

    @Override
    public int getCatalogUsage() {
        return 0;
    }

    @Override
    public boolean supportsSubqueries() {
        return true;
    }

    @Override
    public boolean supportsOrderByIndex() {
        return true;
    }

    @Override
    public boolean supportsColumnIndexOrdering() {
        return true;
    }
}
