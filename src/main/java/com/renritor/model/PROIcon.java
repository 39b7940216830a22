/*
 * Declares dataset tree icons, then registers them with DBIcon in a static block that runs after
 * both fields are set.
 */
package com.renritor.model;

import org.jkiss.dbeaver.model.DBIcon;

public class PROIcon {

    public static final DBIcon TREE_DATASET = new DBIcon("dataset", "tree/dataset.svg"); //$NON-NLS-1$ //$NON-NLS-2$
    public static final DBIcon TREE_DATASET_FOLDER = new DBIcon("dataset_folder", "tree/dataset_folder.svg"); //$NON-NLS-1$ //$NON-NLS-2$

    static {
        DBIcon.loadIcons(PROIcon.class);
    }

}
