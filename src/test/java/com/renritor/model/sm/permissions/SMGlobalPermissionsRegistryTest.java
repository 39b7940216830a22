/*
 * Checks how the global permissions registry gathers permissions from plugin.xml files written
 * under a temporary folder. start loads both plug-ins once through ExampleHost.start, so both
 * tests read the same registry instance: the first test checks the flat list, lookup and defaults,
 * and the second checks the group tree and categories.
 */
package com.renritor.model.sm.permissions;

import com.renritor.example.ExampleHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.jkiss.dbeaver.model.impl.PropertyDescriptor;
import org.jkiss.dbeaver.model.impl.PropertyGroupDescriptor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class SMGlobalPermissionsRegistryTest {
    @TempDir
    static Path dir;

    /**
     * Returns the folder, not the file, and pastes the extension text in unchanged; a repeated id
     * would overwrite the earlier plugin.xml.
     */
    static Path plugin(String id, String extension) throws Exception {
        Path folder = Files.createDirectories(dir.resolve(id));
        Files.writeString(folder.resolve("plugin.xml"),
            "<plugin><extension point=\"com.renritor.sm.permission\">" + extension + "</extension></plugin>");
        return folder;
    }

    @BeforeAll
    static void start() throws Exception {
        // Group admin comes from both plug-ins, the second time without a label; test.two also
        // nests group audit inside it and writes enabledByDefault as yes.
        ExampleHost.start(dir,
            plugin("test.one", """
                <propertyGroup id="admin" label="Administration">
                    <permission id="admin.users" label="Manage users" enabledByDefault="true"/>
                </propertyGroup>
                <permission id="stray" label="Outside any group"/>"""),
            plugin("test.two", """
                <propertyGroup id="admin">
                    <permission id="admin.logs" label="Read logs" enabledByDefault="yes"/>
                    <propertyGroup id="audit">
                        <permission id="audit.export" label="Export audit"/>
                    </propertyGroup>
                </propertyGroup>"""));
    }

    @Test
    void permissionsThroughHost() {
        SMGlobalPermissionsRegistry registry = SMGlobalPermissionsRegistry.getInstance();
        // The expected order is plug-in order, then document order. stray, declared outside any
        // propertyGroup, is not among them.
        assertEquals(List.of("admin.users", "admin.logs", "audit.export"),
            registry.getPermissions().stream().map(PropertyDescriptor::getId).toList());
        SMGlobalPermissionDescriptor users = registry.getPermissionDescriptor("admin.users");
        assertEquals("Manage users", users.getLabel());
        assertTrue(users.enabledByDefault());
        assertEquals(Boolean.TRUE, users.getDefaultValue());
        assertEquals("admin", users.getCategory());
        assertEquals(3, registry.getPermissionsMap().size());
    }

    @Test
    void groupsAndCategories() {
        SMGlobalPermissionsRegistry registry = SMGlobalPermissionsRegistry.getInstance();
        List<PropertyGroupDescriptor<SMGlobalPermissionDescriptor>> groups = List.copyOf(registry.getPermissionsGroups());
        // Only two groups are expected although admin is declared twice. admin holds both
        // admin.users and admin.logs, but not the nested audit.export.
        assertEquals(List.of("admin", "audit"), groups.stream().map(PropertyGroupDescriptor::getId).toList());
        assertEquals(2, groups.get(0).getSettings().size());
        assertEquals(List.of(groups.get(1)), groups.get(0).getSubGroups());
        assertSame(groups.get(0), groups.get(1).getParentGroup());
        SMGlobalPermissionDescriptor export = registry.getPermissionDescriptor("audit.export");
        // A nested group's category joins the group ids from the top down with a slash.
        assertEquals("admin/audit", export.getCategory());
        assertFalse(export.enabledByDefault());
        // The value yes does not count as enabled; only true did above.
        assertFalse(registry.getPermissionDescriptor("admin.logs").enabledByDefault());
        assertNull(registry.getPermissionDescriptor("stray"));
    }
}
