// Stand-in for the host platform's DBPKeywordType: only the members this plug-in calls.
package org.jkiss.dbeaver.model;

/**
 * Kind of a word in a dialect's keyword table.
 */
public enum DBPKeywordType {
    KEYWORD
}
