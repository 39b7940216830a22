// Stand-in for the host platform's QMMObject: only the members this plug-in calls.
package org.jkiss.dbeaver.model.qm.meta;

/**
 * A query-manager meta object. It carries its meta type both by name ({@code type}) and by number
 * ({@code id}), so that its JSON form can be read back as the right class.
 */
public abstract class QMMObject {
    private final QMMetaObjectType type;
    private final int id;

    protected QMMObject(QMMetaObjectType type) {
        this.type = type;
        this.id = type.getId();
    }
}
