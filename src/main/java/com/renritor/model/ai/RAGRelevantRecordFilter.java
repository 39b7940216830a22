/*
 * Query vector, result limit topK and the object keys to search among.
 */
package com.renritor.model.ai;

import java.util.Collection;

import org.jkiss.code.NotNull;

public record RAGRelevantRecordFilter(@NotNull Collection<RAGObjectKey> objectKeys, @NotNull float[] query, int topK) {
}
