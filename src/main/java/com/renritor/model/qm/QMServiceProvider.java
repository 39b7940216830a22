/*
 * Session provider that also exposes the currently active query manager service.
 */
package com.renritor.model.qm;

import org.jkiss.dbeaver.model.qm.QMSessionProvider;

public interface QMServiceProvider extends QMSessionProvider {
    QMService getActiveQueryManagerService();
}
