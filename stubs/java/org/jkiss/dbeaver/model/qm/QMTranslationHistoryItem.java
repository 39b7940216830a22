// Stand-in for the host platform's QMTranslationHistoryItem: only the members this plug-in calls.
package org.jkiss.dbeaver.model.qm;

public class QMTranslationHistoryItem {
}
