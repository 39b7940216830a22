// Stand-in for the host platform's DBDValueHint: only the members this plug-in calls.
package org.jkiss.dbeaver.model.data.hints;

/**
 * A hint shown next to a cell value.
 */
public interface DBDValueHint {

    /**
     * Kind of a hint.
     */
    enum HintType {
        STRING
    }

    /**
     * How a hint's text is shown.
     */
    enum HintStyle {
        NORMAL,
        ERROR
    }

    HintType getHintType();

    String getHintText();

    String getHintDescription();

    HintStyle getHintStyle();
}
