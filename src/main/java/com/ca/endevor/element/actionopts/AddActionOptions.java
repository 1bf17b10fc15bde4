package com.ca.endevor.element.actionopts;

import com.ca.endevor.core.utils.EndevorUtils;
import com.ca.endevor.model.entities.Type;

/**
 * The options of an add of a local file: where it goes, its type and processor group, and how.
 */
public class AddActionOptions extends ActionOption
{
    private String elementName;
    private Type type;
    private String typeName;
    private String environment;
    private String stage;
    private String system;
    private String subsystem;
    private boolean generateAfterAdd;
    private OveSignType overrideSignoutForAll = OveSignType.NONE;
    private String processGroupId;
    private boolean doUpdate;
    private String fromLocalPath;
    private String fromLocalFile;
    private boolean synchronize;
    private String fingerprint;

    public String getElementName()
    {
        return elementName;
    }

    public void setElementName(String elementName)
    {
        this.elementName = elementName;
    }

    public Type getType()
    {
        return type;
    }

    public void setType(Type type)
    {
        this.type = type;
    }

    /**
     * @return the type name chosen, else the name of the type
     */
    public String getTypeName()
    {
        return typeName != null || type == null ? typeName : type.getName();
    }

    public void setTypeName(String typeName)
    {
        this.typeName = typeName;
    }

    public String getEnvironment()
    {
        return environment;
    }

    public void setEnvironment(String environment)
    {
        this.environment = environment;
    }

    public String getStage()
    {
        return stage;
    }

    public void setStage(String stage)
    {
        this.stage = stage;
    }

    public String getSystem()
    {
        return system;
    }

    public void setSystem(String system)
    {
        this.system = system;
    }

    public String getSubsystem()
    {
        return subsystem;
    }

    public void setSubsystem(String subsystem)
    {
        this.subsystem = subsystem;
    }

    public boolean isGenerateAfterAdd()
    {
        return generateAfterAdd;
    }

    public void setGenerateAfterAdd(boolean generateAfterAdd)
    {
        this.generateAfterAdd = generateAfterAdd;
    }

    public OveSignType getOverrideSignoutForAll()
    {
        return overrideSignoutForAll;
    }

    public void setOverrideSignoutForAll(OveSignType overrideSignoutForAll)
    {
        this.overrideSignoutForAll = overrideSignoutForAll;
    }

    /**
     * @return the processor group chosen, or null for the type's default
     */
    public String getProcessGroupId()
    {
        return processGroupId;
    }

    public void setProcessGroupId(String processGroupId)
    {
        this.processGroupId = processGroupId;
    }

    /**
     * @return the processor group chosen, else the type's default one as the table lists it
     */
    public String getProcessGroupName()
    {
        if (processGroupId != null || type == null || type.getDefaultProcessorGroup() == null) {
            return processGroupId;
        }
        return type.getDefaultProcessorGroup() + EndevorUtils.DEFAULT_PROCESSOR_GROUP_SUFFIX;
    }

    public boolean isDoUpdate()
    {
        return doUpdate;
    }

    public void setDoUpdate(boolean doUpdate)
    {
        this.doUpdate = doUpdate;
    }

    /**
     * Keeps the folder and name of the local file.
     */
    public void setFromLocalInfo(String path, String fileName)
    {
        fromLocalPath = path;
        fromLocalFile = fileName;
    }

    /**
     * @return 0: ask before adding lines longer than the type's source length
     */
    public int getTruncateLines()
    {
        return 0;
    }

    public boolean isSynchronize()
    {
        return synchronize;
    }

    public void setSynchronize(boolean synchronize)
    {
        this.synchronize = synchronize;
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
