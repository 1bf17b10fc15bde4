package com.ca.endevor.model.ui;

import com.ca.endevor.model.entities.Element;

import java.util.LinkedList;

/**
 * An element of a project in the project view.
 */
public class ElementTreeNode implements IEndevorTreeNode {

	private final IEndevorTreeNode parent;
	private final Element element;

	public ElementTreeNode(IEndevorTreeNode parent, Element element) {
		this.parent = parent;
		this.element = element;
	}

	public Element getElement() {
		return element;
	}

	@Override
	public IEndevorTreeNode getParent() {
		return parent;
	}

	@Override
	public LinkedList<IEndevorTreeNode> getChildren() {
		return new LinkedList<IEndevorTreeNode>();
	}

	/**
	 * @return the full name, location and level, and the element it is out of sync with
	 */
	@Override
	public String getNodeName() {
		String name = element.getFullName() + "  " + element.getEnvironment().getName() + "/" //$NON-NLS-1$ //$NON-NLS-2$
				+ element.getStage().getName() + " " + element.getSystem().getName() + "/" //$NON-NLS-1$ //$NON-NLS-2$
				+ element.getSubsystem().getName() + "  " + element.getVvll(); //$NON-NLS-1$
		Element outOfSync = element.getOutOfSyncElement();
		if (outOfSync != null) {
			name += "  " + Messages.bind(Messages.ElementTreeNode_OutOfSync, outOfSync.getFullName(), //$NON-NLS-1$
					outOfSync.getEnvironment().getName() + "/" + outOfSync.getStage().getName()); //$NON-NLS-1$
		}
		return name;
	}

	@Override
	public boolean hasChildren() {
		return false;
	}
}
