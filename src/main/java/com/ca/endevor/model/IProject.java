package com.ca.endevor.model;

/**
 * A project of the project view.
 */
public interface IProject
{
    String getName();
}
