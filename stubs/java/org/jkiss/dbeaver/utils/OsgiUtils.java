// Stand-in for the host platform's OsgiUtils: only the members this plug-in calls.
package org.jkiss.dbeaver.utils;

import java.util.LinkedHashSet;
import java.util.Set;

import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.namespace.BundleNamespace;
import org.osgi.framework.wiring.BundleWire;
import org.osgi.framework.wiring.BundleWiring;

public final class OsgiUtils {

    private OsgiUtils() {
    }

    /**
     * Symbolic names of the bundle (when includeSelf) and of every bundle it requires, directly or
     * through other required bundles. The system bundle is left out.
     */
    public static Set<String> collectBundleNames(Bundle bundle, boolean includeSelf) {
        Set<String> names = new LinkedHashSet<>();
        if (includeSelf) {
            names.add(bundle.getSymbolicName());
        }
        collectRequiredBundles(bundle, names, new LinkedHashSet<>());
        return names;
    }

    private static void collectRequiredBundles(Bundle bundle, Set<String> names, Set<Long> visited) {
        if (!visited.add(bundle.getBundleId())) {
            return;
        }
        BundleWiring wiring = bundle.adapt(BundleWiring.class);
        if (wiring == null) {
            return;
        }
        for (BundleWire wire : wiring.getRequiredWires(BundleNamespace.BUNDLE_NAMESPACE)) {
            Bundle required = wire.getProviderWiring().getBundle();
            if (required.getBundleId() == Constants.SYSTEM_BUNDLE_ID) {
                continue;
            }
            names.add(required.getSymbolicName());
            collectRequiredBundles(required, names, visited);
        }
    }
}
