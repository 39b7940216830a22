// Stand-in for the host platform's LocalizedPropertyDescriptor: only the members this plug-in calls.
package org.jkiss.dbeaver.model.impl;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * A property descriptor whose texts come from the contributing plug-in. The stand-in reads them as
 * they are written.
 */
public class LocalizedPropertyDescriptor extends PropertyDescriptor {

    public LocalizedPropertyDescriptor(String category, IConfigurationElement cfg) {
        super(category, cfg);
    }
}
