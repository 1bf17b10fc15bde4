package com.ca.endevor.element;

import com.ca.endevor.model.entities.Element;

import java.util.EnumSet;

/**
 * The mapping of a local file of a project to its element: the level and fingerprint of the
 * source that the file was retrieved or added with, and the hash of what was written. A file put
 * into the project's folder by hand has an unsourced entry.
 */
public class ListingMapperEntry
{
    private final String fileName;
    private final Element element;
    private final boolean unsourced;
    private String vvll;
    private String fingerprint;
    private Integer hash;
    private final EnumSet<StatusFlag> fileStatus = EnumSet.noneOf(StatusFlag.class);

    public ListingMapperEntry(String fileName, Element element, boolean unsourced, String vvll,
        String fingerprint, Integer hash)
    {
        this.fileName = fileName;
        this.element = element;
        this.unsourced = unsourced;
        this.vvll = vvll;
        this.fingerprint = fingerprint;
        this.hash = hash;
    }

    public String getFileName()
    {
        return fileName;
    }

    public Element getElement()
    {
        return element;
    }

    public boolean isUnsourced()
    {
        return unsourced;
    }

    public String getVvll()
    {
        return vvll;
    }

    public String getFingerprint()
    {
        return fingerprint;
    }

    public Integer getHash()
    {
        return hash;
    }

    public EnumSet<StatusFlag> getFileStatus()
    {
        return fileStatus;
    }

    /**
     * Marks the file NOT_SYNCHRONIZED when its element's level on the server is not the one it was
     * retrieved or added with.
     */
    public void updateIfSynchronized()
    {
        if (!unsourced && !element.getVvll().equals(vvll)) {
            fileStatus.add(StatusFlag.NOT_SYNCHRONIZED);
        }
        else {
            fileStatus.remove(StatusFlag.NOT_SYNCHRONIZED);
        }
    }
}
