/*
 * Builds time-series points from a tabular result. initData scans the column metadata once and
 * keeps a datetime column as the time axis, the first numeric column as the single measurement,
 * and one projection per distinct value of the first string column. These picks live in fields, so
 * initData must run before getPoints, which reads the same row arrays and returns one point per
 * matching row.
 */
package com.renritor.model.timeseries;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.data.DBDAttributeBinding;
import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;
import org.jkiss.utils.CommonUtils;

public class SimpleTimeSeriesDataProvider implements TSDataProvider {

    /**
     * Set by initData, where the last datetime column seen wins; getPoints needs it to be
     * non-null.
     */
    private DBDAttributeBinding timeAttr;
    private final List<MeasurementAttribute> measures = new ArrayList<>();
    private final List<ProjectionAttribute> projections = new ArrayList<>();

    @Override
    public void initData(DBDAttributeBinding[] metaData, Object[][] data)
        throws DBException
    {
        if (metaData.length == 0) return;
        for (DBDAttributeBinding attr : metaData) {
            // Numeric and string columns only fill their lists while those lists are empty, so
            // later columns of those kinds add nothing, and neither does a second initData call.
            switch (attr.getDataKind()) {
                case DATETIME:
                    // Found datetime - use it as time source
                    timeAttr = attr;
                    break;
                case NUMERIC:
                    if (!measures.isEmpty()) break;
                    // Just one measure attribute
                    measures.add(new MeasurementAttribute(attr));
                    break;
                case STRING:
                    if (!projections.isEmpty()) break;
                    // Get unique values for projections
                    Set<Object> uniqueValues = new LinkedHashSet<>();
                    // The ordinal position is used directly as the index into each row array.
                    // Distinct values keep first-seen order, so rows A, B, A give projections A
                    // then B.
                    int index = attr.getOrdinalPosition();
                    for (Object[] row : data) {
                        uniqueValues.add(row[index]);
                    }
                    for (Object value : uniqueValues) {
                        projections.add(new ProjectionAttribute(attr, value));
                    }
                    break;
            }
        }
    }

    @Nullable
    @Override
    public String getSeriesName() {
        // The series is named after the parent object of the time column's entity attribute, or is
        // null when there is no such attribute.
        if (timeAttr != null) {
            DBSEntityAttribute entityAttribute = timeAttr.getEntityAttribute();
            if (entityAttribute != null) {
                return entityAttribute.getParentObject().getName();
            }
        }
        return null;
    }

    @Override
    public List<MeasurementAttribute> getMeasurements() {
        return measures;
    }

    @Override
    public List<ProjectionAttribute> getProjections(Object[][] data) {
        // The data argument is ignored; initData has already fixed the projections.
        return projections;
    }

    @Override
    public List<TSPoint> getPoints(@NotNull TSMeasurement measurement, @Nullable TSProjection projection, Object[][] rowData) throws DBException {
        List<TSPoint> result = new ArrayList<>(rowData.length);
        int timeIndex = timeAttr.getOrdinalPosition();
        // The casts assume the measurement and projection came from this provider's own lists.
        int mIndex = ((MeasurementAttribute)measurement).attr.getOrdinalPosition();
        int pIndex = projection == null ? -1 : ((ProjectionAttribute)projection).attr.getOrdinalPosition();

        for (Object[] row : rowData) {
            Object timeValue = row[timeIndex];
            if (pIndex >= 0) {
                Object pValue = row[pIndex];
                // Projection values are stored as strings, so each row value is compared by its
                // string form; with projection A, a row holding B is skipped.
                if (!CommonUtils.equalObjects(projection.getValue(), CommonUtils.toString(pValue))) {
                    continue;
                }
            }
            // A row yields no point if its time is not a Date or its value is not a Number.
            if (timeValue instanceof Date) {
                Object value = row[mIndex];
                if (value instanceof Number) {
                    result.add(new TSPoint((Date) timeValue, (Number) value));
                }
            }
        }

        return result;
    }

    private static class MeasurementAttribute extends TSMeasurement {

        private final DBDAttributeBinding attr;

        public MeasurementAttribute(DBDAttributeBinding attr) {
            super(attr.getName());
            this.attr = attr;
        }

        @Nullable
        @Override
        public String getDescription() {
            return attr.getDescription();
        }
    }

    private static class ProjectionAttribute extends TSProjection {

        private final DBDAttributeBinding attr;

        public ProjectionAttribute(DBDAttributeBinding attr, Object value) {
            super(attr.getName(), CommonUtils.toString(value));
            this.attr = attr;
        }

        @Nullable
        @Override
        public String getDescription() {
            return attr.getDescription();
        }
    }
}
