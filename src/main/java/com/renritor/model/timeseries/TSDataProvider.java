package com.renritor.model.timeseries;

import java.util.List;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.data.DBDAttributeBinding;

/**
 * TS grid data provider.
 * Extracts series data from resultset
 * Must have datetime attribute (times)
 * Must have at least one numeric attribute (values)
 * May have string attributes (series projections). They will be separated into individual series by value.
 */
public interface TSDataProvider {

    /**
     * Call before the other methods; it builds measurements and projections from the column kinds
     * and the rows.
     */
    void initData(@NotNull DBDAttributeBinding[] metaData, @NotNull Object[][] data) throws DBException;

    @Nullable
    String getSeriesName();

    @NotNull
    List<? extends TSMeasurement> getMeasurements();

    @NotNull
    List<? extends TSProjection> getProjections(Object[][] data);

    /**
     * Points of one measurement, limited to one projection's rows when a projection is given.
     */
    List<TSPoint> getPoints(@NotNull TSMeasurement measurement, @Nullable TSProjection projection, Object[][] rowData) throws DBException;
}
