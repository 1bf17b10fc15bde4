package com.ca.endevor.model.ui;

import com.ca.endevor.model.entities.Stage;

import java.util.LinkedList;

/**
 * A stage of an environment, the leaf of the repository tree.
 */
public class StageTreeNode extends InventoryTreeNode {

	private final Stage stage;

	public StageTreeNode(IEndevorTreeNode parent, Stage stage) {
		super(parent, stage.getName());
		this.stage = stage;
	}

	public String getStageNumber() {
		return stage.getSequenceNumberAsString();
	}

	@Override
	public boolean hasChildren() {
		return false;
	}

	@Override
	protected void addChildren(LinkedList<IEndevorTreeNode> nodes) {
		// a stage is a leaf
	}
}
