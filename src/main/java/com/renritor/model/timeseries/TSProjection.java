package com.renritor.model.timeseries;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;

/**
 * One series of a time series: the rows whose projection column holds this value.
 */
public abstract class TSProjection {

    @NotNull
    private final String name;
    @Nullable
    private final String value;

    protected TSProjection(@NotNull String name, @Nullable String value) {
        this.name = name;
        this.value = value;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @Nullable
    public String getValue() {
        return value;
    }

    @Nullable
    public abstract String getDescription();
}
