package com.ca.endevor.model.entities;

import com.ca.endevor.service.beans.TypeJsonBean;

import java.util.ArrayList;
import java.util.List;

/**
 * An Endevor type of a system at a stage, with its processor groups.
 */
public class Type extends EndevorModelEntity
{
    private TypeJsonBean bean;
    private System system;
    private Stage stage;
    private List<String> processorGroups;

    public Type(String name, TypeJsonBean bean, System system, Stage stage)
    {
        this.name = name;
        this.bean = bean;
        this.system = system;
        this.stage = stage;
    }

    public TypeJsonBean getBean()
    {
        return bean;
    }

    public void setBean(TypeJsonBean bean)
    {
        this.bean = bean;
    }

    /**
     * @return the file extension of the type's elements, its name when the server gave none
     */
    public String getExtension()
    {
        if (bean == null || bean.getFileExt() == null || bean.getFileExt().isEmpty()) {
            return name.toLowerCase();
        }
        return bean.getFileExt();
    }

    public System getSystem()
    {
        return system;
    }

    public Stage getStage()
    {
        return stage;
    }

    /**
     * @return the processor group used when none is chosen, or null
     */
    public String getDefaultProcessorGroup()
    {
        return bean == null ? null : bean.getDefaultProcGrp();
    }

    /**
     * Returns the names of the type's processor groups.
     *
     * @param reload
     *            true to list them from the server again
     */
    public List<String> getProcessorGroups(boolean reload)
    {
        if (reload || processorGroups == null) {
            Environment env = system.getEnvironment();
            if (env != null && env.getRepository() != null) {
                processorGroups = env.getRepository().loadProcessorGroups(this);
            }
        }
        return processorGroups == null ? new ArrayList<String>() : processorGroups;
    }

    /**
     * @return the processor group of that name, or null when the type has none such
     */
    public String getProcessorGroupByName(String groupName)
    {
        for (String group : getProcessorGroups(false)) {
            if (group.equals(groupName)) {
                return group;
            }
        }
        return null;
    }

    @Override
    public boolean isSameEndevorEntity(EndevorModelEntity entity)
    {
        return super.isSameEndevorEntity(entity)
            && System.sameParent(system, ((Type)entity).getSystem())
            && System.sameParent(stage, ((Type)entity).getStage());
    }
}
