/*
 * Keeps one shared registry of projects, keyed by name, with each project also added as a child of
 * a single root node. Every public read or add calls load first, so the saved projects are read
 * from the state file once, on first use. addProject then rewrites the whole file, schedules the
 * listener notice on the display thread, and starts listing the new project's elements.
 */
package com.ca.endevor.model;

import com.ca.endevor.model.ui.IEndevorTreeNode;
import com.ca.endevor.model.ui.RootTreeNode;
import com.ca.endevor.ui.UIPlugin;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;

/**
 * Holds the projects of the project view, its root node and its selected project, and keeps the
 * projects' searches across restarts (their elements are listed again). It tells its listeners,
 * on the UI thread, of a new project ("Project").
 */
public final class ProjectController
{
    private static final ProjectController INSTANCE = new ProjectController();
    private static final String FILE = "projects.json"; //$NON-NLS-1$

    /**
     * Insertion order keeps the view order and the saved order the same; putting a project under
     * an existing name replaces that map entry.
     */
    private final Map<String, IProject> projects = new LinkedHashMap<String, IProject>();
    private final RootTreeNode root = new RootTreeNode();
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);
    private IProject selectedProject;
    /**
     * Set before the file is read, so the state file is read at most once per run, even if reading
     * stops partway.
     */
    private boolean loaded;

    private ProjectController()
    {
    }

    public static ProjectController getInstance()
    {
        return INSTANCE;
    }

    /**
     * The callers already hold the lock; Java locks are reentrant, so the nested synchronized call
     * does not block.
     */
    private synchronized void load()
    {
        if (!loaded) {
            loaded = true;
            for (Map<String, String> saved : UIPlugin.<String>loadState(FILE)) {
                Project project = new Project();
                // Each saved map holds one project's fields as strings; the name change it fires
                // reaches no one, since the new project has no listeners yet.
                project.setName(saved.get("name")); //$NON-NLS-1$
                project.setConnection(saved.get("connection")); //$NON-NLS-1$
                project.setSearchLocation(saved.get("environment"), saved.get("system"), //$NON-NLS-1$ //$NON-NLS-2$
                    saved.get("subsystem"), saved.get("stage")); //$NON-NLS-1$ //$NON-NLS-2$
                project.setElement(saved.get("element")); //$NON-NLS-1$
                project.setType(saved.get("type")); //$NON-NLS-1$
                project.setProjctLocnFilter(saved.get("locationFilter")); //$NON-NLS-1$
                project.setOriginalSearchProjectName(saved.get("originalProject")); //$NON-NLS-1$
                // save stores an entry stage only for projects of type 2, so a type 1 project
                // reloads null here and works out its entry stage from its connection's
                // environment again.
                project.setEntryStage(saved.get("entryStage")); //$NON-NLS-1$
                project.getSearchInfo().updateElementListAsString(saved.get("elementList")); //$NON-NLS-1$
                // The list is kept both as text and as names: "abc, def;x" splits on runs of
                // commas, semicolons and spaces into abc, def, x, which are then upper-cased; an
                // empty first piece from a leading separator is dropped.
                project.getSearchInfo().findProjectViewElementsList(Arrays.asList(saved.get("elementList") //$NON-NLS-1$
                    .split("[,; ]+"))); //$NON-NLS-1$
                projects.put(project.getName(), project);
                root.addChild(project);
            }
        }
    }

    /**
     * Not synchronized itself; its only caller, addProject, holds the lock, and each call rewrites
     * the full list of projects.
     */
    private void save()
    {
        List<Map<String, String>> saved = new ArrayList<Map<String, String>>();
        for (IProject iproject : projects.values()) {
            // The cast holds because both load and addProject put only Project instances into the
            // map.
            Project project = (Project)iproject;
            Map<String, String> map = new LinkedHashMap<String, String>();
            map.put("name", project.getName()); //$NON-NLS-1$
            map.put("connection", project.getConnection()); //$NON-NLS-1$
            map.put("environment", project.getEnvironmentName()); //$NON-NLS-1$
            map.put("system", project.getSystemName()); //$NON-NLS-1$
            map.put("subsystem", project.getSubsystemName()); //$NON-NLS-1$
            map.put("stage", project.getStageNum()); //$NON-NLS-1$
            map.put("element", project.getElement()); //$NON-NLS-1$
            map.put("type", project.getType()); //$NON-NLS-1$
            map.put("locationFilter", project.getProjctLocnFilter()); //$NON-NLS-1$
            map.put("originalProject", project.getOriginalSearchProjectName()); //$NON-NLS-1$
            // Example: a project with no original search project has type 1, so null is written
            // and its entry stage is recomputed after the next load.
            map.put("entryStage", project.getProjectType() == 2 ? project.getEntryStage() : null); //$NON-NLS-1$
            map.put("elementList", project.getSearchInfo().getElementListAsString()); //$NON-NLS-1$
            saved.add(map);
        }
        UIPlugin.saveState(FILE, saved);
    }

    /**
     * Adds a project to the project view, keeps it, and lists its elements.
     */
    public synchronized void addProject(final Project project)
    {
        // Loading first keeps the saved projects in the map; otherwise save would overwrite the
        // file with the new project alone.
        load();
        projects.put(project.getName(), project);
        root.addChild(project);
        save();
        // Listeners run later on the UI thread, not inside this lock.
        Display.getDefault().asyncExec(() -> support.firePropertyChange("Project", null, project)); //$NON-NLS-1$
        project.refreshElementsInViews();
    }

    public synchronized IProject getProject(String name)
    {
        load();
        return projects.get(name);
    }

    public synchronized Iterator<IProject> getIterator()
    {
        load();
        // A copy, so the caller can iterate without holding the lock, and later adds do not
        // disturb the iteration.
        return new ArrayList<IProject>(projects.values()).iterator();
    }

    public synchronized RootTreeNode fetchRootNode()
    {
        load();
        return root;
    }

    /**
     * The selection lives only in memory and is neither saved nor loaded.
     */
    public IProject getSelectedProject()
    {
        return selectedProject;
    }

    public void setSelectedProject(IProject selectedProject)
    {
        this.selectedProject = selectedProject;
    }

    /**
     * Shows in the viewer that a job works on the node.
     */
    public void startIndicationOnElement(TreeViewer viewer, IProcessIndicationElement node)
    {
        // Only tree nodes are refreshed; passing null properties asks the viewer for a full update
        // of that node's label.
        if (node instanceof IEndevorTreeNode) {
            viewer.update(node, null);
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        support.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        support.removePropertyChangeListener(listener);
    }
}
