/*
 * Shows AddActionOptions rows in three columns, each filled by a getter. Only the processor-group
 * column can be edited, through ProcGroupEditingSupport.
 */
package com.ca.endevor.ui.views;

import com.ca.endevor.element.actionopts.AddActionOptions;

import java.util.function.Function;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * The table of the elements to add (AddActionOptions rows): element, type and processor group,
 * which can be picked among the type's processor groups.
 */
public class AddSourceTableViewer extends TableViewer {

	public AddSourceTableViewer(Composite parent) {
		super(parent, SWT.BORDER | SWT.FULL_SELECTION);
		getTable().setHeaderVisible(true);
		// The input must be an array or collection, and each entry must be an AddActionOptions,
		// because the label providers cast to it.
		setContentProvider(ArrayContentProvider.getInstance());
		column(Messages.AddSourceTableViewer_Element, AddActionOptions::getElementName);
		column(Messages.AddSourceTableViewer_Type, AddActionOptions::getTypeName);
		column(Messages.AddSourceTableViewer_ProcGroup, AddActionOptions::getProcessGroupName)
				.setEditingSupport(new ProcGroupEditingSupport(this));
	}

	private TableViewerColumn column(String title, final Function<AddActionOptions, String> text) {
		TableViewerColumn column = new TableViewerColumn(this, SWT.NONE);
		column.getColumn().setText(title);
		// Fixed width of 150 pixels per column.
		column.getColumn().setWidth(150);
		column.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return text.apply((AddActionOptions) element);
			}
		});
		return column;
	}

	/**
	 * Shows the row's values again.
	 */
	public void updateItem(Object row) {
		// A null property list asks the viewer to refresh every label of that one row.
		update(row, null);
	}
}
