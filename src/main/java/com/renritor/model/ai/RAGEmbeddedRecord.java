package com.renritor.model.ai;

import org.jkiss.code.NotNull;

/**
 * Represents record with embedding
 * For now <code>embedding</code> vector is float array
 */
public record RAGEmbeddedRecord(
    @NotNull RAGObjectKey key,
    long checksum,
    @NotNull String modelName,
    @NotNull float[] embedding
) {
}
