package com.ca.endevor.model.ui;

import java.util.LinkedList;

/**
 * The invisible root of a view's tree: connections in the repository view, projects in the
 * project view.
 */
public class RootTreeNode implements IEndevorTreeNode {

	private final LinkedList<IEndevorTreeNode> children = new LinkedList<IEndevorTreeNode>();

	@Override
	public IEndevorTreeNode getParent() {
		return null;
	}

	@Override
	public synchronized LinkedList<IEndevorTreeNode> getChildren() {
		return new LinkedList<IEndevorTreeNode>(children);
	}

	@Override
	public String getNodeName() {
		return "root"; //$NON-NLS-1$
	}

	@Override
	public synchronized boolean hasChildren() {
		return !children.isEmpty();
	}

	public synchronized void addChild(IEndevorTreeNode child) {
		children.add(child);
	}

	public synchronized void removeChild(IEndevorTreeNode child) {
		children.remove(child);
	}
}
