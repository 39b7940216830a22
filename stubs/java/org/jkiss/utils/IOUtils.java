// Stand-in for the host platform's IOUtils: only the members this plug-in calls.
package org.jkiss.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

public final class IOUtils {

    private IOUtils() {
    }

    public static boolean isFileFromDefaultFS(Path path) {
        return path != null && path.getFileSystem() == FileSystems.getDefault();
    }

    public static boolean isFolderEmpty(Path folder) throws IOException {
        try (Stream<Path> children = Files.list(folder)) {
            return children.findAny().isEmpty();
        }
    }

    /**
     * The text after the last dot of the file name, or null when the name has no dot.
     */
    public static String getFileExtension(Path path) {
        Path fileName = path.getFileName();
        if (fileName == null) {
            return null;
        }
        String name = fileName.toString();
        int dotPos = name.lastIndexOf('.');
        return dotPos < 0 ? null : name.substring(dotPos + 1);
    }

    public static long copyStream(InputStream input, OutputStream output) throws IOException {
        return input.transferTo(output);
    }
}
