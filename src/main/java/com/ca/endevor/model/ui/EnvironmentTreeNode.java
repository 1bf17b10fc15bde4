package com.ca.endevor.model.ui;

import com.ca.endevor.model.entities.Stage;

import java.util.LinkedList;

/**
 * An environment that holds a subsystem, whose children are its stages.
 */
public class EnvironmentTreeNode extends InventoryTreeNode {

	public EnvironmentTreeNode(IEndevorTreeNode parent, String name) {
		super(parent, name);
	}

	@Override
	protected void addChildren(LinkedList<IEndevorTreeNode> nodes) {
		for (Stage stage : getConnection().findEnvironment(getNodeName()).getStages()) {
			nodes.add(new StageTreeNode(this, stage));
		}
	}
}
