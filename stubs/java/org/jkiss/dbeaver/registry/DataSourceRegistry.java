// Stand-in for the host platform's DataSourceRegistry: only the members this plug-in calls.
package org.jkiss.dbeaver.registry;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceConfigurationStorage;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPDataSourceOrigin;
import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.utils.CommonUtils;

/**
 * The data sources of a project, saved to and loaded from the project's data sources file
 * through the serializer of {@link #createModernSerializer()}. Subclasses say which descriptors
 * it makes.
 */
public abstract class DataSourceRegistry<T extends DataSourceDescriptor> implements DBPDataSourceRegistry {

    public static final String DATA_SOURCES_FILE_NAME = "data-sources.json";

    private final DBPProject project;
    private final List<T> dataSources = new CopyOnWriteArrayList<>();
    private final DBPDataSourceConfigurationStorage defaultStorage = new DBPDataSourceConfigurationStorage() { };

    protected DataSourceRegistry(DBPProject project) {
        this.project = project;
    }

    @Override
    public DBPProject getProject() {
        return project;
    }

    @Override
    public List<T> getDataSources() {
        return Collections.unmodifiableList(dataSources);
    }

    @Override
    public T getDataSource(String id) {
        for (T dataSource : dataSources) {
            if (dataSource.getId().equals(id)) {
                return dataSource;
            }
        }
        return null;
    }

    /**
     * Adds a data source made by this registry; its id must be new here.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void addDataSource(DBPDataSourceContainer dataSource) throws DBException {
        if (dataSource.getRegistry() != this) {
            throw new DBException("Data source '" + dataSource.getName() + "' belongs to another registry");
        }
        if (getDataSource(dataSource.getId()) != null) {
            throw new DBException("Data source with id '" + dataSource.getId() + "' already exists");
        }
        dataSources.add((T) dataSource);
    }

    @Override
    public DBPDataSourceConfigurationStorage getDefaultStorage() {
        return defaultStorage;
    }

    @Override
    public abstract T createDataSource(DBPDriver driver, DBPConnectionConfiguration connConfig);

    /**
     * A copy of the source with a new id; it is not added yet.
     */
    public abstract T createDataSource(DBPDataSourceContainer source);

    public abstract T createDataSource(String id, DBPDriver driver, DBPConnectionConfiguration connConfig);

    public abstract T createDataSource(
        DBPDataSourceConfigurationStorage storage,
        DBPDataSourceOrigin origin,
        String id,
        DBPDriver driver,
        DBPConnectionConfiguration connConfig);

    public abstract T createDataSource(
        DBPDataSourceConfigurationStorage storage,
        DBPDataSourceOrigin origin,
        String id,
        DBPDriver originalDriver,
        DBPDriver substitutedDriver,
        DBPConnectionConfiguration connConfig);

    protected DataSourceSerializer<T> createModernSerializer() {
        return new DataSourceSerializerModern<>(this);
    }

    @Override
    public void saveDataSources() throws DBException {
        writeConfiguration(createModernSerializer().saveDataSources(dataSources));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void loadDataSources() throws DBException {
        String configuration = readConfiguration();
        DataSourceParseResults parseResults = new DataSourceParseResults();
        if (CommonUtils.isNotEmpty(configuration)) {
            createModernSerializer().parseDataSources(configuration, parseResults);
        }
        dataSources.clear();
        for (DataSourceDescriptor dataSource : parseResults.getDataSources()) {
            dataSources.add((T) dataSource);
        }
    }

    /**
     * The saved configuration text, or null when nothing was saved.
     */
    protected String readConfiguration() throws DBException {
        Path file = getDataSourcesFile();
        if (!Files.exists(file)) {
            return null;
        }
        try {
            return Files.readString(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new DBException("Error reading " + file, e);
        }
    }

    protected void writeConfiguration(String configuration) throws DBException {
        Path file = getDataSourcesFile();
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, configuration, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new DBException("Error writing " + file, e);
        }
    }

    private Path getDataSourcesFile() {
        // In this stub the file sits directly in the project folder, while the host platform keeps
        // data-sources.json in the project's .dbeaver metadata folder.
        return project.getAbsolutePath().resolve(DATA_SOURCES_FILE_NAME);
    }
}
