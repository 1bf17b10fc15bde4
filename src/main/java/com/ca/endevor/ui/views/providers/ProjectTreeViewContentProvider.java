package com.ca.endevor.ui.views.providers;

import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.ProjectRetrieveJob;
import com.ca.endevor.model.IProcessIndicationElement;
import com.ca.endevor.model.IProject;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.ProjectController;
import com.ca.endevor.model.ui.IEndevorTreeNode;
import com.ca.endevor.model.ui.RootTreeNode;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

/**
 * The implementation of Content Provider for the tree viewer in Project structure view.
 *
 */
public class ProjectTreeViewContentProvider implements
	ITreeContentProvider, PropertyChangeListener {

	private final static Logger LOGGER = LogManager.getLogger(ProjectTreeViewContentProvider.class);
	
	/*
	 * Reference for TreeViewer instance
	 */
	private TreeViewer viewer = null;

	/*
	 * Projects whose children the tree asked for before their listing came, to expand when it comes
	 */
	private final Set<Object> expandWhenListed = new HashSet<Object>();

	/**
	 * Default constructor
	 */
	public ProjectTreeViewContentProvider() {
		// Listens globally to the controller and the job manager, and to "map" on each existing
		// project. Projects added later are subscribed through the "Project" event.
		ProjectController.getInstance().addPropertyChangeListener(this);
		EndevorPluginJobManager.getInstance().addPropertyChangeListener(this);
		// Subscribe to each project to be informed on Map changed
		Iterator<IProject> iter = ProjectController.getInstance().getIterator();
		while(iter.hasNext()) {
			// Every IProject from the controller must be a Project, or this cast throws
			// ClassCastException.
			Project p = (Project)iter.next();
			p.addPropertyChangeListener("map", this);
		}
	}

	/**
	 * Shares the instance lock with propertyChange, so swapping the viewer and handling an event
	 * never overlap.
	 */
	private synchronized void setViewer(TreeViewer viewer) {
		this.viewer = viewer;
	}
	
	/**
	 * Returns an array of elements of specified element.
	 *
	 * @param parentElement the parent element
	 * @return Object[] array of child elements of specified element, or null if it is not a tree node
	 */
	public Object[] getChildren(Object parentElement) {
		if(LOGGER.isDebugEnabled()){
			LOGGER.debug("getChildren(parentElement) - start");
		}
		if(parentElement instanceof Project && ((Project)parentElement).getElements() == null) {
			expandWhenListed.add(parentElement);
		}
		// Elements that are not tree nodes get null.
		if(parentElement instanceof IEndevorTreeNode) {
			return ((IEndevorTreeNode)parentElement).getChildren().toArray();
		}
		if(LOGGER.isDebugEnabled()){
			LOGGER.debug("getChildren(parentElement) - end");
		}
		return null;
	}

	/**
	 * Returns the parent of the given tree node.
	 *
	 * @param element -- target element
	 * @return ({@link Object}) -- parent (may be null)  
	 */
	public Object getParent(Object element) {
		if(element instanceof IEndevorTreeNode) {
			return ((IEndevorTreeNode)element).getParent();
		}
		return null;
	}

	/**
	 * Returns <code>true<code> if specified element has children
	 * 
	 * @param element the element to test
	 * @return boolean <code>true<code> if element has children and boolean <code>false<code> if not
	 */
	public boolean hasChildren(Object element) {
		if(LOGGER.isDebugEnabled()){
			LOGGER.debug("hasChildren(Element) - start");
		}
		if(element instanceof IEndevorTreeNode) {
			IEndevorTreeNode ele = (IEndevorTreeNode)element;
			boolean children = ele.hasChildren();
			if(LOGGER.isDebugEnabled()){
				LOGGER.debug("getChildren(parentElement) - end " + ele.getNodeName().toString() + " " + children);
			}
			return children;
		}
		return false;
	}

	/**
	 * Returns the children of the specified input element, which must be a tree node.
	 * 
	 * @param inputElement the input element
	 * @return Object[] array of child elements of specified element
	 */
	public Object[] getElements(Object inputElement) {
		// The input must be an IEndevorTreeNode. Any other type throws ClassCastException.
		return ((IEndevorTreeNode)inputElement).getChildren().toArray();
	}

	/**
	 * Disposes any resources used and removes listeners from the project controller, job manager and projects.
	 */
	public void dispose() {
		ProjectController.getInstance().removePropertyChangeListener(this);
		EndevorPluginJobManager.getInstance().removePropertyChangeListener(this);
		for (Iterator<IProject> iter = ProjectController.getInstance().getIterator(); iter.hasNext();) {
			((Project)iter.next()).removePropertyChangeListener("map", this);
		}
	}

	/**
	 * Input Changed event of tree view( target is not used, but using for debug)
	 * 
	 * @param parViewer the tree viewer
	 * @param oldInput the previous input of the target
	 * @param newInput the new input of the target
	 */
	public void inputChanged(Viewer parViewer, Object oldInput , Object newInput) {
		// Either input may be null, but a non-null one must be a RootTreeNode.
		RootTreeNode oi = (RootTreeNode) oldInput;
		RootTreeNode ni = (RootTreeNode) newInput;
		String ois = "";
		String nis= "";
		if(oi != null && oi.getNodeName() != null) {
			ois = oi.getNodeName().toString();
		}
		if(ni != null && ni.getNodeName() != null) {
			nis = ni.getNodeName().toString();
		}
		if(LOGGER.isDebugEnabled()){
			LOGGER.debug("inputChanged() - start " + ois + "to " +nis);
		}
		// propertyChange uses this viewer for refreshes and processing indication.
		setViewer((TreeViewer)parViewer);
		if(LOGGER.isDebugEnabled()){
			LOGGER.debug("inputChanged() - end ");
		}
	}

	@Override
	public synchronized void propertyChange(PropertyChangeEvent event) {

		if(LOGGER.isDebugEnabled()){
			LOGGER.debug("propertyChange(Event) - start " + event.toString());
		}

		// Refresh all map retrieved if Project's Map Changed
		if(event.getPropertyName().equals("map")){
			// The new value carries the project whose map changed. Its entry stage nodes are
			// fetched before the refresh so the tree shows the new map.
			Project prj = (Project)event.getNewValue();	
			if (prj!=null) { //TODO refactor this to remove cast of IProject here
				prj.fetchEntryStageNodes();
			}
			viewer.refresh();
			if(expandWhenListed.remove(prj)) {
				viewer.expandToLevel(prj, 1);
			}
		}
		else if(event.getPropertyName().equals("Project")) {
			// An event can carry both an old and a new project. The old one loses the listener and
			// its root node before the new one is subscribed.
			if(event.getOldValue()!=null) {
				Project prj = (Project) event.getOldValue();
				prj.removePropertyChangeListener("map", this);
				ProjectController.getInstance().fetchRootNode().removeChild(prj);
			}
			if(event.getNewValue()!=null) {
				Project prj = (Project) event.getNewValue();
				// once only, also for a project that the constructor subscribed to
				prj.removePropertyChangeListener("map", this);
				prj.addPropertyChangeListener("map", this);
			}
			viewer.refresh();
		}
		else if(event.getPropertyName().equals("processing")){
			// Only starts the indication on the node. The tree is not refreshed.
			IProcessIndicationElement node = (IProcessIndicationElement)event.getNewValue();
			ProjectController.getInstance().startIndicationOnElement(viewer, node);
		}
		else if(event.getPropertyName().equals("path")){
			viewer.refresh();
		}
		// This is a separate if rather than an else branch, so it is checked for every event.
		if(event.getPropertyName().equals("projectName") 
				|| event.getPropertyName().equals("refresh")) {
			viewer.refresh();
		}
		if(LOGGER.isDebugEnabled()){
			LOGGER.debug("propertyChange(Event) - end");
		}
	}

	public static void refresh(String projectName, boolean forceProcAndTypeRetrieve) {
		if(LOGGER.isDebugEnabled()){
			LOGGER.debug("refresh(project =" + projectName.toString() + ") - start");
		}

		IProject prj = ProjectController.getInstance().getProject(projectName);
		refresh(prj, forceProcAndTypeRetrieve);
		if(LOGGER.isDebugEnabled()){
			LOGGER.debug("refresh(project =" + projectName.toString() + ") - end");
		}
	}
	
	public static void refresh(IProject prj, boolean forceProcAndTypeRetrieve) {
		Project project = (Project) prj;  //TODO refactor this to remove cast here
		// Job.find returns jobs whose belongsTo accepts this family name. While one is running for
		// the project, further calls are dropped, including their forceProcAndTypeRetrieve value.
		Job[] runningJobs = Job.getJobManager().find("ProjectMapRetrieveJob" + prj.getName());
		if(runningJobs.length == 0) {
			Job retrieveJob = new ProjectRetrieveJob( project, forceProcAndTypeRetrieve);
			// Runs as a system job, without a user progress dialog.
			retrieveJob.setUser(false);
			EndevorPluginJobManager.getInstance().schedule(retrieveJob);
		}
	}
}
