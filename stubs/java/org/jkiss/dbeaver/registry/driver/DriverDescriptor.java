// Stand-in for the host platform's DriverDescriptor: only the members this plug-in calls.
package org.jkiss.dbeaver.registry.driver;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceProvider;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.connection.DBPDriverLibrary;
import org.jkiss.dbeaver.registry.DataSourceProviderDescriptor;
import org.jkiss.utils.CommonUtils;

/**
 * A driver of a data source provider: name, driver class, sample URL, libraries and flags.
 */
public class DriverDescriptor implements DBPDriver {

    /**
     * A {name} placeholder of the sample URL.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\w+)}");
    /**
     * An optional [...] part of the sample URL, left out when one of its placeholders is empty.
     */
    private static final Pattern OPTIONAL_PART = Pattern.compile("\\[([^\\[\\]]*)]");

    private final DataSourceProviderDescriptor providerDescriptor;
    private final String id;
    private String name;
    private String driverClassName;
    private String sampleURL;
    private boolean temporary;
    private boolean custom;
    private boolean allowsEmptyPassword;
    private final List<DBPDriverLibrary> libraries = new ArrayList<>();

    public DriverDescriptor(DataSourceProviderDescriptor providerDescriptor, String id) {
        this.providerDescriptor = providerDescriptor;
        this.id = id;
        this.name = id;
    }

    /**
     * A copy of the other driver's name, class, sample URL, empty-password rule and libraries.
     */
    public DriverDescriptor(DataSourceProviderDescriptor providerDescriptor, String id, DriverDescriptor copyFrom) {
        this(providerDescriptor, id);
        this.name = copyFrom.name;
        this.driverClassName = copyFrom.driverClassName;
        this.sampleURL = copyFrom.sampleURL;
        this.allowsEmptyPassword = copyFrom.allowsEmptyPassword;
        this.libraries.addAll(copyFrom.libraries);
    }

    public DataSourceProviderDescriptor getProviderDescriptor() {
        return providerDescriptor;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDriverClassName() {
        return driverClassName;
    }

    /**
     * The flag says whether the user changed the class; this stand-in does not track changes.
     */
    public void setDriverClassName(String driverClassName, boolean markModified) {
        this.driverClassName = driverClassName;
    }

    public void setSampleURL(String sampleURL) {
        this.sampleURL = sampleURL;
    }

    public boolean isTemporary() {
        return temporary;
    }

    public void setTemporary(boolean temporary) {
        this.temporary = temporary;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public boolean isAllowsEmptyPassword() {
        return allowsEmptyPassword;
    }

    public void setAllowsEmptyPassword(boolean allowsEmptyPassword) {
        this.allowsEmptyPassword = allowsEmptyPassword;
    }

    public List<DBPDriverLibrary> getDriverLibraries() {
        return libraries;
    }

    public void setDriverLibraries(List<? extends DBPDriverLibrary> libraries) {
        this.libraries.clear();
        this.libraries.addAll(libraries);
    }

    public DBPDriverLibrary addDriverLibrary(String path, DBPDriverLibrary.FileType fileType) {
        DBPDriverLibrary library = new DriverLibrary(path);
        libraries.add(library);
        return library;
    }

    @Override
    public DBPDataSourceProvider getDataSourceProvider() {
        return providerDescriptor.getInstance();
    }

    /**
     * The sample URL with {host}, {port}, {server}, {database} and {user} filled from the
     * configuration; an optional [...] part is left out when one of its values is empty. Without
     * a sample URL, the configuration's own URL.
     */
    @Override
    public String getConnectionURL(DBPConnectionConfiguration configuration) throws DBException {
        if (CommonUtils.isEmpty(sampleURL)) {
            if (CommonUtils.isEmpty(configuration.getUrl())) {
                throw new DBException("Driver '" + name + "' has no sample URL and the configuration has no URL");
            }
            return configuration.getUrl();
        }
        StringBuilder url = new StringBuilder();
        Matcher optional = OPTIONAL_PART.matcher(sampleURL);
        int position = 0;
        while (optional.find()) {
            String required = fillPlaceholders(sampleURL.substring(position, optional.start()), configuration);
            if (required == null) {
                throw new DBException("The configuration lacks a value for the URL of driver '" + name + "': " + sampleURL);
            }
            url.append(required);
            String part = fillPlaceholders(optional.group(1), configuration);
            if (part != null) {
                url.append(part);
            }
            position = optional.end();
        }
        String rest = fillPlaceholders(sampleURL.substring(position), configuration);
        if (rest == null) {
            throw new DBException("The configuration lacks a value for the URL of driver '" + name + "': " + sampleURL);
        }
        return url.append(rest).toString();
    }

    /**
     * The text with its placeholders filled, or null when one of them has no value.
     */
    private static String fillPlaceholders(String text, DBPConnectionConfiguration configuration) {
        StringBuilder result = new StringBuilder();
        Matcher matcher = PLACEHOLDER.matcher(text);
        while (matcher.find()) {
            String value = switch (matcher.group(1)) {
                case "host" -> configuration.getHostName();
                case "port" -> configuration.getHostPort();
                case "server" -> configuration.getServerName();
                case "database" -> configuration.getDatabaseName();
                case "user" -> configuration.getUserName();
                default -> null;
            };
            if (CommonUtils.isEmpty(value)) {
                return null;
            }
            matcher.appendReplacement(result, Matcher.quoteReplacement(value));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    @Override
    public String toString() {
        return name + " [" + id + "]";
    }
}
