/*
 * Holds one server connection's settings, builds the REST resource root from them on first use,
 * and caches what it learns. loadInventory turns the server's stage and subsystem rows into a tree
 * of environments with stages, systems and subsystems, which the find methods search by name.
 * Types live in a separate list shared by getOrCreateType, loadAndGetType and loadTypes, so one
 * type met twice is one object. Each server reply passes through check, which turns cancellation
 * and error replies into exceptions.
 */
package com.ca.endevor.model;

import com.ca.endevor.model.entities.Environment;
import com.ca.endevor.model.entities.Stage;
import com.ca.endevor.model.entities.SubSystem;
import com.ca.endevor.model.entities.System;
import com.ca.endevor.model.entities.Type;
import com.ca.endevor.service.EndevorServiceRest;
import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.service.beans.TypeJsonBean;
import com.ca.endevor.ui.dialogs.NewConnectionDialog;

import jakarta.ws.rs.client.Client;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.glassfish.jersey.client.JerseyClientBuilder;
import org.glassfish.jersey.client.authentication.HttpAuthenticationFeature;

/**
 * A connection to an Endevor configuration of a server, signed in as a user, with the inventory it
 * loads from there: environments with their stages, systems, subsystems and types.
 */
public class Connection
{
    private static final Logger LOGGER = LogManager.getLogger(Connection.class);

    private String connectionName;
    private String serviceURL;
    private String configuration;
    private String userName;
    /**
     * Null means not known yet; getRoot asks the user for it the first time the root is built.
     */
    private String password;

    private EndevorServiceRest.Root root;
    /**
     * Null until loadInventory has built the environment tree; isLoaded and getEnvironments rely
     * on that.
     */
    private List<Environment> environments;
    /**
     * Every type made by getOrCreateType, matched by name, stage, system and environment; entries
     * are never removed.
     */
    private final List<Type> types = new ArrayList<Type>();

    public Connection(String connectionName, String serviceURL, String configuration,
        String userName, String password)
    {
        this.connectionName = connectionName;
        this.serviceURL = serviceURL;
        this.configuration = configuration;
        this.userName = userName;
        this.password = password;
    }

    public String getConnectionName()
    {
        return connectionName;
    }

    public String getServiceURL()
    {
        return serviceURL;
    }

    public String getConfiguration()
    {
        return configuration;
    }

    public String getUserName()
    {
        return userName;
    }

    /**
     * @return the server's resources, called through a client that signs in with Basic and then
     *         sends the passticket that the server returns
     */
    public synchronized EndevorServiceRest.Root getRoot()
    {
        // Synchronized, so only one client is built; if the password prompt gives null, an empty
        // password is sent and the prompt is not shown again.
        if (root == null) {
            if (password == null) {
                password = NewConnectionDialog.askPassword(this);
            }
            Client client = JerseyClientBuilder.createClient();
            // Jersey then logs, rather than rejects, requests that break its HTTP compliance
            // checks, such as a body on a method that normally has none.
            client.property("jersey.config.client.suppressHttpComplianceValidation", true); //$NON-NLS-1$
            client.register(HttpAuthenticationFeature.basic(userName, password == null ? "" : password)); //$NON-NLS-1$
            root = EndevorServiceRest.root(client,
                URI.create(serviceURL + "/EndevorService/rest")); //$NON-NLS-1$
        }
        return root;
    }

    /**
     * @return true once the environments are loaded
     */
    public boolean isLoaded()
    {
        return environments != null;
    }

    /**
     * Loads the environments with their stages, and every system and subsystem.
     *
     * @throws Exception
     *             when the server cannot be reached or answers with an error
     */
    public synchronized void loadInventory(IProgressMonitor monitor) throws Exception
    {
        // Both lists are fetched before any model is built, so a failed fetch leaves the previous
        // inventory in place.
        ProcessedActionResponse stages = check(getRoot().listStages(configuration, monitor));
        ProcessedActionResponse subsystems = check(getRoot().listSubsystems(configuration,
            "*", "*", "*", "*", monitor)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        List<Environment> envs = new ArrayList<Environment>();
        // Each stage row adds a stage to its environment, creating the environment when its name
        // first appears, so environments keep the order of their first rows.
        for (Map<String, Object> row : stages.getData()) {
            Environment env = find(envs, (String)row.get("envName")); //$NON-NLS-1$
            if (env == null) {
                env = new Environment((String)row.get("envName"), this); //$NON-NLS-1$
                envs.add(env);
            }
            // A stage is named by its number, which is why findStage looks stages up by the number
            // as a string.
            Stage stage = new Stage((String)row.get("stgNum")); //$NON-NLS-1$
            stage.setEnvironment(env);
            stage.setEntryStage("Y".equals(row.get("entryStg"))); //$NON-NLS-1$ //$NON-NLS-2$
            env.getStages().add(stage);
        }
        // Set before the subsystem rows are read, because findEnvironment and findSystem below
        // search this field.
        environments = envs;
        for (Map<String, Object> row : subsystems.getData()) {
            Environment env = findEnvironment((String)row.get("envName")); //$NON-NLS-1$
            // A system is created on the first row naming it and reused afterwards; a repeated
            // subsystem name is skipped by the find check below.
            System system = findSystem(env.getName(), (String)row.get("sysName")); //$NON-NLS-1$
            if (system == null) {
                system = new System((String)row.get("sysName")); //$NON-NLS-1$
                system.setEnvironment(env);
                env.getSystems().add(system);
            }
            if (find(system.getSubsystems(), (String)row.get("sbsName")) == null) { //$NON-NLS-1$
                SubSystem subsystem = new SubSystem((String)row.get("sbsName")); //$NON-NLS-1$
                subsystem.setSystem(system);
                system.getSubsystems().add(subsystem);
            }
        }
        LOGGER.debug("Inventory of " + connectionName + " loaded"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private static ProcessedActionResponse check(ProcessedActionResponse response) throws Exception
    {
        // A null response counts as cancellation and surfaces as InterruptedException.
        if (response == null) {
            throw new InterruptedException();
        }
        // An HTTP status of 400 or more, or an error flag, fails the call with the server's
        // message text, or with the status itself when that text is empty.
        if (response.getRequestStatus() != null && response.getRequestStatus().getStatusCode() >= 400
            || response.isError()) {
            throw new Exception(response.getMessagesAsText().isEmpty() ? String.valueOf(response
                .getRequestStatus()) : response.getMessagesAsText());
        }
        return response;
    }

    private static <T extends com.ca.endevor.model.entities.EndevorModelEntity> T find(
        List<T> entities, String name)
    {
        for (T entity : entities) {
            // Names match exactly, case included; the first match wins, and null means none.
            if (entity.getName().equals(name)) {
                return entity;
            }
        }
        return null;
    }

    /**
     * @return the environments, an empty list until the inventory is loaded
     */
    public List<Environment> getEnvironments()
    {
        // Before loading, each call gets a new empty list, so nothing added to it reaches the
        // inventory.
        return environments == null ? new ArrayList<Environment>() : environments;
    }

    public Environment findEnvironment(String env)
    {
        return find(getEnvironments(), env);
    }

    public System findSystem(String env, String sys)
    {
        Environment environment = findEnvironment(env);
        return environment == null ? null : find(environment.getSystems(), sys);
    }

    public SubSystem findSubSystem(String env, String sys, String sbs)
    {
        System system = findSystem(env, sys);
        return system == null ? null : find(system.getSubsystems(), sbs);
    }

    public Stage findStage(String env, int stageNumber)
    {
        return findStage(env, String.valueOf(stageNumber));
    }

    private Stage findStage(String env, String stageNumber)
    {
        Environment environment = findEnvironment(env);
        return environment == null ? null : find(environment.getStages(), stageNumber);
    }

    /**
     * @return the type of that name for a system at a stage, created when it is not known yet
     */
    public synchronized Type getOrCreateType(String type, String env, String stageNumber, String sys)
    {
        // A type matches only when its name, stage name, system name and the system's environment
        // name all agree.
        for (Type known : types) {
            if (known.getName().equals(type) && known.getStage().getName().equals(stageNumber)
                && known.getSystem().getName().equals(sys)
                && known.getSystem().getEnvironment().getName().equals(env)) {
                return known;
            }
        }
        // A new type starts without a definition and takes its system and stage from the inventory
        // as they are found.
        Type created = new Type(type, null, findSystem(env, sys), findStage(env, stageNumber));
        types.add(created);
        return created;
    }

    /**
     * @return the type with its definition from the server, or null when the server has no such
     *         type or cannot be reached
     */
    public Type loadAndGetType(String type, String env, String stage, String sys)
    {
        // Returns null early when the name is missing or the inventory lacks the system or stage.
        if (type == null || findSystem(env, sys) == null || findStage(env, stage) == null) {
            return null;
        }
        Type known = getOrCreateType(type, env, stage, sys);
        // The server is asked only while the cached type has no definition; later calls return it
        // with no request.
        if (known.getBean() == null) {
            try {
                List<TypeJsonBean> beans = check(getRoot().listTypes(configuration, env, stage, sys, type,
                    null)).getProcessedData(TypeJsonBean.class);
                // An empty reply means the server has no such type; the created type stays cached
                // without a definition, so the next call asks again.
                if (beans.isEmpty()) {
                    return null;
                }
                known.setBean(beans.get(0));
            }
            catch (Exception e) {
                // Errors are logged and reported as null, not thrown.
                com.ca.endevor.ui.UIPlugin.logError(e);
                return null;
            }
        }
        return known;
    }

    /**
     * Lists the types of a system at a stage from the server, with their definitions.
     */
    public List<Type> loadTypes(String env, String stage, String sys, IProgressMonitor monitor)
        throws Exception
    {
        List<Type> loaded = new ArrayList<Type>();
        // Each reply row updates or creates the cached type keyed by the row's own fields, so a
        // type already held elsewhere gets the new definition too.
        for (TypeJsonBean bean : check(getRoot().listTypes(configuration, env, stage, sys, "*", //$NON-NLS-1$
            monitor)).getProcessedData(TypeJsonBean.class)) {
            Type type = getOrCreateType(bean.getTypeName(), bean.getEnvName(), bean.getStgNum(),
                bean.getSysName());
            type.setBean(bean);
            loaded.add(type);
        }
        return loaded;
    }

    /**
     * @return the names of the processor groups of a type, from the server
     */
    public List<String> loadProcessorGroups(Type type)
    {
        // On any failure the error is logged and the groups gathered so far, possibly none, are
        // returned.
        List<String> groups = new ArrayList<String>();
        try {
            for (Map<String, Object> row : check(getRoot().listProcessorGroups(configuration,
                type.getSystem().getEnvironment().getName(), type.getStage().getName(),
                type.getSystem().getName(), type.getName(), null)).getData()) {
                groups.add((String)row.get("procGrpName")); //$NON-NLS-1$
            }
        }
        catch (Exception e) {
            com.ca.endevor.ui.UIPlugin.logError(e);
        }
        return groups;
    }
}
