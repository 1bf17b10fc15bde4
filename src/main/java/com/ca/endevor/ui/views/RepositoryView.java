/*
 * Shows the connection tree from RepositoryController's root node, and offers two toolbar actions.
 * New Connection adds the dialog's connection on OK and refreshes the tree. Search opens
 * SearchDialog on the selected node and, on OK, brings the Projects view forward.
 */
package com.ca.endevor.ui.views;

import com.ca.endevor.model.RepositoryController;
import com.ca.endevor.model.ui.IEndevorTreeNode;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.dialogs.NewConnectionDialog;
import com.ca.endevor.ui.dialogs.SearchDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

/**
 * The Endevor Repositories view: the connections, each expanding into the systems, subsystems,
 * environments and stages of its inventory.
 */
public class RepositoryView extends ViewPart {

	public static final String ID = "com.ca.endevor.ui.views.RepositoryView"; //$NON-NLS-1$

	private TreeViewer viewer;

	/**
	 * The children of tree nodes, as they make them.
	 */
	static class TreeNodeContentProvider implements ITreeContentProvider {

		/**
		 * The root's children are the top-level items; the root node itself is not shown.
		 */
		@Override
		public Object[] getElements(Object inputElement) {
			return getChildren(inputElement);
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			return ((IEndevorTreeNode) parentElement).getChildren().toArray();
		}

		@Override
		public Object getParent(Object element) {
			return ((IEndevorTreeNode) element).getParent();
		}

		@Override
		public boolean hasChildren(Object element) {
			return ((IEndevorTreeNode) element).hasChildren();
		}
	}

	@Override
	public void createPartControl(Composite parent) {
		// SWT.SINGLE allows only one selected node, which is what Search opens on.
		viewer = new TreeViewer(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setContentProvider(new TreeNodeContentProvider());
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((IEndevorTreeNode) element).getNodeName();
			}
		});
		viewer.setInput(RepositoryController.getInstance().fetchRootNode());
		getSite().setSelectionProvider(viewer);
		getViewSite().getActionBars().getToolBarManager().add(new Action(Messages.RepositoryView_NewConnection) {
			@Override
			public void run() {
				NewConnectionDialog dialog = new NewConnectionDialog(getSite().getShell());
				// getConnection() is non-null only after OK, so it is read only in that case.
				if (dialog.open() == Window.OK) {
					RepositoryController.getInstance().addConnection(dialog.getConnection());
					// Refreshing the whole tree makes the new connection appear under the root.
					viewer.refresh();
				}
			}
		});
		getViewSite().getActionBars().getToolBarManager().add(new Action(Messages.RepositoryView_Search) {
			@Override
			public void run() {
				// With nothing selected, no dialog opens.
				if (!viewer.getSelection().isEmpty() && new SearchDialog(getSite().getShell(), viewer.getSelection(),
						false).open() == Window.OK) {
					try {
						// A failure to open the view is logged, not shown to the user.
						getSite().getPage().showView(ProjectView.ID);
					} catch (PartInitException e) {
						UIPlugin.logError(e);
					}
				}
			}
		});
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}
}
