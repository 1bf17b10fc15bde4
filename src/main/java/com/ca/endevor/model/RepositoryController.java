package com.ca.endevor.model;

import com.ca.endevor.model.ui.IEndevorTreeNode;
import com.ca.endevor.model.ui.RepositoryTreeNode;
import com.ca.endevor.model.ui.RootTreeNode;
import com.ca.endevor.ui.UIPlugin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the connections to Endevor servers, the root node of the repository view, and keeps the
 * connections across restarts (passwords are not kept: a connection asks for it when first used).
 */
public final class RepositoryController
{
    private static final RepositoryController INSTANCE = new RepositoryController();
    private static final String FILE = "connections.json"; //$NON-NLS-1$

    private final Map<String, Connection> connections = new LinkedHashMap<String, Connection>();
    private final RootTreeNode root = new RootTreeNode();
    private boolean loaded;

    private RepositoryController()
    {
    }

    public static RepositoryController getInstance()
    {
        return INSTANCE;
    }

    private synchronized void load()
    {
        if (!loaded) {
            loaded = true;
            for (Map<String, String> saved : UIPlugin.<String>loadState(FILE)) {
                add(new Connection(saved.get("name"), saved.get("url"), saved.get("configuration"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    saved.get("user"), null)); //$NON-NLS-1$
            }
        }
    }

    private void save()
    {
        List<Map<String, String>> saved = new ArrayList<Map<String, String>>();
        for (Connection connection : connections.values()) {
            Map<String, String> map = new LinkedHashMap<String, String>();
            map.put("name", connection.getConnectionName()); //$NON-NLS-1$
            map.put("url", connection.getServiceURL()); //$NON-NLS-1$
            map.put("configuration", connection.getConfiguration()); //$NON-NLS-1$
            map.put("user", connection.getUserName()); //$NON-NLS-1$
            saved.add(map);
        }
        UIPlugin.saveState(FILE, saved);
    }

    private void add(Connection connection)
    {
        connections.put(connection.getConnectionName(), connection);
        root.addChild(new RepositoryTreeNode(root, connection));
    }

    public synchronized Connection getConnection(String name)
    {
        load();
        return connections.get(name);
    }

    /**
     * Adds a connection to the repository view and keeps it.
     */
    public synchronized void addConnection(Connection connection)
    {
        load();
        add(connection);
        save();
    }

    /**
     * @return the root node of the repository view, whose children are the connections
     */
    public synchronized RootTreeNode fetchRootNode()
    {
        load();
        return root;
    }

    /**
     * @return the node of the connection of that name, or null
     */
    public synchronized RepositoryTreeNode fetchRepositoryNode(String name)
    {
        for (IEndevorTreeNode node : fetchRootNode().getChildren()) {
            if (node.getNodeName().equals(name)) {
                return (RepositoryTreeNode)node;
            }
        }
        return null;
    }
}
