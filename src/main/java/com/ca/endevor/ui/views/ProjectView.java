/*
 * Shows the project tree, and runs toolbar actions on the current selection. Selection changes
 * record the enclosing project in ProjectController. Retrieve passes the selected elements
 * straight to EndevorCommands. Generate, Move and Delete each build a fresh options object by
 * reflection, let ActionOptionsDialog fill it, and submit it with the elements only on OK. Labels
 * come from ProjectLabelProvider, whose overlay images are allocated through a resource manager
 * owned by the tree's parent.
 */
package com.ca.endevor.ui.views;

import com.ca.endevor.commands.EndevorCommands;
import com.ca.endevor.element.actionopts.ActionOption;
import com.ca.endevor.element.actionopts.DeleteActionOptions;
import com.ca.endevor.element.actionopts.GenerateActionOptions;
import com.ca.endevor.element.actionopts.MoveActionOptions;
import com.ca.endevor.model.IProject;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.ProjectController;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.ui.ElementTreeNode;
import com.ca.endevor.model.ui.IEndevorTreeNode;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.dialogs.ActionOptionsDialog;
import com.ca.endevor.ui.dialogs.SearchDialog;
import com.ca.endevor.ui.views.providers.ProjectTreeViewContentProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * The Endevor Projects view: the projects, each with its elements and their decorations.
 */
public class ProjectView extends ViewPart {

	/**
	 * RepositoryView opens this view by this ID after a search.
	 */
	public static final String ID = "com.ca.endevor.ui.views.ProjectView"; //$NON-NLS-1$

	private TreeViewer viewer;
	/**
	 * Tied to the parent composite, so every image it creates is freed when that composite is
	 * disposed.
	 */
	private LocalResourceManager images;

	/**
	 * Labels of projects (while processing too) and elements, each element with its name image
	 * decorated by its status, lock and, as the preferences say, signout images.
	 */
	class ProjectLabelProvider extends LabelProvider {

		@Override
		public String getText(Object node) {
			// A project that is processing shows its name plus the processing text.
			if (node instanceof Project && ((Project) node).isProcessing()) {
				return ((Project) node).getNodeName() + " " + Messages.ProjectView_Processing; //$NON-NLS-1$
			}
			// Any other node must implement IEndevorTreeNode, or the cast throws.
			return ((IEndevorTreeNode) node).getNodeName();
		}

		@Override
		public Image getImage(Object node) {
			if (!(node instanceof ElementTreeNode)) {
				return null;
			}
			Element element = ((ElementTreeNode) node).getElement();
			IPreferenceStore store = UIPlugin.getDefault().getPreferenceStore();
			int signout = element.getSignoutDecor();
			// Decor 1 consults pref_co_image_label, and any other value consults
			// pref_cos_image_label.
			boolean showSignout = signout == 1 ? store.getBoolean("pref_co_image_label") //$NON-NLS-1$
					: store.getBoolean("pref_cos_image_label"); //$NON-NLS-1$
			// The overlay array follows DecorationOverlayIcon's quadrant order: signout top-left,
			// lock top-right, status bottom-left, and nothing bottom-right.
			return (Image) images.create(new DecorationOverlayIcon(element.getElementNameDecorImage(), new ImageDescriptor[] {
				descriptor(showSignout ? element.getSignoutDecorImage() : null),
				descriptor(element.getPkgLckDecorImage()), descriptor(element.getStatusDecorImage()), null }));
		}

		private ImageDescriptor descriptor(Image image) {
			// A null image stays null, which leaves that quadrant empty.
			return image == null ? null : ImageDescriptor.createFromImage(image);
		}
	}

	@Override
	public void createPartControl(Composite parent) {
		images = new LocalResourceManager(JFaceResources.getResources(), parent);
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setContentProvider(new ProjectTreeViewContentProvider());
		viewer.setLabelProvider(new ProjectLabelProvider());
		viewer.setInput(ProjectController.getInstance().fetchRootNode());
		// A selection with no enclosing project leaves the previously recorded project in place.
		viewer.addSelectionChangedListener(e -> {
			IProject project = getSelectedProject();
			if (project != null) {
				ProjectController.getInstance().setSelectedProject(project);
			}
		});
		getSite().setSelectionProvider(viewer);
		getViewSite().getActionBars().getToolBarManager().add(new Action(Messages.ProjectView_Search) {
			@Override
			public void run() {
				if (getSelectedProject() != null) {
					new SearchDialog(getSite().getShell(), viewer.getSelection(), true).open();
				}
			}
		});
		getViewSite().getActionBars().getToolBarManager().add(new Action(Messages.ProjectView_Refresh) {
			@Override
			public void run() {
				if (getSelectedProject() != null) {
					ProjectTreeViewContentProvider.refresh(getSelectedProject(), true);
				}
			}
		});
		addElementActions();
	}

	/**
	 * Adds the actions on the selected elements: Retrieve, and Generate, Move and Delete after their
	 * options dialog.
	 */
	private void addElementActions() {
		IToolBarManager toolBar = getViewSite().getActionBars().getToolBarManager();
		toolBar.add(new Action(Messages.ProjectView_Retrieve) {
			@Override
			public void run() {
				// An empty selection does nothing.
				if (!getSelectedElements().isEmpty()) {
					EndevorCommands.retrieve(getSelectedElements());
				}
			}
		});
		// Pairs of a label and an options class; each class needs a public no-argument
		// constructor.
		Object[][] actions = {{Messages.ProjectView_Generate, GenerateActionOptions.class},
			{Messages.ProjectView_Move, MoveActionOptions.class}, {Messages.ProjectView_Delete, DeleteActionOptions.class}};
		for (final Object[] action : actions) {
			toolBar.add(new Action((String) action[0]) {
				@Override
				public void run() {
					List<Element> elements = getSelectedElements();
					try {
						// A new options object on each run, so values chosen in one run never
						// carry into the next.
						ActionOption options = (ActionOption) ((Class<?>) action[1]).getConstructor().newInstance();
						// With nothing selected, the options object is still built but no dialog
						// opens.
						if (!elements.isEmpty() && new ActionOptionsDialog(getSite().getShell(), options,
								getText()).open() == Window.OK) {
							// The dialog has already written the chosen values into options by the
							// time it returns OK.
							EndevorCommands.submit(elements, options);
						}
					} catch (ReflectiveOperationException e) {
						// A reflection failure is only logged, so the action then does nothing
						// visible.
						UIPlugin.logError(e);
					}
				}
			});
		}
	}

	/**
	 * @return the elements of the selected element nodes
	 */
	private List<Element> getSelectedElements() {
		List<Element> elements = new ArrayList<Element>();
		// Nodes other than element nodes are skipped; elements keep the order of the selection.
		for (Object node : ((IStructuredSelection) viewer.getSelection()).toList()) {
			if (node instanceof ElementTreeNode) {
				elements.add(((ElementTreeNode) node).getElement());
			}
		}
		return elements;
	}

	/**
	 * @return the project of the first selected node, or null
	 */
	private IProject getSelectedProject() {
		Object node = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
		// Walks up the parents until it reaches an IProject; an empty selection gives null.
		while (node instanceof IEndevorTreeNode && !(node instanceof IProject)) {
			node = ((IEndevorTreeNode) node).getParent();
		}
		return (IProject) node;
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}
}
