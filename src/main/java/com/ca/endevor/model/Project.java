package com.ca.endevor.model;

import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.Environment;
import com.ca.endevor.model.entities.Stage;
import com.ca.endevor.model.entities.Type;
import com.ca.endevor.model.ui.ElementTreeNode;
import com.ca.endevor.model.ui.IEndevorTreeNode;
import com.ca.endevor.model.ui.LocationDescriptor;
import com.ca.endevor.ui.views.providers.ProjectTreeViewContentProvider;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.widgets.Display;

/**
 * An Endevor project: the elements that a search of a connection's inventory finds, at a
 * location of environment, system, subsystem and stage filters, with element and type filters. It
 * is a node of the project view, whose children are its elements once listed; it tells its
 * listeners, on the UI thread, of a new list ("map") and a new name ("projectName").
 */
public class Project implements IProject, IEndevorTreeNode, IProcessIndicationElement
{
    private String name;
    private String description = ""; //$NON-NLS-1$
    private String connectionName;
    private String environmentName = "*"; //$NON-NLS-1$
    private String systemName = "*"; //$NON-NLS-1$
    private String subsystemName = "*"; //$NON-NLS-1$
    private String stageNum = "*"; //$NON-NLS-1$
    private String entryStage;
    private String projctLocnFilter = "true"; //$NON-NLS-1$
    private String originalSearchProjectName;
    private String element = "*"; //$NON-NLS-1$
    private String type = "*"; //$NON-NLS-1$
    private SearchInfo searchInfo = new SearchInfo();
    private List<Type> types = new ArrayList<Type>();
    private List<Element> elements;
    private LinkedList<IEndevorTreeNode> children = new LinkedList<IEndevorTreeNode>();
    private volatile boolean processing;
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
        fire("projectName"); //$NON-NLS-1$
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

    /**
     * @param match
     *            what must match, added up: 1 the type name, 2 the stage number
     * @return the first of the project's types that matches, or null
     */
    public Type getType(String typeName, String stage, int match)
    {
        for (Type type : types) {
            if (((match & 1) == 0 || type.getName().equals(typeName))
                && ((match & 2) == 0 || type.getStage().getName().equals(stage))) {
                return type;
            }
        }
        return null;
    }

    public SearchInfo getSearchInfo()
    {
        return searchInfo;
    }

    /**
     * @return "false" when the search goes up the map from the location, else "true"
     */
    public String getProjctLocnFilter()
    {
        return projctLocnFilter;
    }

    public void setProjctLocnFilter(String projctLocnFilter)
    {
        this.projctLocnFilter = projctLocnFilter;
    }

    public String getOriginalSearchProjectName()
    {
        return originalSearchProjectName;
    }

    public void setOriginalSearchProjectName(String originalSearchProjectName)
    {
        this.originalSearchProjectName = originalSearchProjectName;
    }

    /**
     * @return 2 for a search inside another project's map, else 1
     */
    public int getProjectType()
    {
        return originalSearchProjectName == null ? 1 : 2;
    }

    public String getElement()
    {
        return element;
    }

    public void setElement(String element)
    {
        this.element = element;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    /**
     * @return the elements as last listed, or null before the first listing
     */
    public List<Element> getElements()
    {
        return elements;
    }

    /**
     * Takes a new listing of the elements and tells the listeners of the "map".
     */
    public void setElements(List<Element> elements)
    {
        this.elements = elements;
        fire("map"); //$NON-NLS-1$
    }

    /**
     * Makes the project's nodes of its listed elements.
     */
    public synchronized void fetchEntryStageNodes()
    {
        LinkedList<IEndevorTreeNode> nodes = new LinkedList<IEndevorTreeNode>();
        if (elements != null) {
            for (Element listed : elements) {
                nodes.add(new ElementTreeNode(this, listed));
            }
        }
        children = nodes;
    }

    /**
     * Lists the elements from the server again.
     */
    public void refreshElementsInViews()
    {
        ProjectTreeViewContentProvider.refresh(this, false);
    }

    @Override
    public IEndevorTreeNode getParent()
    {
        return ProjectController.getInstance().fetchRootNode();
    }

    /**
     * @return the element nodes; the first call lists the elements
     */
    @Override
    public synchronized LinkedList<IEndevorTreeNode> getChildren()
    {
        if (elements == null && !processing) {
            refreshElementsInViews();
        }
        return new LinkedList<IEndevorTreeNode>(children);
    }

    @Override
    public String getNodeName()
    {
        return name;
    }

    @Override
    public boolean hasChildren()
    {
        return elements == null || !elements.isEmpty();
    }

    @Override
    public boolean isProcessing()
    {
        return processing;
    }

    @Override
    public void setProcessing(boolean processing)
    {
        this.processing = processing;
    }

    private void fire(final String property)
    {
        Display.getDefault().asyncExec(() -> support.firePropertyChange(property, null, this));
    }

    public void addPropertyChangeListener(String property, PropertyChangeListener listener)
    {
        support.addPropertyChangeListener(property, listener);
    }

    public void removePropertyChangeListener(String property, PropertyChangeListener listener)
    {
        support.removePropertyChangeListener(property, listener);
    }
}
