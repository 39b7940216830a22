package com.renritor.model.timeseries;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;

/**
 * A measured value of a time series (one numeric column).
 */
public abstract class TSMeasurement {

    @NotNull
    private final String name;

    protected TSMeasurement(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @Nullable
    public abstract String getDescription();
}
