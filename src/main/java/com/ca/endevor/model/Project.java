package com.ca.endevor.model;

import com.ca.endevor.model.entities.Environment;
import com.ca.endevor.model.entities.Stage;
import com.ca.endevor.model.entities.Type;
import com.ca.endevor.model.ui.LocationDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * An Endevor project: the elements that a search of a connection's inventory finds, at a
 * location of environment, system, subsystem and stage filters, with element and type filters.
 */
public class Project
{
    private String name;
    private String description = ""; //$NON-NLS-1$
    private String connectionName;
    private String environmentName = "*"; //$NON-NLS-1$
    private String systemName = "*"; //$NON-NLS-1$
    private String subsystemName = "*"; //$NON-NLS-1$
    private String stageNum = "*"; //$NON-NLS-1$
    private String entryStage;
    private List<Type> types = new ArrayList<Type>();

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getConnection()
    {
        return connectionName;
    }

    public void setConnection(String connectionName)
    {
        this.connectionName = connectionName;
    }

    public Connection getConnectionObject()
    {
        return RepositoryController.getInstance().getConnection(connectionName);
    }

    /**
     * Sets the filters of the search: environment, system, subsystem and stage number.
     */
    public void setSearchLocation(String env, String sys, String sub, String stg)
    {
        environmentName = env;
        systemName = sys;
        subsystemName = sub;
        stageNum = stg;
    }

    public String getEnvironmentName()
    {
        return environmentName;
    }

    public String getSystemName()
    {
        return systemName;
    }

    public String getSubsystemName()
    {
        return subsystemName;
    }

    public String getStageNum()
    {
        return stageNum;
    }

    /**
     * @return a new descriptor of the project's location, from its filters
     */
    public LocationDescriptor getLocationDescriptor()
    {
        return new LocationDescriptor(environmentName, systemName, subsystemName, stageNum,
            getConnectionObject());
    }

    /**
     * @return the stage number where elements enter the project's environment: the one set, else
     *         the entry stage of its environment, else ""
     */
    public String getEntryStage()
    {
        if (entryStage != null) {
            return entryStage;
        }
        Connection conn = getConnectionObject();
        Environment env = conn == null ? null : conn.findEnvironment(environmentName);
        Stage stage = env == null ? null : env.findEntryStage();
        return stage == null ? "" : stage.getName(); //$NON-NLS-1$
    }

    public void setEntryStage(String entryStage)
    {
        this.entryStage = entryStage;
    }

    /**
     * @throws NumberFormatException
     *             when the entry stage is not known
     */
    public int getEntryStageAsInt()
    {
        return Integer.parseInt(getEntryStage());
    }

    public List<Type> getTypes()
    {
        return types;
    }

    public void setTypes(List<Type> types)
    {
        this.types = types;
    }

    /**
     * @return the project's type of that name, or null
     */
    public Type getType(String typeName)
    {
        for (Type type : types) {
            if (type.getName().equals(typeName)) {
                return type;
            }
        }
        return null;
    }
}
