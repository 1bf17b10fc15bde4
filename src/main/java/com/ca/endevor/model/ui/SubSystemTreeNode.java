package com.ca.endevor.model.ui;

import com.ca.endevor.model.entities.Environment;

import java.util.LinkedList;

/**
 * A subsystem of a system, whose children are the environments that hold it.
 */
public class SubSystemTreeNode extends InventoryTreeNode {

	public SubSystemTreeNode(IEndevorTreeNode parent, String name) {
		super(parent, name);
	}

	@Override
	protected void addChildren(LinkedList<IEndevorTreeNode> nodes) {
		for (Environment env : getConnection().getEnvironments()) {
			if (findSubSystem(env, getParent().getNodeName(), getNodeName()) != null) {
				nodes.add(new EnvironmentTreeNode(this, env.getName()));
			}
		}
	}
}
