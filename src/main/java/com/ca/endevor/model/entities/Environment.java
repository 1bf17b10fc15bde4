package com.ca.endevor.model.entities;

import com.ca.endevor.model.Connection;

import java.util.ArrayList;
import java.util.List;

/**
 * An Endevor environment of a connection, with its stages.
 */
public class Environment extends EndevorModelEntity
{
    private Connection repository;
    private List<Stage> stages = new ArrayList<Stage>();
    private List<System> systems = new ArrayList<System>();

    public Environment(String name, Connection repo)
    {
        this.name = name;
        this.repository = repo;
    }

    public Connection getRepository()
    {
        return repository;
    }

    public List<Stage> getStages()
    {
        return stages;
    }

    public List<System> getSystems()
    {
        return systems;
    }

    /**
     * @return the stage where elements enter the environment, or null
     */
    public Stage findEntryStage()
    {
        for (Stage stage : stages) {
            if (stage.isEntryStage()) {
                return stage;
            }
        }
        return null;
    }
}
