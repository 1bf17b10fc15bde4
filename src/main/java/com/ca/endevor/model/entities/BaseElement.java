/*
 * Holds what every element shares, its version levels, type, location, owning project and source
 * fingerprint, and leaves the rest to subclasses.
 */
package com.ca.endevor.model.entities;

import com.ca.endevor.model.Project;
import com.ca.endevor.model.ui.LocationDescriptor;

/**
 * An element of a project: its name, levels, type and location.
 */
public abstract class BaseElement extends EndevorModelEntity
{
    /**
     * The level and date fields start as empty strings, so their getters return "" rather than
     * null until a subclass sets them.
     */
    protected String vvll = ""; //$NON-NLS-1$
    protected String elmLastLLDate = ""; //$NON-NLS-1$
    protected String baseVvll = ""; //$NON-NLS-1$
    protected String baseDate = ""; //$NON-NLS-1$
    protected Type type;
    protected LocationDescriptor location;
    protected Project project;
    /** The Fingerprint of the element's source at its last retrieve. */
    protected String fingerprint;

    public String getVvll()
    {
        return vvll;
    }

    public String getElmLastLLDate()
    {
        return elmLastLLDate;
    }

    public String getBaseVVLL()
    {
        return baseVvll;
    }

    public String getBaseDate()
    {
        return baseDate;
    }

    public Type getType()
    {
        return type;
    }

    public LocationDescriptor getLocation()
    {
        return location;
    }

    /**
     * These four getters delegate to the location, so it must be set before any of them is called.
     */
    public Environment getEnvironment()
    {
        return location.getEnvironment();
    }

    public System getSystem()
    {
        return location.getSystem();
    }

    public SubSystem getSubsystem()
    {
        return location.getSubsystem();
    }

    public Stage getStage()
    {
        return location.getStage();
    }

    public Project getProject()
    {
        return project;
    }

    public void setProject(Project project)
    {
        this.project = project;
    }

    /**
     * Returns "" when no type is set, so callers can use the name without a null check.
     */
    public String getTypeName()
    {
        return type == null ? "" : type.getName(); //$NON-NLS-1$
    }

    /**
     * Returns "" at this level; the method is not final.
     */
    public String getSignout()
    {
        return ""; //$NON-NLS-1$
    }

    public String getCmpntVvll()
    {
        return ""; //$NON-NLS-1$
    }

    public String getFingerprint()
    {
        return fingerprint;
    }

    public void setFingerprint(String fingerprint)
    {
        this.fingerprint = fingerprint;
    }
}
