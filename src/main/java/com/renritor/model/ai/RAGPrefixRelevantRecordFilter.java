/*
 * Query vector, result limit and one object key for prefix-based relevance search.
 */
package com.renritor.model.ai;

public record RAGPrefixRelevantRecordFilter(RAGObjectKey objectKey, float[] query, int topK) {
}
