package com.ca.endevor.ui.views;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.swt.SWT;

/**
 * Editing of a column of the add table with a combo, whose choices a subclass sets as the editor's
 * input.
 */
abstract class ComboBoxEditingSupport extends EditingSupport {

	protected final AddSourceTableViewer viewer;
	protected final ComboBoxViewerCellEditor editor;

	ComboBoxEditingSupport(AddSourceTableViewer viewer) {
		super(viewer);
		this.viewer = viewer;
		editor = new ComboBoxViewerCellEditor(viewer.getTable(), SWT.READ_ONLY);
		editor.setContentProvider(ArrayContentProvider.getInstance());
	}

	@Override
	protected boolean canEdit(Object element) {
		return true;
	}
}
