/*
 * Rebuilds a project's element list from the server in a background job. It loads the connection's
 * inventory if needed, lists the elements for each search name, reloads the types when forced or
 * when none are loaded, lets each element check its sync state against the whole list, and only
 * then replaces the project's list. The project is stored as the NODE property, so the job manager
 * marks it as processing and refreshes it around the run.
 */
package com.ca.endevor.jobs;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.Type;
import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.service.beans.ElementJsonBean;
import com.ca.endevor.ui.UIPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

/**
 * Lists the elements of a project from the server (up the map when its search says so), with
 * their types and processor groups when asked to or not loaded yet, marks the elements that are
 * out of sync with one up the map, and gives the project its new list.
 */
public class ProjectRetrieveJob extends Job
{
    private final Project project;
    private final boolean forceProcAndTypeRetrieve;

    public ProjectRetrieveJob(Project project, boolean forceProcAndTypeRetrieve)
    {
        super(NLS.bind(Messages.ProjectRetrieveJob_Name, project.getName()));
        this.project = project;
        this.forceProcAndTypeRetrieve = forceProcAndTypeRetrieve;
        setProperty(EndevorPluginJobManager.NODE, project);
    }

    @Override
    public boolean belongsTo(Object family)
    {
        // The family is the fixed prefix followed by the project name, e.g. project PAY matches
        // ProjectMapRetrieveJobPAY, so waiting on that family waits only for this project's
        // retrieves.
        return ("ProjectMapRetrieveJob" + project.getName()).equals(family); //$NON-NLS-1$
    }

    @Override
    protected IStatus run(IProgressMonitor monitor)
    {
        try {
            Connection conn = project.getConnectionObject();
            if (!conn.isLoaded()) {
                conn.loadInventory(monitor);
            }
            List<String> names = project.getSearchInfo().getElementList();
            // Project type 1, or a search with no names, lists just the project's own element
            // name.
            if (project.getProjectType() == 1 || names.isEmpty()) {
                names = Collections.singletonList(project.getElement());
            }
            // True only when the location filter is exactly the string false; any other value,
            // null included, leaves the search off.
            boolean search = "false".equals(project.getProjctLocnFilter()); //$NON-NLS-1$
            List<Element> elements = new ArrayList<Element>();
            for (String name : names) {
                ProcessedActionResponse response = conn.getRoot().listElements(conn.getConfiguration(),
                    project.getEnvironmentName(), project.getStageNum(), project.getSystemName(),
                    project.getSubsystemName(), project.getType(), name, search, monitor);
                // A null response ends the whole run as cancelled, dropping the elements of
                // earlier names, and the project keeps its old list.
                if (response == null) {
                    return Status.CANCEL_STATUS;
                }
                // An error for any name likewise ends the run with the server's messages and
                // leaves the project untouched.
                if (response.isError()) {
                    return new Status(IStatus.ERROR, UIPlugin.PLUGIN_ID, response.getMessagesAsText());
                }
                for (ElementJsonBean bean : response.getProcessedData(ElementJsonBean.class)) {
                    elements.add(new Element(bean, project));
                }
            }
            if (forceProcAndTypeRetrieve || project.getTypes().isEmpty()) {
                loadTypes(conn, elements, monitor);
            }
            // Runs only after every name is listed, so each element is checked against the
            // complete list.
            for (Element element : elements) {
                element.refreshOutOfSyncElement(elements);
            }
            project.setElements(elements);
            return Status.OK_STATUS;
        }
        catch (Exception e) {
            // Any exception, from the inventory or the types too, becomes an error naming the
            // project, whose list stays unchanged.
            return new Status(IStatus.ERROR, UIPlugin.PLUGIN_ID, NLS.bind(Messages.ProjectRetrieveJob_Error,
                project.getName(), e.getMessage()), e);
        }
    }

    /**
     * Loads the types, with their processor groups, of the systems and stages of the elements.
     */
    private void loadTypes(Connection conn, List<Element> elements, IProgressMonitor monitor)
        throws Exception
    {
        // Keys of the form env/stage/system, e.g. DEV/1/FIN, make one server call per distinct
        // place however many elements share it; the linked set keeps first-seen order.
        Set<String> places = new LinkedHashSet<String>();
        List<Type> types = new ArrayList<Type>();
        for (Element element : elements) {
            String env = element.getEnvironment().getName();
            String stage = element.getStage().getName();
            String sys = element.getSystem().getName();
            if (places.add(env + "/" + stage + "/" + sys)) { //$NON-NLS-1$ //$NON-NLS-2$
                for (Type type : conn.loadTypes(env, stage, sys, monitor)) {
                    type.getProcessorGroups(true);
                    types.add(type);
                }
            }
        }
        project.setTypes(types);
    }
}
