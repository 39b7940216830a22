// Stand-in for the host platform's IVariableResolver: only the members this plug-in calls.
package org.jkiss.dbeaver.runtime;

public interface IVariableResolver {

    String get(String name);
}
