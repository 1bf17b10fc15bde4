package com.ca.endevor.model.entities;

/**
 * An Endevor stage of an environment, named by its stage number ("1" or "2"), with the stage that
 * follows it on the map.
 */
public class Stage extends EndevorModelEntity
{
    private Environment environment;
    private boolean entryStage;
    private Stage nextStage;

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

    /**
     * @return the next stage up the map, or null at its end
     */
    public Stage getNextStage()
    {
        return nextStage;
    }

    public void setNextStage(Stage nextStage)
    {
        this.nextStage = nextStage;
    }

    @Override
    public boolean isSameEndevorEntity(EndevorModelEntity entity)
    {
        return super.isSameEndevorEntity(entity)
            && System.sameParent(environment, ((Stage)entity).getEnvironment());
    }
}
