/*
 * Checks the time series provider on fake column bindings and plain row arrays. initData takes the
 * columns and rows, and then the series name, measurements, projections and points are read back.
 * column gives each binding its table name, and points prints each point as seconds=value, so a
 * whole list compares as one string.
 */
package com.renritor.model.timeseries;

import static org.jkiss.dbeaver.model.DBPDataKind.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renritor.model.Fakes;
import com.renritor.model.Fakes.Binding;

import java.util.*;

import org.junit.jupiter.api.Test;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.data.DBDAttributeBinding;
import org.jkiss.dbeaver.model.struct.*;

class SimpleTimeSeriesDataProviderTest {

    /**
     * These are whole seconds, so points prints them as 1, 2 and 3.
     */
    static final Date T1 = new Date(1000), T2 = new Date(2000), T3 = new Date(3000);

    static Binding column(String name, int position, DBPDataKind kind, String table) {
        Binding binding = new Binding(name, position, kind);
        binding.entityAttribute = Fakes.of(DBSEntityAttribute.class, "getParentObject", Fakes.of(DBSEntity.class, "getName", table));
        return binding;
    }

    static String points(List<TSPoint> points) {
        return points.stream().map(p -> p.time().getTime() / 1000 + "=" + p.value()).toList().toString();
    }

    @Test
    void buildsSeriesFromRows() throws Exception {
        // The values mix a Double and an Integer, and both become points.
        Object[][] rows = {{T1, 1.5, "b"}, {T2, 2, "a"}, {T3, 3, "b"}};
        SimpleTimeSeriesDataProvider provider = new SimpleTimeSeriesDataProvider();
        provider.initData(new DBDAttributeBinding[] {column("time", 0, DATETIME, "metrics"), column("value", 1, NUMERIC, "metrics"),
            column("region", 2, STRING, "metrics")}, rows);
        assertEquals("metrics", provider.getSeriesName());
        TSMeasurement measure = provider.getMeasurements().get(0);
        assertEquals(List.of(1, "value", "value column"), List.of(provider.getMeasurements().size(), measure.getName(), measure.getDescription()));
        List<? extends TSProjection> projections = provider.getProjections(rows);
        // There is one projection per distinct region, in the order first seen: b, then a.
        assertEquals(List.of("region=b", "region=a"), projections.stream().map(p -> p.getName() + "=" + p.getValue()).toList());
        assertEquals("[1=1.5, 3=3]", points(provider.getPoints(measure, projections.get(0), rows)));
        assertEquals("[2=2]", points(provider.getPoints(measure, projections.get(1), rows)));
        // A null projection gives the points of every row.
        assertEquals("[1=1.5, 2=2, 3=3]", points(provider.getPoints(measure, null, rows)));
    }

    @Test
    void picksColumnsAndDropsBadRows() throws Exception {
        Object[][] rows = {{T3, T1, 1, 7, "b", "x"}, {T3, "noon", 2, 7, "b", "y"}, {T3, T2, "n/a", 7, null, "z"}, {T3, T3, 4L, 7, null, "w"}};
        SimpleTimeSeriesDataProvider provider = new SimpleTimeSeriesDataProvider();
        // created is the first date column, yet the expected series name and point times come from
        // the column named time, whose table is metrics.
        provider.initData(new DBDAttributeBinding[] {column("created", 0, DATETIME, "log"), column("time", 1, DATETIME, "metrics"),
            column("value", 2, NUMERIC, null), column("count", 3, NUMERIC, null), column("region", 4, STRING, null), column("city", 5, STRING, null)}, rows);
        assertEquals("metrics", provider.getSeriesName());
        TSMeasurement measure = provider.getMeasurements().get(0);
        // Only value becomes a measurement, though count is numeric too.
        assertEquals(List.of(1, "value"), List.of(provider.getMeasurements().size(), measure.getName()));
        List<? extends TSProjection> projections = provider.getProjections(rows);
        // A null region is expected as an empty projection value, and city gives no projections.
        assertEquals(List.of("b", ""), projections.stream().map(TSProjection::getValue).toList());
        // The row with noon as its time and the row with n/a as its value are both dropped.
        assertEquals("[1=1, 3=4]", points(provider.getPoints(measure, null, rows)));
        assertEquals("[1=1]", points(provider.getPoints(measure, projections.get(0), rows)));
        assertEquals("[3=4]", points(provider.getPoints(measure, projections.get(1), rows)));
    }
}
