/*
 * Contract for a collection that reports a path and a name.
 */
package com.renritor.model.document.data;

public interface DBCCollectionHierarchical {
    String getPath();

    String getName();
}
