/*
 * Turns raw binary document values into DBContentByteBuffer objects bound to the session's
 * execution context, and displays them through the content's own display string. Null becomes an
 * empty buffer, an existing buffer is reused or rebuilt depending on the copy flag, and ByteBuffer
 * or byte[] input is wrapped.
 */
package com.renritor.model.document.handlers;

import com.renritor.model.data.DBContentByteBuffer;

import java.nio.ByteBuffer;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.data.DBDContent;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class DocumentContentValueHandler extends DocumentBaseValueHandler {

    public static final DocumentContentValueHandler INSTANCE = new DocumentContentValueHandler();

    @Override
    public Class<DBDContent> getValueObjectType(DBSTypedObject attribute) {
        return DBDContent.class;
    }

    @Override
    public DBContentByteBuffer getValueFromObject(DBCSession session, DBSTypedObject type, Object object, boolean copy, boolean validateValue) throws DBCException {
        if (object == null) {
            // Null yields an empty content object, not null, so callers get a buffer even for a
            // missing value.
            return new DBContentByteBuffer(session.getExecutionContext());
        } else if (object instanceof DBContentByteBuffer) {
            DBContentByteBuffer src = (DBContentByteBuffer) object;
            // With copy set, a new buffer object is built around the source's data; otherwise the
            // same instance is returned.
            return copy ? new DBContentByteBuffer(session.getExecutionContext(), src.getData()) : src;
        } else if (object instanceof ByteBuffer) {
            return new DBContentByteBuffer(session.getExecutionContext(), (ByteBuffer)object);
        } else if (object instanceof byte[]) {
            // ByteBuffer.wrap shares the array rather than copying it, so later writes to that
            // byte array show through the content.
            return new DBContentByteBuffer(session.getExecutionContext(), ByteBuffer.wrap((byte[]) object));
        }
        // Any other type, for example a String, fails here with its class name in the message.
        throw new DBCException("Unsupported struct type: " + object.getClass().getName());
    }

    @Override
    public String getValueDisplayString(@NotNull DBSTypedObject column, Object value, @NotNull DBDDisplayFormat format) {
        if (value instanceof DBDContent) {
            String result = ((DBDContent) value).getDisplayString(format);
            // A content with no display string is rendered as the format's default text for null.
            if (result == null) {
                return super.getValueDisplayString(column, null, format);
            }
            return result;
        } else {
            return super.getValueDisplayString(column, value, format);
        }
    }

}
