package com.ca.endevor.element.actionopts;

import com.ca.endevor.model.Project;
import com.ca.endevor.ui.UIPlugin;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * The options that every action on an element takes: CCID, comment and override signout.
 */
public class ActionOption
{
    /**
     * The answer to overriding the signout of every element of a run.
     */
    public enum OveSignType
    {
        NONE, YES_TO_ALL, NO_TO_ALL
    }

    private String ccid = ""; //$NON-NLS-1$
    private String comment = ""; //$NON-NLS-1$
    private boolean overrideSignout;

    /**
     * Takes the global CCID and comment of the preference page as the defaults.
     */
    public void updateDefaultCcidComment(Project project)
    {
        IPreferenceStore store = UIPlugin.getDefault().getPreferenceStore();
        setCcid(store.getString("pref_global_ccid")); //$NON-NLS-1$
        setComment(store.getString("pref_global_comment")); //$NON-NLS-1$
    }

    /**
     * @return the CCID, upper-cased unless the preference page makes it case sensitive
     */
    public String getCcid()
    {
        if (UIPlugin.getDefault().getPreferenceStore().getBoolean("pref_casesensitive_ccid")) { //$NON-NLS-1$
            return ccid;
        }
        return ccid.toUpperCase();
    }

    public void setCcid(String ccid)
    {
        this.ccid = ccid == null ? "" : ccid.trim(); //$NON-NLS-1$
    }

    public String getComment()
    {
        return comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment == null ? "" : comment.trim(); //$NON-NLS-1$
    }

    public boolean isOverrideSignout()
    {
        return overrideSignout;
    }

    public void setOverrideSignout(boolean overrideSignout)
    {
        this.overrideSignout = overrideSignout;
    }
}
