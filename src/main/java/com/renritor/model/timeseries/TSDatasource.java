/*
 * Supplies a time-series data provider for a data container, or null when none is available.
 */
package com.renritor.model.timeseries;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;

public interface TSDatasource {

    @Nullable
    TSDataProvider getTSDataProvider(@NotNull DBSDataContainer dataContainer);
}
