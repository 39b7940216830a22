// Stand-in for the detached-process client plug-in's adapter factory: gives data source containers a DPIProvider.
package com.renritor.dpi.stub;

import com.renritor.dpi.DPIProvider;

import org.eclipse.core.runtime.IAdapterFactory;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;

/**
 * Adapts a data source container to the provider that runs its detached process.
 */
public class DPIAdapterFactory implements IAdapterFactory {

    private static final DPIProvider PROVIDER = new LocalDPIProvider();

    @Override
    public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
        if (adapterType == DPIProvider.class && adaptableObject instanceof DBPDataSourceContainer) {
            return adapterType.cast(PROVIDER);
        }
        return null;
    }

    @Override
    public Class<?>[] getAdapterList() {
        return new Class<?>[] {DPIProvider.class};
    }
}
