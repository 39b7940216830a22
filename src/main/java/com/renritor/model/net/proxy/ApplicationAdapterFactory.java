/*
 * Adapts a DBPPlatform to a ProxySelector by wrapping the JVM default selector in a
 * DynamicProxySelector. Callers that ask the platform for a selector therefore get one that
 * consults each data source's dynamic proxy settings first. Any other adaptable object or adapter
 * type is declined with null.
 */
package com.renritor.model.net.proxy;

import java.net.ProxySelector;

import org.eclipse.core.runtime.IAdapterFactory;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.app.DBPPlatform;

public class ApplicationAdapterFactory implements IAdapterFactory {

    private static final Log log = Log.getLog(ApplicationAdapterFactory.class);

    private static final Class<?>[] CLASSES = {
        ProxySelector.class
    };

    @Override
    public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
        if (adaptableObject instanceof DBPPlatform && adapterType == ProxySelector.class) {
            try {
                // A new wrapper is built on each request, around whatever default selector is
                // installed at that moment.
                return adapterType.cast(new DynamicProxySelector(ProxySelector.getDefault()));
            } catch (Throwable e) {
                // Just report error
                log.error("Error installing multi-proxy network adapter", e);
                // A failure while building the wrapper is logged and turned into null, so the
                // adapter request itself never throws.
                return null;
            }
        }

        return null;

    }

    @Override
    public Class<?>[] getAdapterList() {
        return CLASSES;
    }

}
