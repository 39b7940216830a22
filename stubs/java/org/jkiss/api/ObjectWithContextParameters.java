// Stand-in for the host platform's ObjectWithContextParameters: only the members this plug-in calls.
package org.jkiss.api;

public interface ObjectWithContextParameters {

    Object getObjectContextParameter(String name);
}
