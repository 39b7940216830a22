// Stand-in for the host platform's DBUtils: only the members this plug-in calls.
package org.jkiss.dbeaver.model;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Adapters;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.data.DBDValue;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntityAssociation;
import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;
import org.jkiss.dbeaver.model.struct.DBSEntityAttributeRef;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraint;
import org.jkiss.dbeaver.model.struct.DBSEntityReferrer;
import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * Helpers over the host's model objects.
 */
public final class DBUtils {

    /**
     * Names written as they are; any other name is quoted.
     */
    private static final Pattern PLAIN_IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    private DBUtils() {
    }

    /**
     * The object as the given type: the object itself when it is one, else what it adapts to (an
     * IAdaptable's own answer first, then the platform's adapter factories), else null. A null
     * object gives null.
     */
    public static <T> T getAdapter(Class<T> adapterType, Object object) {
        if (object == null) {
            return null;
        }
        return Adapters.adapt(object, adapterType, true);
    }

    /**
     * True for null and for a value object that holds null.
     */
    public static boolean isNullValue(Object value) {
        return value == null || (value instanceof DBDValue dbValue && dbValue.isNull());
    }

    /**
     * The nearest object of the given type, starting with the object itself and going up its
     * parents; null when there is none.
     */
    public static <T> T getParentOfType(Class<T> type, DBSObject object) {
        for (DBSObject current = object; current != null; current = current.getParentObject()) {
            if (type.isInstance(current)) {
                return type.cast(current);
            }
        }
        return null;
    }

    /**
     * The column at the other end of an association for one of its columns, matched by position:
     * the referrer column at index i refers to the column at index i of the referenced constraint.
     * With reverse set, the given attribute is a referenced column and its referrer column is
     * returned. Null when the association or its referenced constraint has no columns, or the
     * attribute is not one of them.
     */
    public static DBSEntityAttribute getReferenceAttribute(
        DBRProgressMonitor monitor,
        DBSEntityAssociation association,
        DBSEntityAttribute attribute,
        boolean reverse) throws DBException
    {
        DBSEntityConstraint refConstraint = association.getReferencedConstraint();
        if (!(association instanceof DBSEntityReferrer referrer) || !(refConstraint instanceof DBSEntityReferrer referenced)) {
            return null;
        }
        List<? extends DBSEntityAttributeRef> ownRefs = referrer.getAttributeReferences(monitor);
        List<? extends DBSEntityAttributeRef> otherRefs = referenced.getAttributeReferences(monitor);
        if (reverse) {
            List<? extends DBSEntityAttributeRef> swap = ownRefs;
            ownRefs = otherRefs;
            otherRefs = swap;
        }
        if (ownRefs == null || otherRefs == null) {
            return null;
        }
        for (int i = 0; i < ownRefs.size() && i < otherRefs.size(); i++) {
            if (ownRefs.get(i).getAttribute() == attribute) {
                return otherRefs.get(i).getAttribute();
            }
        }
        return null;
    }

    /**
     * The object's name as it is written in SQL: as it is when made of letters, digits and
     * underscores (not starting with a digit), else in double quotes with inner quotes doubled.
     */
    public static String getQuotedIdentifier(DBSObject object) {
        String name = object.getName();
        if (name == null || PLAIN_IDENTIFIER.matcher(name).matches()) {
            return name;
        }
        return '"' + name.replace("\"", "\"\"") + '"';
    }

    /**
     * The names of the object's parents, outermost first, and its own, joined with '.'. The data
     * source and its container are not part of it: a table in a schema gives "schema.table".
     */
    public static String getObjectFullId(DBSObject object) {
        Deque<String> names = new ArrayDeque<>();
        for (DBSObject current = object;
             current != null && !(current instanceof DBPDataSourceContainer) && !(current instanceof DBPDataSource);
             current = current.getParentObject())
        {
            names.addFirst(current.getName());
        }
        return String.join(".", names);
    }
}
