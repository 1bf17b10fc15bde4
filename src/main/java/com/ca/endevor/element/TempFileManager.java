package com.ca.endevor.element;

import com.ca.endevor.core.utils.FileUtils;
import com.ca.endevor.element.actionopts.AddActionOptions;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.ProjectController;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.Environment;
import com.ca.endevor.model.entities.Type;
import com.ca.endevor.model.ui.LocationDescriptor;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.service.beans.ElementJsonBean;
import com.ca.endevor.ui.UIPlugin;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.ws.rs.core.Response;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

/**
 * Keeps, for each Endevor project, the map of the local files of the Eclipse project named after
 * it to their elements, writes retrieved elements there, and saves each map across restarts.
 */
public final class TempFileManager
{
    private static final TempFileManager INSTANCE = new TempFileManager();

    private final Map<String, Map<String, ListingMapperEntry>> maps =
        new HashMap<String, Map<String, ListingMapperEntry>>();

    private TempFileManager()
    {
    }

    public static TempFileManager getInstance()
    {
        return INSTANCE;
    }

    private static String getFileName(Project project)
    {
        return project.getName() + ".files.json"; //$NON-NLS-1$
    }

    /**
     * @return the Eclipse project named after the Endevor project, created and opened when needed
     */
    public static org.eclipse.core.resources.IProject getEclipseProject(Project project,
        IProgressMonitor monitor) throws Exception
    {
        org.eclipse.core.resources.IProject eclipseProject =
            ResourcesPlugin.getWorkspace().getRoot().getProject(project.getName());
        if (!eclipseProject.exists()) {
            eclipseProject.create(monitor);
        }
        if (!eclipseProject.isOpen()) {
            eclipseProject.open(monitor);
        }
        return eclipseProject;
    }

    /**
     * @return the project's map of file names to entries, read from its saved file when needed
     */
    synchronized Map<String, ListingMapperEntry> getMap(Project project)
    {
        Map<String, ListingMapperEntry> map = maps.get(project.getName());
        if (map == null) {
            map = new LinkedHashMap<String, ListingMapperEntry>();
            maps.put(project.getName(), map);
            List<Map<String, Object>> saved = UIPlugin.<Object>loadState(getFileName(project));
            try {
                Connection conn = project.getConnectionObject();
                if (!saved.isEmpty() && !conn.isLoaded()) {
                    conn.loadInventory(null);
                }
                for (Map<String, Object> row : saved) {
                    Element element = new Element(new ObjectMapper().convertValue(row.get("element"), //$NON-NLS-1$
                        ElementJsonBean.class), project);
                    element.setFingerprint((String)row.get("fingerprint")); //$NON-NLS-1$
                    map.put((String)row.get("file"), new ListingMapperEntry((String)row.get("file"), //$NON-NLS-1$ //$NON-NLS-2$
                        element, false, (String)row.get("vvll"), element.getFingerprint(), (Integer)row.get("hash"))); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
            catch (Exception e) {
                UIPlugin.logError(e);
            }
        }
        return map;
    }

    /**
     * Saves the map of the project's files to their elements.
     *
     * @param version
     *            the version of the saved file's layout
     */
    public synchronized void serializeProjectFileMap(int version, Project project)
    {
        List<Map<String, Object>> saved = new ArrayList<Map<String, Object>>();
        ObjectMapper mapper = new ObjectMapper();
        for (ListingMapperEntry entry : getMap(project).values()) {
            if (!entry.isUnsourced()) {
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                map.put("version", version); //$NON-NLS-1$
                map.put("file", entry.getFileName()); //$NON-NLS-1$
                map.put("vvll", entry.getVvll()); //$NON-NLS-1$
                map.put("fingerprint", entry.getFingerprint()); //$NON-NLS-1$
                map.put("hash", entry.getHash()); //$NON-NLS-1$
                map.put("element", mapper.convertValue(entry.getElement().getBean(), Map.class)); //$NON-NLS-1$
                saved.add(map);
            }
        }
        UIPlugin.saveState(getFileName(project), saved);
    }

    /**
     * Lists the element again from the server, with the elements of its name up the map.
     *
     * @return the list, the element's own location first
     */
    private static List<Element> listMap(Element element) throws Exception
    {
        Connection conn = element.getProject().getConnectionObject();
        List<Element> map = new ArrayList<Element>();
        for (ElementJsonBean bean : conn.getRoot().listElements(conn.getConfiguration(),
            element.getEnvironment().getName(), element.getStage().getName(), element.getSystem().getName(),
            element.getSubsystem().getName(), element.getTypeName(), element.getName(), true, null)
            .getProcessedData(ElementJsonBean.class)) {
            map.add(new Element(bean, element.getProject()));
        }
        return map;
    }

    /**
     * @return the source of the element on the server; its Fingerprint is set on the element
     */
    public String getSource(Element element, IProgressMonitor monitor) throws Exception
    {
        Connection conn = element.getProject().getConnectionObject();
        Response response = conn.getRoot().retrieveElement(conn.getConfiguration(),
            element.getEnvironment().getName(), element.getStage().getName(), element.getSystem().getName(),
            element.getSubsystem().getName(), element.getTypeName(), element.getName(), monitor);
        if (response == null) {
            return null;
        }
        String source = response.readEntity(String.class);
        if (response.getStatus() != Response.Status.OK.getStatusCode()) {
            throw new Exception(new ProcessedActionResponse(source).getMessagesAsText());
        }
        element.setFingerprint(new ProcessedActionResponse(response).getFingerprint());
        return source;
    }

    /**
     * Writes the element's source as NAME.ext into the Eclipse project named after its project and
     * records a sourced entry for it.
     *
     * @return the file, or null when the monitor cancelled
     */
    public IFile retrieve(Element element, IProgressMonitor monitor) throws Exception
    {
        String source = getSource(element, monitor);
        if (source == null) {
            return null;
        }
        Project project = element.getProject();
        // the definition of the element's type where it stands gives the file's extension
        project.getConnectionObject().loadAndGetType(element.getTypeName(), element.getEnvironment().getName(),
            element.getStage().getName(), element.getSystem().getName());
        IFile file = getEclipseProject(project, monitor)
            .getFile(element.getName() + "." + element.getType().getExtension()); //$NON-NLS-1$
        write(file, source, monitor);
        getMap(project).put(file.getName(), new ListingMapperEntry(file.getName(), element, false,
            element.getVvll(), element.getFingerprint(), FileUtils.getFileHashCode(file.getLocation().toFile())));
        serializeProjectFileMap(1, project);
        return file;
    }

    private static void write(IFile file, String source, IProgressMonitor monitor) throws Exception
    {
        ByteArrayInputStream contents = new ByteArrayInputStream(source.getBytes(StandardCharsets.UTF_8));
        if (file.exists()) {
            file.setContents(contents, IResource.FORCE, monitor);
        }
        else {
            file.create(contents, true, monitor);
        }
    }

    /**
     * @return the entry of a file of an Endevor project's folder (an unsourced one, of the project's
     *         type of the file's extension, for a file put there by hand), or null when the file is
     *         not in such a folder
     */
    public synchronized ListingMapperEntry getListingMapperEntry(IFile file)
    {
        Project project = (Project)ProjectController.getInstance().getProject(file.getProject().getName());
        if (project == null) {
            return null;
        }
        Map<String, ListingMapperEntry> map = getMap(project);
        ListingMapperEntry entry = map.get(file.getName());
        if (entry == null && file.exists()) {
            Element element = new Element(file, project);
            for (Type type : project.getTypes()) {
                if (type.getExtension().equalsIgnoreCase(file.getFileExtension())) {
                    element = new Element(element.getName(), type.getName(), project);
                    break;
                }
            }
            if (element.getStage() == null) {
                // a project of environment *: the file goes to an environment of its connection that
                // the add wizard lets the user change
                Environment env = project.getConnectionObject().getEnvironments().get(0);
                element.getLocation().setEnvironment(env);
                element.setStage(env.findEntryStage());
            }
            entry = new ListingMapperEntry(file.getName(), element, true, null, null, null);
            map.put(file.getName(), entry);
        }
        return entry;
    }

    /**
     * Takes the element's current level and out-of-sync element from the server.
     *
     * @return OK, or ERROR when the element is not on the server
     */
    public EndevorStatus updateElement(Element element, Project project)
    {
        try {
            List<Element> map = listMap(element);
            for (Element remote : map) {
                if (remote.isSameEndevorEntity(element)) {
                    element.updateFromElement(remote);
                    map.remove(remote);
                    map.add(0, element);
                    element.refreshOutOfSyncElement(map);
                    return new EndevorStatus(IStatus.OK, element.getFullName());
                }
            }
        }
        catch (Exception e) {
            UIPlugin.logError(e);
        }
        return new EndevorStatus(IStatus.ERROR, NLS.bind(Messages.TempFileManager_NotOnServer, element.getFullName()));
    }

    /**
     * Adds or updates the file's element on the server, at the entry stage of the options'
     * environment, takes its new level from the report, and maps the file to it.
     */
    public EndevorStatus addToEndevorFromLocal(Project project, IFile file, Integer hash,
        AddActionOptions options, IProgressMonitor monitor) throws IOException, CoreException
    {
        try {
            String source = new String(file.getContents(true).readAllBytes(), StandardCharsets.UTF_8);
            Connection conn = project.getConnectionObject();
            ProcessedActionResponse response = conn.getRoot().addElement(conn.getConfiguration(),
                options.getEnvironment(), options.getStage(), options.getSystem(), options.getSubsystem(),
                options.getTypeName(), options.getElementName(), source,
                options.isDoUpdate() ? options.getFingerprint() : null, monitor,
                "ccid", options.getCcid(), "comment", options.getComment(), //$NON-NLS-1$ //$NON-NLS-2$
                "oSignout", yes(options.isOverrideSignout()), "procGroup", options.getProcessGroupId(), //$NON-NLS-1$ //$NON-NLS-2$
                "sync", yes(options.isSynchronize()), "generate", yes(options.isGenerateAfterAdd())); //$NON-NLS-1$ //$NON-NLS-2$
            if (response == null) {
                return new EndevorStatus(IStatus.CANCEL, options.getElementName());
            }
            if (response.isError()) {
                UIPlugin.displayErrorMessage(Messages.TempFileManager_Add, options.getElementName(),
                    response.getMessagesAsText());
                return new EndevorStatus(IStatus.ERROR, response.getMessagesAsText());
            }
            String vvll = response.scrapeReport().getVvll();
            Element added = listMap(new Element(options.getElementName(), new LocationDescriptor(
                options.getEnvironment(), options.getSystem(), options.getSubsystem(), options.getStage(), conn),
                conn.getOrCreateType(options.getTypeName(), options.getEnvironment(), options.getStage(),
                    options.getSystem()), project)).get(0);
            getSource(added, monitor);
            getMap(project).put(file.getName(), new ListingMapperEntry(file.getName(), added, false, vvll,
                added.getFingerprint(), hash));
            serializeProjectFileMap(1, project);
            project.refreshElementsInViews();
            return new EndevorStatus(IStatus.OK, NLS.bind(Messages.TempFileManager_Added, added.getFullName(), vvll));
        }
        catch (IOException | CoreException e) {
            throw e;
        }
        catch (Exception e) {
            UIPlugin.logError(e);
            UIPlugin.displayErrorMessage(Messages.TempFileManager_Add, options.getElementName(), e.getMessage());
            return new EndevorStatus(IStatus.ERROR, String.valueOf(e.getMessage()));
        }
    }

    private static String yes(boolean value)
    {
        return value ? "yes" : "no"; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
