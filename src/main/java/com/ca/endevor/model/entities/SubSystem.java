/*
 * A named subsystem linked to its parent system.
 */
package com.ca.endevor.model.entities;

/**
 * An Endevor subsystem of a system.
 */
public class SubSystem extends EndevorModelEntity
{
    private System system;

    public SubSystem(String name)
    {
        this.name = name;
    }

    public System getSystem()
    {
        return system;
    }

    public void setSystem(System system)
    {
        this.system = system;
    }

    @Override
    public boolean isSameEndevorEntity(EndevorModelEntity entity)
    {
        // Both the name and the parent system must match; two subsystems with no system set count
        // as the same.
        return super.isSameEndevorEntity(entity)
            && System.sameParent(system, ((SubSystem)entity).getSystem());
    }
}
