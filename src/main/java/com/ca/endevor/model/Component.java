package com.ca.endevor.model;

/**
 * A component of an element (its element/component combination).
 */
public class Component
{
}
