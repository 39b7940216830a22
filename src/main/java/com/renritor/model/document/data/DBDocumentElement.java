/*
 * Immutable name, value and declared type; DBMapValue unwraps its value and takes its type.
 */
package com.renritor.model.document.data;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;

public record DBDocumentElement(
    @NotNull String objectName,
    @Nullable Object objectValue,
    @NotNull DBMapValue.MapValueType type) {
}
