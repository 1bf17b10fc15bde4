package com.ca.endevor.model.entities;

/**
 * An entity of the Endevor inventory, known by its name.
 */
public abstract class EndevorModelEntity
{
    protected String name;

    public String getName()
    {
        return name;
    }

    /**
     * @return true when the entity is of the same kind and has the same name
     */
    public boolean isSameEndevorEntity(EndevorModelEntity entity)
    {
        return entity != null && entity.getClass() == getClass() && name != null
            && name.equals(entity.getName());
    }

    /**
     * Takes over the values of another entity of the same kind.
     */
    public void copyEntity(EndevorModelEntity entity)
    {
        name = entity.getName();
    }

    /**
     * @return true when the name holds a wildcard, * or %
     */
    public boolean isGeneric()
    {
        return name != null && (name.contains("*") || name.contains("%")); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
