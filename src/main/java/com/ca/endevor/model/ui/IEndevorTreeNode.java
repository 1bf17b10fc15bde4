package com.ca.endevor.model.ui;

import java.util.LinkedList;

/**
 * A node of the trees of the Endevor views.
 */
public interface IEndevorTreeNode {

	IEndevorTreeNode getParent();

	LinkedList<IEndevorTreeNode> getChildren();

	String getNodeName();

	boolean hasChildren();
}
