/*
 * Supplies the embedding storage; getting it may fail with DBException.
 */
package com.renritor.model.ai;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;

public interface RAGStorageProvider {
    @NotNull
    RAGEmbeddingStorage getEmbeddingStorage() throws DBException;
}
