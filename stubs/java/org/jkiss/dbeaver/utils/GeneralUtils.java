// Stand-in for the host platform's GeneralUtils: only the members this plug-in calls.
package org.jkiss.dbeaver.utils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.runtime.Adapters;
import org.jkiss.dbeaver.runtime.DBWorkbench;

public final class GeneralUtils {

    public static final String METADATA_FOLDER = ".metadata";

    private static final String PRODUCT_NAME = "Renritor";

    private GeneralUtils() {
    }

    public static String getProductName() {
        return PRODUCT_NAME;
    }

    /**
     * The metadata folder of the workspace that the host's application works in.
     */
    public static Path getMetadataFolder() {
        return getMetadataFolder(DBWorkbench.getPlatform().getApplication().getDefaultWorkingFolder());
    }

    /**
     * The metadata folder of the given workspace folder, created when missing.
     */
    public static Path getMetadataFolder(Path workspaceFolder) {
        Path metadataFolder = workspaceFolder.resolve(METADATA_FOLDER);
        if (!Files.isDirectory(metadataFolder)) {
            try {
                Files.createDirectories(metadataFolder);
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot create metadata folder " + metadataFolder, e);
            }
        }
        return metadataFolder;
    }

    /**
     * The object itself when it is of the type, else its adapter (its own or one registered with
     * the platform's adapter manager), else null.
     */
    public static <T> T adapt(Object sourceObject, Class<T> adapterType) {
        return Adapters.adapt(sourceObject, adapterType, true);
    }
}
