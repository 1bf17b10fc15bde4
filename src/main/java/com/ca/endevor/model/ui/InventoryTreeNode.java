package com.ca.endevor.model.ui;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.entities.Environment;
import com.ca.endevor.model.entities.SubSystem;

import java.util.LinkedList;

/**
 * A node of a connection's inventory, whose children are made from the inventory when first asked
 * for.
 */
public abstract class InventoryTreeNode implements IEndevorTreeNode {

	private final IEndevorTreeNode parent;
	private final String name;
	private LinkedList<IEndevorTreeNode> children;

	protected InventoryTreeNode(IEndevorTreeNode parent, String name) {
		this.parent = parent;
		this.name = name;
	}

	@Override
	public IEndevorTreeNode getParent() {
		return parent;
	}

	@Override
	public String getNodeName() {
		return name;
	}

	@Override
	public synchronized LinkedList<IEndevorTreeNode> getChildren() {
		if (children == null) {
			children = new LinkedList<IEndevorTreeNode>();
			addChildren(children);
		}
		return children;
	}

	@Override
	public boolean hasChildren() {
		return true;
	}

	protected abstract void addChildren(LinkedList<IEndevorTreeNode> nodes);

	/**
	 * @return the connection of the repository node above this node
	 */
	protected Connection getConnection() {
		IEndevorTreeNode node = this;
		while (!(node instanceof RepositoryTreeNode)) {
			node = node.getParent();
		}
		return ((RepositoryTreeNode) node).getConnection();
	}

	/**
	 * @return true when a node of that name is among the nodes
	 */
	protected static boolean contains(LinkedList<IEndevorTreeNode> nodes, String name) {
		for (IEndevorTreeNode node : nodes) {
			if (node.getNodeName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the subsystem of that system in the environment, or null
	 */
	protected SubSystem findSubSystem(Environment env, String system, String subsystem) {
		return getConnection().findSubSystem(env.getName(), system, subsystem);
	}
}
