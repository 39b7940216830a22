// Stand-in for the host platform's DBWHandlerConfiguration: only the members this plug-in calls, plus what the host needs to build one.
package org.jkiss.dbeaver.model.net;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;

/**
 * Settings of one network handler (tunnel or proxy) of a connection: its id, kind, enabled flag,
 * properties and the factory of the handler itself.
 */
public class DBWHandlerConfiguration {

    private final String id;
    private final DBWHandlerType type;
    private final Supplier<? extends DBWNetworkHandler> handlerFactory;
    private final Map<String, Object> properties = new LinkedHashMap<>();
    private boolean enabled;
    private DBPDataSourceContainer dataSource;

    public DBWHandlerConfiguration(String id, DBWHandlerType type, Supplier<? extends DBWNetworkHandler> handlerFactory) {
        this.id = id;
        this.type = type;
        this.handlerFactory = handlerFactory;
    }

    public String getId() {
        return id;
    }

    public DBWHandlerType getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDataSource(DBPDataSourceContainer dataSource) {
        this.dataSource = dataSource;
    }

    public void setProperty(String name, Object value) {
        if (value == null) {
            properties.remove(name);
        } else {
            properties.put(name, value);
        }
    }

    public String getStringProperty(String name) {
        Object value = properties.get(name);
        return value == null ? null : value.toString();
    }

    /**
     * The property as a number, 0 when absent or not a number.
     */
    public int getIntProperty(String name) {
        Object value = properties.get(name);
        if (value instanceof Number number) {
            return number.intValue();
        }
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean getBooleanProperty(String name) {
        Object value = properties.get(name);
        if (value instanceof Boolean flag) {
            return flag;
        }
        return value != null && Boolean.parseBoolean(value.toString().trim());
    }

    /**
     * A new instance of the handler that these settings configure.
     */
    public DBWNetworkHandler createHandler() throws DBException {
        if (handlerFactory == null) {
            throw new DBException("Network handler '" + id + "' has no implementation");
        }
        return handlerFactory.get();
    }
}
