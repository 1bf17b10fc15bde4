/*
 * Roots one connection in the repository tree and makes its system children when first asked. An
 * inventory not yet loaded is loaded first; on failure the error is logged and shown, and the node
 * keeps an empty child list. A system found in several environments is listed only once, by name.
 */
package com.ca.endevor.model.ui;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.entities.Environment;
import com.ca.endevor.model.entities.System;
import com.ca.endevor.ui.UIPlugin;

import java.util.LinkedList;

/**
 * A connection, whose children are the systems of its inventory, loaded from the server when first
 * expanded.
 */
public class RepositoryTreeNode extends InventoryTreeNode {

	private final Connection connection;

	public RepositoryTreeNode(IEndevorTreeNode parent, Connection connection) {
		super(parent, connection.getConnectionName());
		this.connection = connection;
	}

	/**
	 * Ends the upward walk in InventoryTreeNode.getConnection, so every node below this one uses
	 * this connection.
	 */
	@Override
	public Connection getConnection() {
		return connection;
	}

	@Override
	protected void addChildren(LinkedList<IEndevorTreeNode> nodes) {
		if (!connection.isLoaded()) {
			try {
				connection.loadInventory(null);
			} catch (Exception e) {
				UIPlugin.logError(e);
				UIPlugin.displayErrorMessage(Messages.RepositoryTreeNode_LoadError, getNodeName(), e.getMessage());
				return;
			}
		}
		for (Environment env : connection.getEnvironments()) {
			for (System system : env.getSystems()) {
				if (!contains(nodes, system.getName())) {
					nodes.add(new SystemTreeNode(this, system.getName()));
				}
			}
		}
	}
}
