// Stand-in for the host platform's kinds of network handler, used by DBWHandlerConfiguration.
package org.jkiss.dbeaver.model.net;

public enum DBWHandlerType {
    TUNNEL,
    PROXY
}
