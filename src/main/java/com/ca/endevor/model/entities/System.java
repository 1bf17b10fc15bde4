package com.ca.endevor.model.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * An Endevor system of an environment, with its subsystems.
 */
public class System extends EndevorModelEntity
{
    private Environment environment;
    private List<SubSystem> subsystems = new ArrayList<SubSystem>();

    public System(String name)
    {
        this.name = name;
    }

    public Environment getEnvironment()
    {
        return environment;
    }

    public void setEnvironment(Environment environment)
    {
        this.environment = environment;
    }

    public List<SubSystem> getSubsystems()
    {
        return subsystems;
    }

    @Override
    public boolean isSameEndevorEntity(EndevorModelEntity entity)
    {
        return super.isSameEndevorEntity(entity)
            && sameParent(environment, ((System)entity).getEnvironment());
    }

    /**
     * @return true when both parents are unset or are the same entity
     */
    static boolean sameParent(EndevorModelEntity parent, EndevorModelEntity other)
    {
        return parent == null ? other == null : parent.isSameEndevorEntity(other);
    }
}
