// Stand-in for the host platform's AbstractDescriptor: only the members this plug-in calls.
package org.jkiss.dbeaver.model.impl;

import org.eclipse.core.runtime.IConfigurationElement;
import org.jkiss.dbeaver.DBException;

/**
 * Base of descriptors read from extension elements.
 */
public abstract class AbstractDescriptor {

    protected AbstractDescriptor(IConfigurationElement cfg) {
    }

    /**
     * A class named by an attribute of a configuration element. The class is loaded by the thread's
     * context class loader, else by the loader of the descriptor's class.
     */
    public static class ObjectType {
        private final AbstractDescriptor owner;
        private final String implName;

        public ObjectType(AbstractDescriptor owner, IConfigurationElement cfg, String attributeName) {
            this.owner = owner;
            this.implName = cfg.getAttribute(attributeName);
        }

        public String getImplName() {
            return implName;
        }

        public <T> T createInstance(Class<T> type) throws DBException {
            if (implName == null || implName.isEmpty()) {
                throw new DBException("No class name given");
            }
            Class<?> implClass = loadClass();
            if (!type.isAssignableFrom(implClass)) {
                throw new DBException("Class '" + implName + "' is not a " + type.getName());
            }
            try {
                return type.cast(implClass.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException | RuntimeException e) {
                throw new DBException("Cannot create an instance of '" + implName + "'", e);
            }
        }

        private Class<?> loadClass() throws DBException {
            ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
            if (contextLoader != null) {
                try {
                    return Class.forName(implName, true, contextLoader);
                } catch (ClassNotFoundException ignored) {
                    // try the descriptor's own class loader below
                }
            }
            try {
                return Class.forName(implName, true, owner.getClass().getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new DBException("Class '" + implName + "' not found", e);
            }
        }
    }
}
