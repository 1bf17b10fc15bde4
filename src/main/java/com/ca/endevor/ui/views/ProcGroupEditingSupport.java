/*
 * Gives the processor group column of the add-source table a combo box. Its items are the
 * processor group names of the row's selected type, and the chosen name is normalized and resolved
 * back to that type's processor group before the row is redrawn.
 */
package com.ca.endevor.ui.views;

import com.ca.endevor.core.utils.EndevorUtils;
import com.ca.endevor.element.actionopts.AddActionOptions;
import com.ca.endevor.model.entities.Type;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.CellEditor;

class ProcGroupEditingSupport extends ComboBoxEditingSupport {

	ProcGroupEditingSupport(AddSourceTableViewer viewer) {
		super(viewer);
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		AddActionOptions aao = (AddActionOptions) element;
		Type selectedType = aao.getType();
		// With no type selected, no editor is returned and the cell cannot be edited.
		if (selectedType == null) {
			return null;
		}
		List<String> procGroupsNames = new ArrayList<>(selectedType.getProcessorGroups(false).size()+1);
		EndevorUtils.fillListWithProcGrpNames(selectedType, procGroupsNames, true);
		editor.setInput(procGroupsNames);
		return editor;
	}

	@Override
	protected Object getValue(Object element) {
		AddActionOptions aao = (AddActionOptions) element;
		return aao.getProcessGroupName();
	}

	@Override
	protected void setValue(Object element, Object userInputValue) {
		AddActionOptions aao = (AddActionOptions) element;

		// The type is not null-checked here because editing could only have started once
		// getCellEditor found a type.
		Type selectedType = aao.getType();
		aao.setProcessGroupId(selectedType.getProcessorGroupByName(
				EndevorUtils.normalizeDefaultProcessorGroupName((String) userInputValue)
				));
		viewer.updateItem(aao);
	}
}
