package com.ca.endevor.element;

import com.ca.endevor.core.utils.FileUtils;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.service.beans.ElementJsonBean;
import com.ca.endevor.ui.UIPlugin;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.ws.rs.core.Response;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;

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

    private static File getFile(Project project)
    {
        return UIPlugin.getDefault().getStateLocation().append(project.getName() + ".files.json").toFile(); //$NON-NLS-1$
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
            if (getFile(project).exists()) {
                try {
                    Connection conn = project.getConnectionObject();
                    if (!conn.isLoaded()) {
                        conn.loadInventory(null);
                    }
                    ObjectMapper mapper = new ObjectMapper();
                    for (Map<String, Object> saved : mapper.readValue(getFile(project),
                        new TypeReference<List<Map<String, Object>>>() {})) {
                        Element element = new Element(mapper.convertValue(saved.get("element"), //$NON-NLS-1$
                            ElementJsonBean.class), project);
                        element.setFingerprint((String)saved.get("fingerprint")); //$NON-NLS-1$
                        map.put((String)saved.get("file"), new ListingMapperEntry((String)saved.get("file"), //$NON-NLS-1$ //$NON-NLS-2$
                            element, false, (String)saved.get("vvll"), element.getFingerprint(), //$NON-NLS-1$
                            (Integer)saved.get("hash"))); //$NON-NLS-1$
                    }
                }
                catch (Exception e) {
                    UIPlugin.logError(e);
                }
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
        try {
            mapper.writeValue(getFile(project), saved);
        }
        catch (Exception e) {
            UIPlugin.logError(e);
        }
    }

    /**
     * Writes the element's source as NAME.ext into the Eclipse project named after its project and
     * records a sourced entry for it.
     *
     * @return the file, or null when the monitor cancelled
     */
    public IFile retrieve(Element element, IProgressMonitor monitor) throws Exception
    {
        Project project = element.getProject();
        Connection conn = project.getConnectionObject();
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
        IFile file = getEclipseProject(project, monitor)
            .getFile(element.getName() + "." + element.getType().getExtension()); //$NON-NLS-1$
        ByteArrayInputStream contents = new ByteArrayInputStream(source.getBytes(StandardCharsets.UTF_8));
        if (file.exists()) {
            file.setContents(contents, IResource.FORCE, monitor);
        }
        else {
            file.create(contents, true, monitor);
        }
        getMap(project).put(file.getName(), new ListingMapperEntry(file.getName(), element, false,
            element.getVvll(), element.getFingerprint(), FileUtils.getFileHashCode(file.getLocation().toFile())));
        serializeProjectFileMap(1, project);
        return file;
    }
}
