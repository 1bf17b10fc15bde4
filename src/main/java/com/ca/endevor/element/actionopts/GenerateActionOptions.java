/*
 * Holds the choices of a generate on top of the CCID, comment and signout options that every
 * action shares: generating in place or without source, and an optional processor group override
 * with its group name.
 */
package com.ca.endevor.element.actionopts;

/**
 * The options of a generate.
 */
public class GenerateActionOptions extends ActionOption
{
    /**
     * Starts true, unlike the other flags, so a generate runs in place unless a caller turns it
     * off.
     */
    private boolean generateInPlace = true;
    private boolean generateNoSource;
    private boolean procGroupOverride;
    private String procGroup = ""; //$NON-NLS-1$

    public boolean isGenerateInPlace()
    {
        return generateInPlace;
    }

    public void setGenerateInPlace(boolean generateInPlace)
    {
        this.generateInPlace = generateInPlace;
    }

    public boolean isGenerateNoSource()
    {
        return generateNoSource;
    }

    public void setGenerateNoSource(boolean generateNoSource)
    {
        this.generateNoSource = generateNoSource;
    }

    public boolean isProcGroupOverride()
    {
        return procGroupOverride;
    }

    public void setProcGroupOverride(boolean procGroupOverride)
    {
        this.procGroupOverride = procGroupOverride;
    }

    public String getProcGroup()
    {
        return procGroup;
    }

    public void setProcGroup(String procGroup)
    {
        // Null is stored as the empty string and other values are trimmed, so with the empty
        // default this getter never returns null.
        this.procGroup = procGroup == null ? "" : procGroup.trim(); //$NON-NLS-1$
    }
}
