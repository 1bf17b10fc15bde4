package com.ca.endevor.model;

import com.ca.endevor.model.ui.IEndevorTreeNode;
import com.ca.endevor.model.ui.RepositoryTreeNode;
import com.ca.endevor.model.ui.RootTreeNode;
import com.ca.endevor.ui.UIPlugin;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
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

    private static File getFile()
    {
        return UIPlugin.getDefault().getStateLocation().append("connections.json").toFile(); //$NON-NLS-1$
    }

    private synchronized void load()
    {
        if (loaded) {
            return;
        }
        loaded = true;
        if (!getFile().exists()) {
            return;
        }
        try {
            for (Map<String, String> saved : new ObjectMapper().readValue(getFile(),
                new TypeReference<List<Map<String, String>>>() {})) {
                add(new Connection(saved.get("name"), saved.get("url"), saved.get("configuration"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    saved.get("user"), null)); //$NON-NLS-1$
            }
        }
        catch (Exception e) {
            UIPlugin.logError(e);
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
        try {
            new ObjectMapper().writeValue(getFile(), saved);
        }
        catch (Exception e) {
            UIPlugin.logError(e);
        }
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
