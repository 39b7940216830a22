/*
 * Checks the NoSQL dialect's keyword sets, the pattern that tells SQL text apart from other query
 * text, and that the tree icons resolve to SVG files.
 */
package com.renritor.model;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.jkiss.dbeaver.model.DBPKeywordType;
import org.jkiss.dbeaver.model.impl.sql.AbstractSQLDialect;

class NoSQLDialectTest {

    @Test
    void driverDialectKeepsSharedKeywords() {
        NoSQLDialect dialect = new NoSQLDialect() {
            {
                // Added through an anonymous subclass's initializer. The expected list ends with a
                // single FIND after the base keywords, so neither the repeated FIND nor SELECT
                // adds an entry.
                addCompletionStatementKeywords("FIND", "SELECT", "FIND");
            }
        };
        assertEquals(29, dialect.getKeywords(DBPKeywordType.KEYWORD).size());
        // List.copyOf keeps the iteration order of the returned collection, so that order is
        // pinned as well.
        assertEquals(List.of("FROM", "INTO", "UPDATE"), List.copyOf(dialect.getTableQueryKeywords()));
        assertEquals(9, dialect.getColumnQueryKeywords().size());
        // An empty anonymous AbstractSQLDialect supplies the base dialect's completion keywords.
        List<String> expected = new ArrayList<>(new AbstractSQLDialect() { }.getCompletionStatementKeywords());
        expected.add("FIND");
        assertEquals(expected, List.copyOf(dialect.getCompletionStatementKeywords()));
    }

    @Test
    void sqlPatternTellsSqlApart() {
        // Leading spaces or tabs, lowercase letters and a newline inside the text are all
        // accepted.
        for (String text : List.of("  SELECT *\nfrom t", "updates x", "use db", "\tDrop table t")) {
            assertTrue(NoSQLConstants.SQL_PATTERN.matcher(text).matches(), text);
        }
        // A bare keyword with nothing after it, a non-SQL command and a keyword that is not at the
        // start must all be rejected.
        for (String text : List.of("select", "show x", "db.find({})", "x select y")) {
            assertFalse(NoSQLConstants.SQL_PATTERN.matcher(text).matches(), text);
        }
    }

    @Test
    void treeIconsLoad() throws Exception {
        for (var icon : List.of(PROIcon.TREE_DATASET, PROIcon.TREE_DATASET_FOLDER)) {
            // Reading the location as a file URI needs the icons to sit in a folder on disk rather
            // than inside a jar.
            assertTrue(Files.readString(Path.of(new URI(icon.getLocation()))).startsWith("<svg"));
        }
        assertTrue(PROIcon.TREE_DATASET.getLocation().endsWith("/com/renritor/model/tree/dataset.svg"));
        assertTrue(PROIcon.TREE_DATASET_FOLDER.getLocation().endsWith("/com/renritor/model/tree/dataset_folder.svg"));
    }
}
