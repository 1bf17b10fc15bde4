/*
 * Names a stage by its number and marks whether elements enter its environment there; stage
 * identity also requires the same environment.
 */
package com.ca.endevor.model.entities;

/**
 * An Endevor stage of an environment, named by its stage number ("1" or "2").
 */
public class Stage extends EndevorModelEntity
{
    private Environment environment;
    private boolean entryStage;

    public Stage(String name)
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

    public String getSequenceNumberAsString()
    {
        return name;
    }

    public boolean isEntryStage()
    {
        return entryStage;
    }

    public void setEntryStage(boolean entryStage)
    {
        this.entryStage = entryStage;
    }

    @Override
    public boolean isSameEndevorEntity(EndevorModelEntity entity)
    {
        // The cast cannot fail, since the superclass check has already required the same class;
        // two stages with no environment count as the same.
        return super.isSameEndevorEntity(entity)
            && System.sameParent(environment, ((Stage)entity).getEnvironment());
    }
}
