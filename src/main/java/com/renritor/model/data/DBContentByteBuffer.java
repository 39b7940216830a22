/*
 * Wraps a nullable ByteBuffer as binary cell content that acts as its own content storage. It
 * keeps the first buffer as originalData and the current one as data; updateContents replaces data
 * with a copy of another storage's stream, while resetContents and release point data back at
 * originalData. Stream, reader, length, display text, raw and cached value all read data, and a
 * clone shares both buffers with its source. Null data is what isNull reports as a null value, and
 * it reads as an empty stream of length zero.
 */
package com.renritor.model.data;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.ByteBuffer;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBValueFormatting;
import org.jkiss.dbeaver.model.data.DBDBinaryFormatter;
import org.jkiss.dbeaver.model.data.DBDContentCached;
import org.jkiss.dbeaver.model.data.DBDContentStorage;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDValueCloneable;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.impl.data.AbstractContent;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.utils.CommonUtils;

public class DBContentByteBuffer extends AbstractContent implements DBDValueCloneable, DBDContentStorage, DBDContentCached {

    private static final Log log = Log.getLog(DBContentByteBuffer.class);

    /**
     * Buffer the content started with; restored by resetContents and release.
     */
    private ByteBuffer originalData;
    /**
     * Current buffer; null means the value is null.
     */
    private ByteBuffer data;

    public DBContentByteBuffer(DBCExecutionContext executionContext) {
        super(executionContext);
        this.originalData = null;
        this.data = null;
    }

    /**
     * Both fields start as the same buffer, so an immediate resetContents changes nothing.
     */
    public DBContentByteBuffer(DBCExecutionContext executionContext, ByteBuffer data) {
        super(executionContext);
        this.originalData = data;
        this.data = data;
    }

    /**
     * The clone shares the same buffer objects, not copies of their bytes.
     */
    private DBContentByteBuffer(DBContentByteBuffer copyFrom) {
        super(copyFrom);
        this.data = copyFrom.data;
        this.originalData = copyFrom.originalData;
    }

    public ByteBuffer getData() {
        return data;
    }

    @Override
    public InputStream getContentStream() throws IOException {
        if (data == null) {
            return new ByteArrayInputStream(new byte[0]);
        }

        // Streams the buffer's whole backing array from index zero; a read-only or direct buffer
        // has no accessible array and array() throws.
        return new ByteArrayInputStream(data.array());
    }

    /**
     * Decodes bytes with the data source's default binary file encoding taken from getCharset.
     */
    public Reader getContentReader() throws IOException {
        return new InputStreamReader(getContentStream(), getCharset());
    }

    @Override
    public long getContentLength() {
        if (data == null) {
            return 0;
        }
        // Length is the buffer's limit, e.g. 16 for a buffer wrapped around a 16-byte array.
        return data.limit();
    }

    public String getCharset() {
        return DBValueFormatting.getDefaultBinaryFileEncoding(executionContext.getDataSource());
    }

    /**
     * The storage copy is the same shallow clone cloneValue makes.
     */
    @Override
    public DBContentByteBuffer cloneStorage(DBRProgressMonitor monitor) throws IOException {
        return cloneValue(monitor);
    }

    public String getContentType() {
        return "application/octet-stream";
    }

    /**
     * The content is its own storage, so nothing is loaded and the monitor is unused.
     */
    public DBDContentStorage getContents(DBRProgressMonitor monitor) throws DBCException {
        return this;
    }

    /**
     * Null storage makes the value null; in both branches the content ends marked modified and the
     * method returns false.
     */
    public boolean updateContents(DBRProgressMonitor monitor, DBDContentStorage storage) throws DBException {
        if (storage == null) {
            data = null;
        } else {
            try (InputStream is = storage.getContentStream()) {
                // The buffer is sized from the declared length and read until it is full or the
                // stream ends. A shorter stream is only logged; unread positions stay zero.
                byte[] tmpBuf = new byte[(int)storage.getContentLength()];
                int count = is.readNBytes(tmpBuf, 0, tmpBuf.length);
                if (count != tmpBuf.length) {
                    log.warn("Actual content length (" + count + ") is less than declared (" + tmpBuf.length + ")");
                }
                // The new buffer wraps the whole temporary array, so its limit equals the declared
                // length; originalData stays untouched for a later reset.
                data = ByteBuffer.wrap(tmpBuf);
            } catch (IOException e) {
                // Read failures surface as DBCException with the IOException as cause.
                throw new DBCException("IO error while reading content", e);
            }
        }
        modified = true;
        return false;
    }

    /**
     * After this, isNull, length and display text reflect the starting value again and the
     * modified flag is cleared.
     */
    public void resetContents() {
        data = originalData;
        modified = false;
    }

    public Object getRawValue() {
        return data;
    }

    public boolean isNull() {
        return data == null;
    }

    /**
     * Unlike resetContents, release leaves the modified flag as it is.
     */
    public void release() {
        data = originalData;
    }

    /**
     * Null data shows as null. Only the UI format is cut to the resultset.binary.stringMaxLength
     * preference, with the full length appended: 300 bytes with a limit of 100 format the first
     * 100 bytes followed by "... [300]". Other formats render every byte.
     */
    @Override
    public String getDisplayString(DBDDisplayFormat format) {
        if (data == null) {
            return null;
        }
        DBDBinaryFormatter formatter = DBValueFormatting.getBinaryPresentation(executionContext.getDataSource());
        int maxLength = executionContext.getDataSource().getContainer().getPreferenceStore().getInt("resultset.binary.stringMaxLength");
        int length = data.limit();
        if (format == DBDDisplayFormat.UI && length > maxLength) {
            length = maxLength;
        }
        String string = formatter.toString(data.array(), 0, length);
        if (length == data.limit()) {
            return string;
        }
        return string + "... [" + data.limit() + "]";
    }

    @Override
    public DBContentByteBuffer cloneValue(DBRProgressMonitor monitor) {
        return new DBContentByteBuffer(this);
    }

    @Override
    public Object getCachedValue() {
        return data;
    }

    /**
     * Equality compares only the current buffers via CommonUtils.equalObjects, ignoring
     * originalData and the modified flag.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof DBContentByteBuffer) {
            return CommonUtils.equalObjects(data, ((DBContentByteBuffer) obj).data);
        }
        return false;
    }

}
