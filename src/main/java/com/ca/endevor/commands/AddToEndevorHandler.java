/*
 * Collects the Endevor elements mapped to the files in the current selection and adds them with
 * AddElements inside a cancelable progress dialog. Each selected object is adapted to a workspace
 * file, and TempFileManager supplies the file's mapping entry, which is an unsourced one for a
 * file put into a project's folder by hand. Failures of the add are logged and shown in an error
 * dialog.
 */
package com.ca.endevor.commands;

import com.ca.endevor.element.AddElements;
import com.ca.endevor.element.ListingMapperEntry;
import com.ca.endevor.element.TempFileManager;
import com.ca.endevor.model.entities.EndevorModelEntity;
import com.ca.endevor.ui.UIPlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * "Add to Endevor" on files of the workspace: adds the elements mapped to the selected files of
 * Endevor projects' folders, in a progress dialog.
 */
public class AddToEndevorHandler extends AbstractHandler
{
    @Override
    public Object execute(ExecutionEvent event)
    {
        List<EndevorModelEntity> elements = new ArrayList<EndevorModelEntity>();
        for (Object selected : ((IStructuredSelection)HandlerUtil.getCurrentStructuredSelection(event)).toList()) {
            IFile file = Adapters.adapt(selected, IFile.class);
            // Objects that do not adapt to a file, and files outside an Endevor project's folder,
            // give no entry and are skipped.
            ListingMapperEntry entry = file == null ? null : TempFileManager.getInstance().getListingMapperEntry(file);
            if (entry != null) {
                elements.add(entry.getElement());
            }
        }
        // When nothing in the selection maps to an element, an information dialog is shown instead
        // and no add runs.
        if (elements.isEmpty()) {
            MessageDialog.openInformation(HandlerUtil.getActiveShell(event), Messages.AddToEndevorHandler_Title,
                Messages.AddToEndevorHandler_NoEndevorFile);
            return null;
        }
        try {
            // Fork true runs AddElements off the UI thread, and cancelable true enables the
            // dialog's Cancel button.
            new ProgressMonitorDialog(HandlerUtil.getActiveShell(event)).run(true, true, new AddElements(elements));
        }
        catch (InvocationTargetException | InterruptedException e) {
            UIPlugin.logError(e);
            // Shows the wrapped cause's message when there is one; String.valueOf turns a null
            // message into the text "null" instead of failing.
            MessageDialog.openError(HandlerUtil.getActiveShell(event), Messages.AddToEndevorHandler_Title,
                String.valueOf((e.getCause() == null ? e : e.getCause()).getMessage()));
        }
        return null;
    }
}
