package com.ca.endevor.ui;

import com.ca.endevor.model.entities.Type;
import com.ca.endevor.model.ui.IEndevorTreeNode;
import com.ca.endevor.model.ui.StageTreeNode;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * A combo of the search dialog offering "*" and the nodes (or types) that the combo above it
 * leads to, shown by name, stage number or type name. It makes its Combo a child of the parent,
 * where the dialog finds and disables it as one; its selection and modify events carry this
 * object as their data, and leaving it counts as a selection of what was typed.
 */
public class RepositorySearchCombo {

	private static final String ASTERISK = "*"; //$NON-NLS-1$

	private final Combo combo;
	private final String name;
	private final Vector<Object> dynamicData = new Vector<Object>();

	public RepositorySearchCombo(Composite parent, int style, String name) {
		combo = new Combo(parent, style);
		this.name = name;
		combo.add(ASTERISK);
		combo.addListener(SWT.Selection, e -> e.data = this);
		combo.addListener(SWT.Modify, e -> e.data = this);
		combo.addListener(SWT.FocusOut, e -> combo.notifyListeners(SWT.Selection, new Event()));
	}

	public void addSelectionListener(SelectionListener listener) {
		combo.addSelectionListener(listener);
	}

	public void addModifyListener(ModifyListener listener) {
		combo.addModifyListener(listener);
	}

	public void addListener(int eventType, Listener listener) {
		combo.addListener(eventType, listener);
	}

	public void setLayoutData(Object layoutData) {
		combo.setLayoutData(layoutData);
	}

	public void setTextLimit(int limit) {
		combo.setTextLimit(limit);
	}

	/**
	 * Adds a tree node or a type; an entry shown already is not shown twice.
	 */
	public void add(Object item) {
		String text;
		if (item instanceof StageTreeNode) {
			text = ((StageTreeNode) item).getStageNumber();
		} else if (item instanceof IEndevorTreeNode) {
			text = ((IEndevorTreeNode) item).getNodeName();
		} else {
			text = ((Type) item).getName();
		}
		dynamicData.add(item);
		if (combo.indexOf(text) < 0) {
			combo.add(text);
		}
	}

	public Vector<Object> getDynamicData() {
		return dynamicData;
	}

	/**
	 * Removes every entry but "*".
	 */
	public void removeDynamicElements() {
		dynamicData.clear();
		if (combo.getItemCount() > 1) {
			combo.remove(1, combo.getItemCount() - 1);
		}
	}

	public void select(String text) {
		select(text, true);
	}

	/**
	 * Shows the text, and with notify tells the selection listeners.
	 */
	public void select(String text, boolean notify) {
		combo.setText(text);
		if (notify) {
			combo.notifyListeners(SWT.Selection, new Event());
		}
	}

	/**
	 * @return the text of the combo
	 */
	public String getSelection() {
		return combo.getText();
	}

	@Override
	public String toString() {
		return name;
	}
}
