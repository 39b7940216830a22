/*
 * Round-trips query manager meta objects through Gson with two QMMObject type adapters, one from
 * this package and one from the serializer package, and checks their error messages. Serializing
 * with QMMObject as the declared type sends both directions through the registered adapter, which
 * must restore the concrete subclass. A third Gson pins the exact JSON of a statement with its
 * connection nested inside.
 */
package com.renritor.model.qm;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.renritor.model.qm.serializer.QMNestedConnectionInfoSerializer;

import org.jkiss.dbeaver.model.qm.meta.QMMConnectionInfo;
import org.jkiss.dbeaver.model.qm.meta.QMMObject;
import org.jkiss.dbeaver.model.qm.meta.QMMProjectInfo;
import org.jkiss.dbeaver.model.qm.meta.QMMStatementInfo;
import org.junit.jupiter.api.Test;

class QMJsonTest {

    private static final Gson BY_ID = new GsonBuilder().registerTypeAdapter(QMMObject.class, new QMTypeAdapter()).create();
    private static final Gson BY_TYPE = new GsonBuilder()
        .registerTypeAdapter(QMMObject.class, new com.renritor.model.qm.serializer.QMTypeAdapter()).create();

    @Test
    void writesAndReadsMetaObjects() {
        QMMConnectionInfo connection = new QMMConnectionInfo("ds1", "Orders", "pg", new QMMProjectInfo("p1", "General", "/work/p1"), "jdbc:x:secret");
        QMMStatementInfo statement = new QMMStatementInfo(connection, "select 1");
        for (Gson gson : new Gson[] {BY_ID, BY_TYPE}) {
            // The cast checks that the adapter restores the subclass, and the connection URL must
            // survive the round trip.
            QMMStatementInfo read = (QMMStatementInfo) gson.fromJson(gson.toJson(statement, QMMObject.class), QMMObject.class);
            assertEquals("select 1", read.getQueryString());
            assertEquals("jdbc:x:secret", read.getConnection().getConnectionUrl());
            QMMConnectionInfo readConnection = (QMMConnectionInfo) gson.fromJson(gson.toJson(connection, QMMObject.class), QMMObject.class);
            assertEquals("/work/p1", readConnection.getProjectInfo().getPath());
        }
        Gson nested = new GsonBuilder().registerTypeAdapter(QMMStatementInfo.class, new QMNestedConnectionInfoSerializer<>()).create();
        // The exact string fixes field order and the type and id fields. It also fixes that the
        // nested form leaves out the connection URL and the project path.
        assertEquals("{\"connection\":{\"containerId\":\"ds1\",\"containerName\":\"Orders\",\"driverId\":\"pg\","
                + "\"projectInfo\":{\"id\":\"p1\",\"name\":\"General\"},\"type\":\"CONNECTION_INFO\",\"id\":1},"
                + "\"queryString\":\"select 1\",\"type\":\"STATEMENT_INFO\",\"id\":2}",
            nested.toJson(statement));
    }

    @Test
    void errorPaths() {
        for (Gson gson : new Gson[] {BY_ID, BY_TYPE}) {
            // Both adapters reject an object without a type field and quote the whole JSON in the
            // message.
            assertEquals("Event type not present: {\"queryString\":\"q\"}",
                assertThrows(JsonParseException.class, () -> gson.fromJson("{\"queryString\":\"q\"}", QMMObject.class)).getMessage());
        }
        // BY_ID rejects an unknown id with its own message. BY_TYPE, given an unknown type name,
        // throws IllegalArgumentException rather than JsonParseException.
        assertEquals("Unknown event: 99",
            assertThrows(JsonParseException.class, () -> BY_ID.fromJson("{\"id\":99,\"type\":\"STATEMENT_INFO\"}", QMMObject.class)).getMessage());
        assertThrows(IllegalArgumentException.class, () -> BY_TYPE.fromJson("{\"id\":2,\"type\":\"NO_SUCH\"}", QMMObject.class));
    }
}
