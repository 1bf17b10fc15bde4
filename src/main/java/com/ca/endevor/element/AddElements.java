/*
 * Adds a list of model entities to a remote repository from their local workspace files, as a
 * runnable that reports progress. run orders the elements by type sequence, waits for the
 * project's prefetch job and for any job already running on each element, then calls addElement
 * for each one and saves the project file map. addElement builds action options from preferences
 * and the project, opens the add wizard on the UI thread when needed, resolves the type and the
 * local file, checks problem markers and the listing mapper entry, then asks validateOutOfSync
 * whether to add, compare or refresh. The fields status, mergeType, performAddAction and
 * oveSignToAll carry dialog choices between these steps, so addElement resets the per-element ones
 * at its start.
 */
package com.ca.endevor.element;

import com.ca.endevor.commands.EndevorCommands;
import com.ca.endevor.core.utils.EndevorUtils;
import com.ca.endevor.core.utils.FileUtils;
import com.ca.endevor.element.actionopts.ActionOption;
import com.ca.endevor.element.actionopts.AddActionOptions;
import com.ca.endevor.element.actionopts.AddStyle;
import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.EndevorModelEntity;
import com.ca.endevor.model.entities.Environment;
import com.ca.endevor.model.entities.Type;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.dialogs.BasicMessageDialog;
import com.ca.endevor.ui.dialogs.DialogResult;
import com.ca.endevor.ui.dialogs.MergeChoicesDialog;
import com.ca.endevor.ui.wizards.AddElementWizard;
import com.ca.endevor.ui.wizards.ElementWizardDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * This class adds elements from the local work area to Endevor.
 */
public class AddElements implements IRunnableWithProgress {

  /**
   * Return code of the last wizard dialog, or Window.OK when no wizard was shown; CANCEL_ALL stops
   * the run, and validateOutOfSync skips its remote check when this is 2.
   */
  private int status = Window.OK;

  /**
   * AFTER_MERGE turns on the synchronize option and suppresses the remote out-of-sync dialog in
   * validateOutOfSync.
   */
  private AddStyle addStyle = AddStyle.DEFAULT;

  /**
   * run needs this list to be non-null, while addElement allows null and then treats the call as a
   * single-element add.
   */
  private List<EndevorModelEntity> elementList;

  /**
   * Reset to false at the start of every run and handed to each add wizard.
   */
  private boolean yestoAll = false;

  /**
   * Override-signout choice taken from the wizard after OK and fed into the next element's
   * options, so a choice made once applies to later elements in the same run.
   */
  private ActionOption.OveSignType oveSignToAll;

  /**
   * Cleared by validateOutOfSync when it opens a compare instead of adding; addElement then
   * returns without adding.
   */
  private boolean performAddAction;

  /**
   * Return code of MergeChoicesDialog: 0, 3 and 4 mean merge/compare (see performMerge), 2 means
   * refresh instead of add, and 1 is the neutral reset value.
   */
  private int mergeType;

  /**
   * Constructor
   *
   * @param elemList the elements to add
   */
  public AddElements(List<EndevorModelEntity> elemList) {
    this.elementList = elemList;
    oveSignToAll = ActionOption.OveSignType.NONE;
    this.performAddAction = true;
    this.mergeType = 1;
  }

  /**
   * Constructor
   *
   * @param elemList the elements to add
   * @param addStyle the add style
   */
  public AddElements(List<EndevorModelEntity> elemList, AddStyle addStyle) {
    // Delegates for the list and per-run defaults, then replaces the DEFAULT style.
    this(elemList);
    this.addStyle = addStyle;
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
   */
  @Override
  public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
    // One unit of work per element, so total work equals the list size.
    monitor.beginTask(Messages.AddElements_AddingElements, elementList.size());
    setYestoAll(false);
    // Elements are handled in type-sequence order rather than list order; the loop also ends when
    // addElement sets the monitor to cancelled on CANCEL_ALL.
    for (Iterator<BaseElement> iterator = EndevorUtils.orderByTypeSequence(elementList).iterator();
        iterator.hasNext() && !monitor.isCanceled();) {
      BaseElement element = iterator.next();
      Project endevorProject = element.getProject();
      monitor.setTaskName(Messages.AddElements_PreFetchProGroup);
      // The job name must match the project's prefetch job, built from this prefix plus the
      // project name.
      EndevorPluginJobManager.getInstance().waitForJob(
          "ProcGroupPrefetchJob" + endevorProject.getName(), monitor); //$NON-NLS-1$
      // Returns without calling worked, so the progress stays short of the total.
      if (monitor.isCanceled()) {
        return;
      }
      // Joining a job already running on this element keeps the add from overlapping it; an
      // interruption is only printed and the add goes ahead.
      Job job = EndevorPluginJobManager.getInstance().findElementJob(element);
      if (job != null) {
        monitor.setTaskName(Messages.bind(Messages.AddElements_WaitingForJob, job.getName()));
        try {
          job.join();
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
      monitor.setTaskName(Messages.AddElements_AddingElements);
      addElement(element, monitor);

      // Runs after every element, whatever addElement returned, including null for a skipped
      // element.
      TempFileManager.getInstance().serializeProjectFileMap(1, endevorProject);
      monitor.worked(1);
    }
  }

  /**
   * This method adds element
   *
   * @param ele - instance of BaseElement
   * @param monitor - the progress monitor
   * @return EndevorStatus
   */
  public EndevorStatus addElement(final BaseElement ele, IProgressMonitor monitor) {
    // Returns null when the element is skipped, cancelled or handed to a compare; otherwise the
    // status from the add or from validateOutOfSync.
    final Project endevorProject = ele.getProject();
    final IPreferenceStore store = doGetPreferenceStore();
    // True only for a list of two or more; passed to the wizard and its dialog.
    final boolean multipleElements = (elementList != null && elementList.size() > 1);
    final AddActionOptions addOptions = getAddActionOptions(ele, endevorProject);
    addOptions.setGenerateAfterAdd(store.getBoolean("pref_ao_add_generate_afterwards")); //$NON-NLS-1$
    addOptions.setOverrideSignout(store.getBoolean("pref_ao_add_override_signout")); //$NON-NLS-1$
    addOptions.setOverrideSignoutForAll(oveSignToAll);
    addOptions.setProcessGroupId(null);
    // These fields are shared across calls, so they are reset here before this element's dialogs
    // can change them.
    status = Window.OK;
    performAddAction = true;
    mergeType = 1;
    // For example, a project system name containing "*" leaves the system null in
    // getAddActionOptions, which forces the wizard even when the preference is off.
    if (store.getBoolean("pref_ao_add_always_open_ao_dialog") || addOptions.getSystem() == null //$NON-NLS-1$
        || addOptions.getSubsystem() == null) {
      // syncExec blocks this worker thread until the dialog closes, so status is set before it is
      // read below.
      Display.getDefault().syncExec(new Runnable() {

        @Override
        public void run() {
          AddElementWizard addElemWizard =
              new AddElementWizard(endevorProject, addOptions, ele, yestoAll,
                  multipleElements, addStyle);
          ElementWizardDialog dialog =
              new ElementWizardDialog(Display.getDefault().getActiveShell(), addElemWizard,
                  multipleElements);
          status = dialog.open();
          if (status == Window.OK) {
            oveSignToAll = addOptions.getOverrideSignoutForAll();
          }
        }
      });
    }
    // Setting the monitor to cancelled makes the run loop stop after this element.
    if (status == ElementWizardDialog.CANCEL_ALL) {
      // stop the whole run, not only this element
      monitor.setCanceled(true);
      return null;
    }
    EndevorStatus tempStatus = null;
    // Any other return code skips the element and returns null.
    if (status == Window.OK) {
      try {
        Type type = null;
        // Project type 1 loads the type through the connection using environment, stage and
        // system; other projects look it up on the project by stage.
        if (endevorProject.getProjectType() == 1) {
          Connection repo = endevorProject.getConnectionObject();
          type =
              repo.loadAndGetType(addOptions.getTypeName(), addOptions.getEnvironment(),
                  addOptions.getStage(), addOptions.getSystem());
        } else {
          type = endevorProject.getType(addOptions.getTypeName(), addOptions.getStage(), 3);
        }
        // An unresolved type skips the element without a message.
        if (type == null) {
          return null;
        }
        String extension = type.getExtension();
        // get the local resource
        final IWorkspace workspace = ResourcesPlugin.getWorkspace();
        final IWorkspaceRoot root = workspace.getRoot();
        IProject eclipseProject = root.getProject(endevorProject.getName());
        String fileName = addOptions.getElementName() + "." + extension; //$NON-NLS-1$
        // Workspace root location plus the project's full path, e.g. root /ws and project MYPROJ
        // with element PROG1 and extension cbl give /ws/MYPROJ/PROG1.cbl.
        File path =
            new File(root.getLocation().toPortableString() + eclipseProject.getFullPath()
                .toString());
        File file = new File(path.getAbsolutePath() + File.separator + fileName);
        //Store local resource info
        addOptions.setFromLocalInfo(path.getAbsolutePath(), fileName);
        if (file.exists()) {
          IFile fileResource = FileUtils.getFileResource(file, eclipseProject, false);
          int sourceLength = Integer.parseInt(type.getBean().getSrcLgt());
          // perform check file if it is bigger than available in endevor max length
          Integer hashCode =
              FileUtils.checkFile(fileResource, sourceLength, addOptions.getTruncateLines());
          // canBeAdded reads the file's problem markers and may ask the user; false skips the
          // element.
          if (!canBeAdded(fileResource, addOptions)) {
            return null;
          }
          //check whether local resource can be synced with remote resource
          ListingMapperEntry entry = TempFileManager.getInstance()
              .getListingMapperEntry(fileResource);
          // Without a mapper entry the file cannot be matched to a remote element, so the error is
          // logged and shown and null lets run move on.
          if (entry == null) {
            final String msg =
                Messages.bind(Messages.AddElements_ProblemsWithLocalResource,
                    endevorProject.getName());
            UIPlugin.logError(
                Messages.bind(Messages.AddElements_MapperEntryNotExists, ele.getName()));
            UIPlugin.displayErrorMessage(Messages.AddElements_Add, ele.getName(), msg);
            //continue loop
            return null;
          }
          if (hashCode == null) {
            hashCode = FileUtils.getFileHashCode(file);
          }
          // An entry that is not unsourced makes the add an update.
          if (!entry.isUnsourced()) {
            addOptions.setDoUpdate(true);
          }
          // Null means validateOutOfSync skipped the element, refreshed the views or opened a
          // compare; the else branch below then returns null.
          tempStatus = validateOutOfSync(entry, ele);
          if (tempStatus != null) {
            // Example: an unsourced entry whose remote element is out of sync, with merge chosen,
            // opens a one-way compare, clears performAddAction and resets mergeType to 1, so this
            // returns without adding.
            if ((entry.getFileStatus().contains(StatusFlag.NOT_SYNCHRONIZED) || !performMerge())
                && !performAddAction) {
              return tempStatus;
            }
            //Add to Endevor
            if (elementList != null && !performMerge()) {
              tempStatus =
                  TempFileManager.getInstance().addToEndevorFromLocal(endevorProject, fileResource,
                      hashCode, addOptions, null);
            } else {
              tempStatus =
                  TempFileManager.getInstance().addToEndevorFromLocal(endevorProject, fileResource,
                      hashCode, addOptions, monitor);
            }
            //force Local File Change Event
            fileResource.touch(null);
            // Reached when merge was chosen in the remote dialog for a sourced entry: the add runs
            // first, then the out-of-sync compare opens with that merge type.
            if (performMerge()) {
              Display.getDefault().syncExec(new Runnable() {

                @Override
                public void run() {
                  IWorkbenchWindow win =
                      PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                  IWorkbenchPart wbp = win.getPartService()
                      .getActivePart();
                  EndevorCommands.compareElementOutOfSync(Arrays
                      .asList(ele), false,
                      mergeType, wbp);
                }
              });
              return tempStatus;
            }
          } else {
            return null;
          }
        } else {
          // A missing local file is logged and shown, and null lets run continue with the next
          // element.
          final String msg =
              Messages.bind(Messages.AddElements_ProblemsWithLocalResource,
                  endevorProject.getName());
          UIPlugin.logError(
              Messages.bind(Messages.AddElements_LocalResourceNotExists, ele.getName()));
          UIPlugin.displayErrorMessage(Messages.AddElements_Add, ele.getName(), msg);
          //continue loop
          return null;
        }
      } catch (IOException | CoreException e) {
        UIPlugin.logError(e);
        UIPlugin.displayErrorMessage(Messages.AddElements_Add, ele.getName(), e.getMessage());
      }
    }
    return tempStatus;
  }

  /**
   * This method checks element out of synchronization
   *
   * @param entry
   * @param ele
   * @return EndevorStatus
   */
  private EndevorStatus validateOutOfSync(final ListingMapperEntry entry, final BaseElement ele) {
    // Returns null to skip the add, and otherwise the refreshed status of the remote element; ele
    // must be an Element for the cast below.
    Project endevorProject = ele.getProject();
    final Element remoteEle = (Element) ele;
    // Reloads the remote element's information before the sync checks.
    EndevorStatus endevorStatus =
        TempFileManager.getInstance().updateElement(remoteEle, endevorProject);
    // check whether remote resource is exist
    if (endevorStatus == null || (endevorStatus.getSeverity() == 4)) {
      if (!entry.isUnsourced()) {
        final String msg =
            Messages.bind(Messages.AddElements_ElementNotExists, ele.getName());
        int errDialogStatus =
            UIPlugin.displayErrorMessageWithContinue(Messages.AddElements_List, ele.getName(), msg);
        // Return code 1 cancels this element; any other code continues with the checks.
        if (errDialogStatus == 1) {
          //cancel add action for selected element
          return null;
        }
      }
    }
    // Check if local resource is out of synchronization with Endevor server
    entry.updateIfSynchronized();
    if (entry.getFileStatus().contains(StatusFlag.NOT_SYNCHRONIZED) && !entry.isUnsourced()) {
      // Local element is out of synchronization with Endevor server

      Display.getDefault().syncExec(new Runnable() {

        @Override
        public void run() {
          final MergeChoicesDialog mergeDialog =
              new MergeChoicesDialog(Display.getDefault().getActiveShell(), entry, false);
          mergeType = mergeDialog.open();
        }
      });
      // Merge chosen: a local compare opens instead of the add, performAddAction is cleared and
      // mergeType is reset only after the compare has used it.
      if (performMerge()) {
        // two-way compare
        performAddAction = false;
        Display.getDefault().syncExec(new Runnable() {

          @Override
          public void run() {
            IWorkbenchWindow win =
                PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            IWorkbenchPart wbp = win.getPartService()
                .getActivePart();
            List<EndevorModelEntity> elemList =
                new ArrayList<EndevorModelEntity>();
            BaseElement e = entry.getElement();
            elemList.add(e);
            EndevorCommands.compareElementLocal(elemList, false,
                mergeType, wbp);
          }
        });
        mergeType = 1;
        return null;
      }
      // else - no merge chosen, and we can perform add action
    }
    // Check if remote element is out of synchronization
    if (remoteEle.getOutOfSyncElement() != null && status != 2 && addStyle != AddStyle.AFTER_MERGE) {
      Display.getDefault().syncExec(new Runnable() {

        @Override
        public void run() {
          final MergeChoicesDialog mergeDialog =
              new MergeChoicesDialog(Display.getDefault().getActiveShell(), remoteEle, false,
                  false);
          mergeType = mergeDialog.open();
        }
      });
      // Only unsourced entries get the compare here; sourced ones keep mergeType and addElement
      // compares after the add.
      if (entry.isUnsourced() && performMerge()) {
        // one-way merge-compare
        performAddAction = false;
        Display.getDefault().syncExec(new Runnable() {

          @Override
          public void run() {
            IWorkbenchWindow win =
                PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            IWorkbenchPart wbp = win.getPartService()
                .getActivePart();
            EndevorCommands.compareElementOutOfSync(Arrays
                .asList(remoteEle), false,
                mergeType, wbp);
          }
        });
        // The reset makes performMerge false in addElement, which with performAddAction cleared
        // returns without adding.
        mergeType = 1;
      }
    }
    // mergeType 2 from either dialog refreshes the views and skips the add; merge choices were
    // already reset to 1 and do not reach this.
    if (mergeType == 2) {
      // refresh the views instead of adding
      endevorProject.refreshElementsInViews();
      return null;
    }
    return endevorStatus;
  }

  /**
   * Gets instance of preference store
   *
   * @return preference store
   */
  protected final IPreferenceStore doGetPreferenceStore() {
    return UIPlugin.getDefault().getPreferenceStore();
  }

  private void setYestoAll(boolean b) {
    this.yestoAll = b;
  }

  /**
   * @return true if the chosen merge type requires a merge/compare
   */
  private boolean performMerge() {
    // 1 and 2 are not merge choices, so the reset value 1 always reads as no merge.
    return (mergeType == 0 ||
        mergeType == 4 ||
        mergeType == 3);

  }

  /**
   * Builds fresh options for one element; system and subsystem stay null when the project names
   * contain "*", and the wizard then fills them.
   */
  private AddActionOptions getAddActionOptions(final BaseElement ele, final Project endevorProject) {
    final AddActionOptions addOptions = new AddActionOptions();
    // Sets the default CCID and comment from the project before the element-specific values.
    addOptions.updateDefaultCcidComment(endevorProject);
    addOptions.setElementName(ele.getName());
    addOptions.setType(ele.getType());
    // The synchronize flag is set only for adds that follow a merge.
    addOptions.setSynchronize(addStyle == AddStyle.AFTER_MERGE);
    addOptions.setFingerprint(ele.getFingerprint());
    if (endevorProject.getProjectType() == 1) {
      addOptions.setDoUpdate(true);
      // ENV: *
      if (endevorProject.getEnvironmentName().contains("*")) { //$NON-NLS-1$
        addOptions.setEnvironment(ele.getEnvironment().getName());
        addOptions.setStage(ele.getEnvironment().findEntryStage().getSequenceNumberAsString());
      } else {
        addOptions.setEnvironment(endevorProject.getEnvironmentName());
        // get STGN info from Env ->Stage
        Connection repo = endevorProject.getConnectionObject();
        // The named environment is looked up on the connection to read its entry stage.
        Environment env = repo.findEnvironment(endevorProject.getEnvironmentName());
        addOptions.setStage(env.findEntryStage().getSequenceNumberAsString());
      }
      //SYS:
      if (!endevorProject.getSystemName().contains("*")) { //$NON-NLS-1$
        addOptions.setSystem(endevorProject.getSystemName());
      }
      //SBS:
      if (!endevorProject.getSubsystemName().contains("*")) { //$NON-NLS-1$
        addOptions.setSubsystem(endevorProject.getSubsystemName());
      }
    } else {
      // take SYS, SBS and ENV from the element, STGN from the project entry stage
      addOptions.setSystem(ele.getSystem().getName());
      addOptions.setSubsystem(ele.getSubsystem().getName());
      addOptions.setEnvironment(ele.getEnvironment().getName());
      addOptions.setStage(endevorProject.getEntryStage());
    }
    return addOptions;
  }

  /**
   * This method verifies if local resource could be added (file size exceeds Endevor max source
   * length)
   *
   * @param fileResource the local resource
   * @param addOptions the actions options
   * @return true if element can be added
   * @throws CoreException
   */
  public static boolean canBeAdded(final IFile fileResource, final AddActionOptions addOptions)
      throws CoreException {
    // Highest severity among PROBLEM markers on the file itself, with no subtypes and no children.
    final int severity =
        fileResource.findMaxProblemSeverity(IMarker.PROBLEM, false, IResource.DEPTH_ZERO);
    // && binds before ||, so this is (error and truncate option not 1) or (truncate option 2 and
    // warning); e.g. option 1 with an error skips the dialog and returns true.
    if ((severity == IMarker.SEVERITY_ERROR) &&
        (addOptions.getTruncateLines() != 1) ||
        ((addOptions.getTruncateLines() == 2)
        && (severity == IMarker.SEVERITY_WARNING))) {
      // Holder that carries the dialog's return code out of the UI-thread runnable.
      final DialogResult<?> dialogResult = new DialogResult<Object>();
      Display.getDefault().syncExec(new Runnable() {

        @Override
        public void run() {
          String dialogTitle = Messages.AddElements_ExceededSourceLengthTitle;
          String dialogMessage =
              Messages.bind(Messages.AddElements_ExceededSourceLengthMessage,
                  addOptions.getTypeName()) + "\n" + //$NON-NLS-1$
                  com.ca.endevor.ui.Messages.UIPlugin_ContinueQuestion;
          BasicMessageDialog dialog =
              new BasicMessageDialog(MessageDialog.ERROR, dialogTitle, dialogMessage, false);
          dialogResult.setReturnCode(dialog.open());
        }
      });
      // Only OK lets the add go on; any other button returns false.
      if (dialogResult.getReturnCode() == Window.OK) {
        return true;
      }
      return false;
    }
    // No qualifying marker, so the file may be added without asking.
    return true;
  }
}
