package com.ca.endevor.ui.dialogs;

import com.ca.endevor.element.ListingMapperEntry;
import com.ca.endevor.model.entities.Element;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks what to do with a file or element that is out of sync before it is added. open() returns
 * the merge type: 0 compares the local file with its element on the server, 4 compares the element
 * with the one up the map that it is out of sync with, 1 adds without merging, 2 refreshes the
 * views instead of adding (also when the dialog is closed). Comparing is the default choice.
 */
public class MergeChoicesDialog extends MessageDialog {

	private final int compare;

	/**
	 * For a file whose element changed on the server since it was retrieved or added.
	 */
	public MergeChoicesDialog(Shell shell, ListingMapperEntry entry, boolean addAnyway) {
		super(shell, Messages.MergeChoicesDialog_Title, null, NLS.bind(Messages.MergeChoicesDialog_Local,
				entry.getFileName(), entry.getElement().getVvll()), QUESTION, 0,
				Messages.MergeChoicesDialog_Compare, Messages.MergeChoicesDialog_Add, Messages.MergeChoicesDialog_Refresh);
		compare = 0;
	}

	/**
	 * For an element out of sync with the same element up the map.
	 */
	public MergeChoicesDialog(Shell shell, Element element, boolean addAnyway, boolean withoutAdd) {
		super(shell, Messages.MergeChoicesDialog_Title, null, NLS.bind(Messages.MergeChoicesDialog_Map,
				element.getFullName(), element.getOutOfSyncElement().getEnvironment().getName() + "/" //$NON-NLS-1$
						+ element.getOutOfSyncElement().getStage().getName()), QUESTION, 0,
				Messages.MergeChoicesDialog_Compare, Messages.MergeChoicesDialog_Add, Messages.MergeChoicesDialog_Refresh);
		compare = 4;
	}

	@Override
	public int open() {
		int button = super.open();
		return button == 0 ? compare : button == 1 ? 1 : 2;
	}
}
