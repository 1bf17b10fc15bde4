/*
 * Builds a system's subsystem children from every environment of the connection that holds a
 * system of this name, skipping environments without it. A subsystem name already added from an
 * earlier environment is not added again.
 */
package com.ca.endevor.model.ui;

import com.ca.endevor.model.entities.Environment;
import com.ca.endevor.model.entities.SubSystem;
import com.ca.endevor.model.entities.System;

import java.util.LinkedList;

/**
 * A system, whose children are its subsystems in any environment.
 */
public class SystemTreeNode extends InventoryTreeNode {

	public SystemTreeNode(IEndevorTreeNode parent, String name) {
		super(parent, name);
	}

	@Override
	protected void addChildren(LinkedList<IEndevorTreeNode> nodes) {
		for (Environment env : getConnection().getEnvironments()) {
			System system = getConnection().findSystem(env.getName(), getNodeName());
			if (system != null) {
				for (SubSystem sub : system.getSubsystems()) {
					if (!contains(nodes, sub.getName())) {
						nodes.add(new SubSystemTreeNode(this, sub.getName()));
					}
				}
			}
		}
	}
}
