/*
 * Collects search criteria for a repository or for the selected project and, on OK, turns them
 * into a new Project that is registered with the ProjectController. The constructor finds the
 * repository node, either by walking up from the selected tree node or, in project view, from the
 * selected project's connection name. createDialogArea builds the form and fills the System combo
 * from that node's children. Each selection or edit in a combo runs processEventData, which
 * matches the combo's text as a wildcard pattern against its dynamic data and refills the next
 * combo in the chain System, Subsystem, Environment, Stage. The wildcard flags set there drive the
 * warning message and the Search Map checkbox, and okPressed reads them.
 */
package com.ca.endevor.ui.dialogs;

import com.ca.endevor.core.utils.DateUtils;
import com.ca.endevor.core.utils.GuiUtils;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.ProjectController;
import com.ca.endevor.model.RepositoryController;
import com.ca.endevor.model.entities.Environment;
import com.ca.endevor.model.entities.Type;
import com.ca.endevor.model.ui.EnvironmentTreeNode;
import com.ca.endevor.model.ui.IEndevorTreeNode;
import com.ca.endevor.model.ui.RepositoryTreeNode;
import com.ca.endevor.model.ui.StageTreeNode;
import com.ca.endevor.model.ui.SubSystemTreeNode;
import com.ca.endevor.model.ui.SystemTreeNode;
import com.ca.endevor.ui.RepositorySearchCombo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Registers itself as the selection and modify listener of all four combos, so one pair of
 * handlers serves every combo and tells them apart by the source combo carried in the event data.
 */
public class SearchDialog extends TitleAreaDialog implements SelectionListener,
		ModifyListener {

	/**
	 * The event kinds that widgetSelected and modifyText pass to processEventData.
	 */
	private static final int EVENT_SELECTION = 0;
	private static final int EVENT_MODIFY = 1;
	
	/**
	 * Glob characters used by isMatch and populateMatches to build a regex: "*" becomes ".*", "?"
	 * becomes ".", and the result is wrapped in "^" and "$" so the whole name must match.
	 */
	private static final String ASTERISK = "*"; //$NON-NLS-1$
	private static final String DOLLAR = "$"; //$NON-NLS-1$
	private static final String Q_MARK = "?"; //$NON-NLS-1$
	private static final String ROOF_MARK = "^"; //$NON-NLS-1$
	private static final String DOT = "."; //$NON-NLS-1$
	
	/**
	 * Chained combos: a change in one refills the next through processEventData, and Stage is the
	 * last link.
	 */
	private RepositorySearchCombo searchSys;
	private RepositorySearchCombo searchSubSys;
	private RepositorySearchCombo searchEnv;
	private RepositorySearchCombo searchStage;
	/**
	 * Free-text fields that are not chained and are read only in okPressed; both start as "*" to
	 * match everything.
	 */
	private Text searchType;
	private Text searchElement;
	/**
	 * Created only outside project view, so in project view it stays null and every use is guarded
	 * by isProjectView.
	 */
	private Button searchButton;

	/**
	 * Set by determineRepository; its children are the entries of the System combo.
	 */
	private RepositoryTreeNode repositoryNode;
	/**
	 * Source list for applicableTypesFrom when a stage node matches; the constructor guarantees it
	 * is non-null.
	 */
	private List<Type> repositoryTypes;
	// hold objects
	private SystemTreeNode preselectedSystem;
	private SubSystemTreeNode preselectedSubSystem;
	private EnvironmentTreeNode preselectedEnv;
	private StageTreeNode preselectedStage;

	/**
	 * Recomputed on every combo event. The system and subsystem flags need the exact text "*", but
	 * the environment flag uses endsWith, so "PR*" also counts as wildcarded and disables Search
	 * Map.
	 */
	private boolean isSystemWildcarded;
	private boolean isSubSystemWildcarded;
	private boolean isEnvWildcarded;

	/**
	 * Fixed at construction and selects between the two modes throughout the class.
	 */
	private boolean isProjectView;
	/**
	 * Captured in createDialogArea in project view and read again in okPressed for its name and
	 * entry stage.
	 */
	private Project originalProject;
	
	private ISelection selection;

	
	/**
	 * Constructor for the Search Dialog for searching the Repository or the
	 * currently selected Project.
	 * 
	 * @param parentShell
	 * @param selection - the current selection the search starts from
	 * @param isProjectView - whether the dialog should search the repo or current Project
	 */
	public SearchDialog(Shell parentShell, ISelection selection, boolean isProjectView) {
		super(parentShell);

		this.isProjectView = isProjectView;
		this.selection=selection;
		// In repository mode this throws if the first selected element is not an IEndevorTreeNode.
		determineRepository();
		// Ensures applicableTypesFrom always has a list to iterate.
		if (repositoryTypes==null) {repositoryTypes=new ArrayList<Type>();}
		
	}

	/**
	 * Resolves repositoryNode, and in repository mode also fills the preselected fields, before
	 * the dialog area is built.
	 */
	private void determineRepository() {
		
		if (!isProjectView){
			// In this case it returns without setting repositoryNode.
			if ((selection==null) || selection.isEmpty() || !(selection instanceof IStructuredSelection)) return;
			Object obj = ((IStructuredSelection) selection).getFirstElement();
			if (obj instanceof IEndevorTreeNode) {
				// Clears the fields so that kinds not found on the upward walk stay null.
				preselectedSystem = null;
				preselectedSubSystem = null;
				preselectedEnv = null;
				preselectedStage = null;
				// walk the tree
				while (!(obj instanceof RepositoryTreeNode)) {
					if (obj instanceof SystemTreeNode) {
						preselectedSystem = (SystemTreeNode) obj;
					} else if (obj instanceof SubSystemTreeNode) {
						preselectedSubSystem = (SubSystemTreeNode) obj;
					} else if (obj instanceof EnvironmentTreeNode) {
						preselectedEnv = (EnvironmentTreeNode) obj;
					} else if (obj instanceof StageTreeNode) {
						preselectedStage = (StageTreeNode) obj;
					}
					// Moves one level up. Each matching kind overwrites its field, so a field
					// holds the last node of that kind met before the RepositoryTreeNode.
					obj = ((IEndevorTreeNode) obj).getParent();
				}
				// obj should now be a RepositoryTreeNode
				repositoryNode = (RepositoryTreeNode) obj;
				return;
			} 			
			throw new RuntimeException("invalid selection for search dialog"); //$NON-NLS-1$
		} else{
			
			// In project view the repository comes from the selected project's connection name,
			// and no preselected nodes are set.
			Project currentProject = (Project)ProjectController.getInstance().getSelectedProject();
			Connection conn = currentProject.getConnectionObject();
			// look up the repository node by the connection name of the current project
			repositoryNode = RepositoryController.getInstance().fetchRepositoryNode(conn.getConnectionName());
			
			return;	
		} 			
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		// Uppercases text in the Verify event before it is inserted, so typed or pasted input
		// reaches the pattern matching in uppercase.
		Listener upperCaseListener = new Listener() {
			public void handleEvent(Event event) {
				event.text = event.text.toUpperCase();
			}
		};
		
		if (isProjectView){
			originalProject = (Project)ProjectController.getInstance().getSelectedProject();
			
			/**
			 *  This enables the search "owner" to be displayed in the title bar. 
			 */
			parent.getShell().setText(Messages.bind(Messages.SearchDialog_MapSearch, originalProject.getName())); //$NON-NLS-1$
		}
		else{
		parent.getShell().setText(Messages.bind(Messages.SearchDialog_SearchRepo, repositoryNode.getNodeName())); //$NON-NLS-1$
		}
		// The shell text is set first; the title-area dialog then creates the standard area that
		// the container is placed in.
		Composite area = (Composite) super.createDialogArea(parent);

		Composite container = new Composite(area, SWT.NULL);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		container.setLayout(new FormLayout());

		Group grpSearchDialog = new Group(container, SWT.NULL);
		grpSearchDialog.setLayout(new FormLayout());
		final FormData fd_grpSearchDialog = new FormData();
		fd_grpSearchDialog.width = 340;
		fd_grpSearchDialog.left = new FormAttachment(0, 5);
		fd_grpSearchDialog.right = new FormAttachment(100, -20);
		fd_grpSearchDialog.top = new FormAttachment(0);
		grpSearchDialog.setLayoutData(fd_grpSearchDialog);

		// The pixel width of "Environment" (11 characters), the longest label, is used as the
		// offset of every input from the System label so the input column lines up.
		final int label_pixel_size = convertWidthInCharsToPixels("Environment".length()); //$NON-NLS-1$
	
		Label lblSystem = new Label(grpSearchDialog, SWT.NONE);
		final FormData fd_lblSystem = new FormData();
		fd_lblSystem.top = new FormAttachment(0, 0);
		fd_lblSystem.left = new FormAttachment(0, 15);
		lblSystem.setLayoutData(fd_lblSystem);
		lblSystem.setText("System"); //$NON-NLS-1$

		searchSys = new RepositorySearchCombo(grpSearchDialog, 
				SWT.DROP_DOWN | SWT.V_SCROLL | SWT.BORDER, "SYSTEM COMBO");  //$NON-NLS-1$
		searchSys.addSelectionListener(this);
		searchSys.addModifyListener(this);
		searchSys.addListener(SWT.Verify, upperCaseListener);

		final FormData fd_Combo_System = new FormData();
		fd_Combo_System.top = new FormAttachment(lblSystem, 0, SWT.TOP);
		fd_Combo_System.left = new FormAttachment(lblSystem, label_pixel_size);
		fd_Combo_System.width = 100;
		searchSys.setLayoutData(fd_Combo_System);
		// The combos and the Type field are limited to 8 characters.
		searchSys.setTextLimit(8);

		// If we are in "Project View" mode, this should be disabled.
		if (isProjectView) setEnabledCombobox(grpSearchDialog, false);
		
		Label lblSubSystem = new Label(grpSearchDialog, SWT.NONE);
		final FormData fd_lblSubSystem = new FormData();
		fd_lblSubSystem.top = new FormAttachment(lblSystem, 5, SWT.DEFAULT);
		fd_lblSubSystem.left = new FormAttachment(0, 15);
		lblSubSystem.setLayoutData(fd_lblSubSystem);
		lblSubSystem.setText("Subsystem"); //$NON-NLS-1$

		searchSubSys = new RepositorySearchCombo(grpSearchDialog, 
				SWT.DROP_DOWN | SWT.V_SCROLL | SWT.BORDER, "SUBSYSTEM COMBO");  //$NON-NLS-1$
		searchSubSys.addSelectionListener(this);
		searchSubSys.addModifyListener(this);
		searchSubSys.addListener(SWT.Verify, upperCaseListener);

		final FormData fd_Combo_Subsystem = new FormData();
		fd_Combo_Subsystem.top = new FormAttachment(lblSubSystem, 0, SWT.TOP);
		fd_Combo_Subsystem.left = new FormAttachment(lblSystem, label_pixel_size);
		fd_Combo_Subsystem.width = 100;
		searchSubSys.setLayoutData(fd_Combo_Subsystem);
		searchSubSys.setTextLimit(8);

		// If we are in "Project View" mode, this should be disabled.
		if (isProjectView) setEnabledCombobox(grpSearchDialog, false);
		
		Label lblEnv = new Label(grpSearchDialog, SWT.NONE);
		final FormData fd_lblEnv = new FormData();
		fd_lblEnv.top = new FormAttachment(lblSubSystem, 5, SWT.DEFAULT);
		fd_lblEnv.left = new FormAttachment(0, 15);
		lblEnv.setLayoutData(fd_lblEnv);
		lblEnv.setText("Environment"); //$NON-NLS-1$

		searchEnv = new RepositorySearchCombo(grpSearchDialog, 
				SWT.DROP_DOWN | SWT.V_SCROLL | SWT.BORDER, "ENV COMBO");  //$NON-NLS-1$
		searchEnv.addSelectionListener(this);
		searchEnv.addModifyListener(this);
		searchEnv.addListener(SWT.Verify, upperCaseListener);

		final FormData fd_Combo_Env = new FormData();
		fd_Combo_Env.top = new FormAttachment(lblEnv, 0, SWT.TOP);
		fd_Combo_Env.left = new FormAttachment(lblSystem, label_pixel_size);
		fd_Combo_Env.width = 100;
		searchEnv.setLayoutData(fd_Combo_Env);
		searchEnv.setTextLimit(8);

		// If we are in "Project View" mode, this should be disabled.
		if (isProjectView) setEnabledCombobox(grpSearchDialog, false);
		
		Label lblStg = new Label(grpSearchDialog, SWT.NONE);
		final FormData fd_lblStg = new FormData();
		fd_lblStg.top = new FormAttachment(lblEnv, 5, SWT.DEFAULT);
		fd_lblStg.left = new FormAttachment(0, 15);
		lblStg.setLayoutData(fd_lblStg);
		lblStg.setText("Stage"); //$NON-NLS-1$

		searchStage = new RepositorySearchCombo(grpSearchDialog, 
				SWT.DROP_DOWN | SWT.V_SCROLL | SWT.BORDER, "STAGE COMBO");  //$NON-NLS-1$
		searchStage.addSelectionListener(this);
		searchStage.addModifyListener(this);
		searchStage.addListener(SWT.Verify, upperCaseListener);

		final FormData fd_Combo_Stg = new FormData();
		fd_Combo_Stg.top = new FormAttachment(lblStg, 0, SWT.TOP);
		fd_Combo_Stg.left = new FormAttachment(lblSystem, label_pixel_size);
		fd_Combo_Stg.width = 100;
		searchStage.setLayoutData(fd_Combo_Stg);
		searchStage.setTextLimit(8);
		
		// If we are in "Project View" mode, this should be disabled.
		if (isProjectView) setEnabledCombobox(grpSearchDialog, false);
		
		Label lblType = new Label(grpSearchDialog, SWT.NONE);
		final FormData fd_lblType = new FormData();
		fd_lblType.top = new FormAttachment(lblStg, 5, SWT.DEFAULT);
		fd_lblType.left = new FormAttachment(0, 15);
		lblType.setLayoutData(fd_lblType);
		lblType.setText("Type"); //$NON-NLS-1$

		searchType = new Text(grpSearchDialog, SWT.BORDER);
		final FormData fd_text_Type = new FormData();
		fd_text_Type.top = new FormAttachment(lblType, 0, SWT.TOP);
		fd_text_Type.left = new FormAttachment(lblSystem, label_pixel_size);
		fd_text_Type.width = 100;
		searchType.setLayoutData(fd_text_Type);
		searchType.setTextLimit(8);
		searchType.setText(ASTERISK);
		
		Label lblElement = new Label(grpSearchDialog, SWT.NONE);
		final FormData fd_lblElement = new FormData();
		fd_lblElement.top = new FormAttachment(lblType, 5, SWT.DEFAULT);
		fd_lblElement.left = new FormAttachment(0, 15);
		lblElement.setLayoutData(fd_lblElement);
		lblElement.setText("Element"); //$NON-NLS-1$
		
		if (isProjectView)
		lblElement.setText("Element(s)"); //$NON-NLS-1$
		
		searchElement = new Text(grpSearchDialog, SWT.BORDER);
		final FormData fd_text_Element = new FormData();
		fd_text_Element.top = new FormAttachment(lblElement, 0, SWT.TOP);
		fd_text_Element.left = new FormAttachment(lblSystem, label_pixel_size);
		fd_text_Element.right = new FormAttachment(100, -15);
		searchElement.setLayoutData(fd_text_Element);
		// The Element field allows 255 characters because in project view it can hold a list of
		// names.
		searchElement.setTextLimit(255);
		searchElement.setText(ASTERISK);

		// The Search Map checkbox exists only in repository mode; okPressed reads it to set the
		// project's location filter.
		if (!isProjectView){
			searchButton = new Button(grpSearchDialog, SWT.CHECK|SWT.LEFT);
			final FormData fd_SearchMap = new FormData();
			fd_SearchMap.top = new FormAttachment(lblElement, 5, SWT.DEFAULT);
			fd_SearchMap.left = new FormAttachment(0, 15);
			fd_SearchMap.bottom = new FormAttachment(100, -15);
			searchButton.setLayoutData(fd_SearchMap);
			searchButton.setText("Search Map"); //$NON-NLS-1$
		}		

		// populate the combos
		populateCombos();

		// Project view starts the combos from the selected project's system, subsystem,
		// environment and stage.
		if (isProjectView){
			Project prj = (Project)ProjectController.getInstance().getSelectedProject();
			searchSys.select(prj.getSystemName());
			searchSubSys.select(prj.getSubsystemName());
			searchEnv.select(prj.getEnvironmentName());
			searchStage.select(prj.getStageNum());
		} 
		
		// Repository mode starts them from the nodes found while walking up from the selection; in
		// project view these fields stay null.
		if (preselectedSystem != null) searchSys.select(preselectedSystem.getNodeName());
		if (preselectedSubSystem != null) searchSubSys.select(preselectedSubSystem.getNodeName());
		if (preselectedEnv != null) searchEnv.select(preselectedEnv.getNodeName());
		if (preselectedStage != null) searchStage.select(preselectedStage.getStageNumber());
				
		// Returns the inner container rather than the area created by the superclass.
		return container;
	}

	/**
	 * Enables or disables the direct children of comp that are Combo instances; nested composites
	 * are not searched.
	 */
	public final void setEnabledCombobox(Composite comp, boolean enabled){
          for(Control c : comp.getChildren()){
              if(c instanceof Combo) 
                  c.setEnabled(enabled);
          }
    }
		
	/**
	 * Only the System combo is filled here; the other combos get their entries later through
	 * processEventData.
	 */
	private void populateCombos() {
		LinkedList<IEndevorTreeNode> systems = repositoryNode.getChildren();
		// System
		for (IEndevorTreeNode system : systems) {
			searchSys.add(system);
		}
		searchSys.select(ASTERISK);
	}

	/**
	 * Builds and registers the search project only for a non-empty structured selection; otherwise
	 * the dialog just closes.
	 */
	@Override
	protected final void okPressed() {

		if ((selection!=null) && (!selection.isEmpty()) && (selection instanceof IStructuredSelection)) {

			Project prj = new Project();
			prj.setDescription(""); //$NON-NLS-1$
			// A timestamp suffix keeps the names of successive result projects apart.
			prj.setName("EndevorSearchResults"+DateUtils.getTimestamp(true)); //$NON-NLS-1$
			prj.getSearchInfo().setSearchRepository(!isProjectView);

			// Default filter value: repository mode overwrites it only when the environment is not
			// wildcarded, and project view always overwrites it.
			prj.setProjctLocnFilter("true"); //$NON-NLS-1$
			
			String currentRepository = null;			
			
			if (!isProjectView){
		
			Object selected = ((IStructuredSelection) selection).getFirstElement();
			// Finds the repository name either from the selected node itself or by climbing its
			// parents.
			if (selected instanceof RepositoryTreeNode) {
				currentRepository = ((RepositoryTreeNode) selected).getNodeName();
			} else if (selected instanceof IEndevorTreeNode) {
				IEndevorTreeNode node = (IEndevorTreeNode)selected;
				
				while ((node != null) && (!(node instanceof RepositoryTreeNode))) {					
					node = node.getParent();
				}
				if (node != null) {
					currentRepository = ((RepositoryTreeNode) node).getNodeName();
				}
			}
				
				// With a specific environment, the filter is the inverse of the checkbox: a
				// checked Search Map gives "false". With a wildcarded environment it stays "true".
				if(!isEnvWildcarded){
					prj.setProjctLocnFilter(Boolean.toString(!searchButton.getSelection()));
				}

			} else{
				prj.setProjctLocnFilter("false"); //$NON-NLS-1$
				prj.setOriginalSearchProjectName(originalProject.getName());
				prj.setEntryStage(originalProject.getEntryStage());
				currentRepository = repositoryNode.getNodeName();
			}

			// Reached when no RepositoryTreeNode is found above the selected node.
			if (currentRepository == null) {
				throw new RuntimeException(
						"Unable to determine current connection even though selection is not empty"); //$NON-NLS-1$
			}

			Connection currentConnection = RepositoryController.getInstance().getConnection(currentRepository);
			prj.setConnection(currentConnection.getConnectionName());
			
			// The filters are trimmed and uppercased. setSearchLocation takes them in the order
			// environment, system, subsystem, stage.
			String envFilter = searchEnv.getSelection().trim().toUpperCase();
			String systemFilter = searchSys.getSelection().trim().toUpperCase();
			String subsystemFilter = searchSubSys.getSelection().trim().toUpperCase();
			String stageFilter = searchStage.getSelection().trim().toUpperCase();
			
			prj.setSearchLocation(envFilter, systemFilter, subsystemFilter,	stageFilter);

			// Blank element text becomes "*". Unlike type, the element text is not uppercased.
			if (!searchElement.getText().trim().isEmpty()){

			        prj.setElement(searchElement.getText().trim());
					// If this is a Project View, process the element list which is used in finding
					// the elements during later search/selection operations.
				    if (prj.getProjectType()==2){
						// Only for project type 2 is the text kept both as a string and as a split
						// list. For example, "ABC, DEF;GHI" gives [ABC, DEF, GHI].
						prj.getSearchInfo().updateElementListAsString(searchElement.getText().trim());
				        List<String> elemList = processElementList(searchElement.getText().trim());
				        prj.getSearchInfo().findProjectViewElementsList(elemList);				    	
				    }				    
			}
			else{
				prj.setElement("*");
			}
			
			// Blank type text becomes "*"; otherwise the type is stored uppercased.
			if (!searchType.getText().trim().isEmpty()){
				prj.setType(searchType.getText().trim().toUpperCase());
			}
			else{
				prj.setType("*");
			}
			
			ProjectController.getInstance().addProject(prj);
		}
		
		// Closes the dialog in both branches, whether or not a project was created.
		super.okPressed();
	}


	/**
	 * Splits the element list on commas, semicolons and spaces.
	 */
	private List<String> processElementList(String elemList) {
		// One or more commas, semicolons or spaces form one separator, so "A, B;;C" gives [A, B,
		// C]. A leading separator yields an empty first entry: " A" gives ["", "A"]. The returned
		// list has a fixed size.
		final String delims = "[,; ]+";
		return Arrays.asList(elemList.split(delims));
	}


	/**
	 * Default selection needs no handling; chaining happens in widgetSelected and modifyText.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		// nothing to do
	}

	/**
	 * Events whose data field does not hold a RepositorySearchCombo are ignored.
	 */
	public final void widgetSelected(SelectionEvent e) {
		if (e.data == null) return;
		if (e.data instanceof RepositorySearchCombo) processEventData(e.data, EVENT_SELECTION);
	}

	/**
	 * Filters the source combo's dynamic data by its current text and rebuilds the next combo from
	 * the matches. eventType decides whether a text with no matches is reset to "*".
	 */
	private void processEventData(Object data, int eventType) {
		
		RepositorySearchCombo source = (RepositorySearchCombo) data;
		RepositorySearchCombo nextCombo = null;
		// The text of the next combo is saved before it is cleared, so it can be reselected after
		// the refill. Empty text is treated as "*".
		String nextComboCurrentSelection = ASTERISK;		// default to ASTERISK
		
		if (source == searchSys) {
			nextCombo = searchSubSys;
			nextComboCurrentSelection = searchSubSys.getSelection().equals("") ? ASTERISK : searchSubSys.getSelection(); //$NON-NLS-1$
			isSystemWildcarded = searchSys.getSelection().equals(ASTERISK);
			
		} else if (source == searchSubSys) {
			nextCombo = searchEnv;
			nextComboCurrentSelection = searchEnv.getSelection().equals("") ? ASTERISK : searchEnv.getSelection(); //$NON-NLS-1$
			isSubSystemWildcarded = searchSubSys.getSelection().equals(ASTERISK);

		} else if (source == searchEnv) {
			nextCombo = searchStage;
			nextComboCurrentSelection = searchStage.getSelection().equals("") ? ASTERISK : searchStage.getSelection(); //$NON-NLS-1$
			isEnvWildcarded = searchEnv.getSelection().endsWith(ASTERISK);
						
		} else if (source == searchStage) {
			// Stage has no downstream combo, so the wildcard flags and the message are left
			// unchanged.
			return;
		} else {
			throw new RuntimeException("unknown source for widgetSelected method (" + source + ")");  //$NON-NLS-1$ //$NON-NLS-2$
		}

		// if system or subsystem is wildcarded then show a warning message
		if (isSystemWildcarded || isSubSystemWildcarded) {
			// The old message is cleared before the warning is set.
			setMessage(null);
			setMessage(Messages.SearchDialog_Warning, IMessageProvider.WARNING);
		} else {
			setMessage(null);
		}
		
		if (!isProjectView)
		searchButton.setEnabled(!isEnvWildcarded);
		
		// For example, the System text "PR*" becomes the regex ^PR.*$, which keeps the nodes named
		// "PROD" and "PRE".
		Vector<Object> currentMatches = populateMatches(source.getSelection(), source.getDynamicData());

		// Drops the old dynamic entries of the next combo so that children of earlier matches do
		// not linger.
		nextCombo.removeDynamicElements();
		
		// Only on a selection event, a specific text with no matches resets the source combo to
		// "*" and leaves the next combo empty. Modify events skip this, so partial typing is not
		// reverted.
		if ((source.getSelection() != null) && (!source.getSelection().equals(ASTERISK)) && (!source.getSelection().equals("")) && (eventType != EVENT_MODIFY) && (currentMatches.isEmpty())) {
			source.select(ASTERISK);
			return;
		}
	
		Iterator<Object> it = currentMatches.iterator();
		while (it.hasNext()) {
			Object obj = it.next();
			// For a matched stage node, the types filtered by the System and Environment criteria
			// are offered instead of child nodes.
			if (obj instanceof StageTreeNode) {
						// get stage Numbers
						List<Type> types = applicableTypesFrom(repositoryTypes);
						Iterator<Type> itr = types.iterator();
						while (itr.hasNext()) {
							Type nextElement = itr.next();
							nextCombo.add(nextElement);
						}
				continue;
			} else if (obj instanceof IEndevorTreeNode) {
				IEndevorTreeNode node = (IEndevorTreeNode) obj;
				// The children of every matched node are appended, so a wildcard that matches
				// several systems merges all of their subsystems into the next combo.
				for (IEndevorTreeNode nextElement : node.getChildren()) {
					nextCombo.add(nextElement);
				}
				continue;
			}else if (obj instanceof Type) {
				// A Type stops the loop.
				break;
			}else{
				throw new RuntimeException("Unsupported combo value object"); //$NON-NLS-1$
			}
		}

		nextCombo.select(nextComboCurrentSelection, false);
	}

	/**
	 * Keeps, for each type name, the first type whose system and environment names match the
	 * current System and Environment text. A later type with the same name is dropped, but a
	 * non-matching earlier type does not block a matching later one.
	 */
	private List<Type> applicableTypesFrom(List<Type> inputTypes) {
		List<Type> result = new LinkedList<Type>();
		for (Type type : inputTypes) {
			boolean isCandidate = true;
			com.ca.endevor.model.entities.System system = type.getSystem();
			Environment env = system.getEnvironment();

			// check if system and env match criteria
			if (!isMatch(system.getName(), searchSys.getSelection())
					|| !isMatch(env.getName(), searchEnv.getSelection())) {
				isCandidate = false;
			}
			
			// find if is does not exists
			boolean found = false;
			for (Type t : result) {
				if (t.getName().equals(type.getName())) {
					found = true;
					break;
				}
			}

			// add if matches criteria and does not exist
			if (!found && isCandidate) {
				result.add(type);
			}
		}
		return result;
	}

	/**
	 * For example, "A?C*" becomes ^A.C.*$, which matches "ABCD". An empty expression becomes ^$,
	 * which matches only an empty name.
	 */
	private boolean isMatch(String candidate, String expression) {
		String regexp = '^' + expression.replace(ASTERISK, DOT + ASTERISK).
				replace(Q_MARK, DOT)
				+ DOLLAR; // replace * with .* and ? with .
		return candidate.matches(regexp);
	}

	/**
	 * Compiles the pattern once and reuses one Matcher through reset. Candidates that are not
	 * IEndevorTreeNode are skipped.
	 */
	private Vector<Object> populateMatches(String expression, Vector<Object> source) {
		Vector<Object> result = new Vector<Object>();
		String regex = '^' + expression.replace(ASTERISK, DOT + ASTERISK).
				replace(Q_MARK, DOT)
				+ DOLLAR; // replace * with .* and ? with .
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher("");
		for (Object candidate : source) {
			if (candidate instanceof IEndevorTreeNode) {		// this includes Stage nodes as well.
				if (candidate instanceof StageTreeNode) {		// if Stage node, use the Stage number; otherwise just the name of the node.
					matcher.reset(((StageTreeNode) candidate).getStageNumber());
				} else {
					matcher.reset(((IEndevorTreeNode) candidate).getNodeName());
				}
				if (matcher.matches()) {
					result.add(candidate);
				}
			}
		}
		return result;
	}

	/**
	 * Same routing as widgetSelected, but with EVENT_MODIFY, so typing refills the chain without
	 * resetting an unmatched text.
	 */
	public final void modifyText(ModifyEvent e) {
		if (e.data == null) return;
		if (e.data instanceof RepositorySearchCombo) processEventData(e.data, EVENT_MODIFY);
	}
	
    /**
     * Return the initial size of the dialog
     */
    protected Point getInitialSize() {
    	// A 400 by 350 base size is passed to GuiUtils, which scales it by the font.
    	Point defaultSize = new Point(400, 350);
    	return GuiUtils.getSizeRelativeToWindowsFont(defaultSize);
    }
    
	@Override
	public final void create() {
		// The title area exists only after super.create, so setTitle must come after that call.
		super.create();
		setTitle("Search Repository"); //$NON-NLS-1$
	}

	@Override
	protected final boolean isResizable() {
		return true;
	}
	
}
