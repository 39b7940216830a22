/*
 * Checks that the NioPathProvider found through ServiceLoader is RegistryNioPathProvider and that
 * it resolves text against the project taken from the context. Absolute paths and file URIs
 * resolve to the same path, and relative paths resolve under the project folder. The malformed
 * "file:a b" fails with an IOException whose cause is a DBException.
 */
package com.renritor.model.internal;

import static org.junit.jupiter.api.Assertions.*;

import com.renritor.example.ExampleHost;
import com.renritor.model.project.LocalProjectImplPro;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ServiceLoader;

import org.jkiss.api.NioPathProvider;
import org.jkiss.api.ObjectWithContextParameters;
import org.jkiss.dbeaver.DBException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RegistryNioPathProviderTest {

    @Test
    void resolvesPathsOfProject(@TempDir Path workspace) throws Exception {
        ExampleHost host = ExampleHost.start(workspace);
        Path folder = workspace.resolve("General");
        LocalProjectImplPro project = new LocalProjectImplPro(host.workspace, host.sessionContext, folder);
        // The context returns the project for any parameter name.
        ObjectWithContextParameters context = name -> project;
        NioPathProvider provider = ServiceLoader.load(NioPathProvider.class).findFirst().orElseThrow();
        assertInstanceOf(RegistryNioPathProvider.class, provider);
        Path absolute = workspace.resolve("a b.sql");
        assertEquals(absolute, provider.getPathByStringOrUri(context, absolute.toString()));
        // The URI form carries the space percent-encoded, yet resolves to the same path as the
        // plain string.
        assertEquals(absolute, provider.getPathByStringOrUri(context, absolute.toUri().toString()));
        // A relative path resolves under the project's folder, not the working directory.
        assertEquals(folder.resolve("scripts/q.sql"), provider.getPathByStringOrUri(context, "scripts/q.sql"));
        IOException error = assertThrows(IOException.class, () -> provider.getPathByStringOrUri(context, "file:a b"));
        assertInstanceOf(DBException.class, error.getCause());
    }
}
