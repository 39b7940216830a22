package com.renritor.model.timeseries;

import java.util.Date;

/**
 * One point of a time series.
 */
public record TSPoint(Date time, Number value) {
}
