package com.ca.endevor.model.ui;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.entities.Environment;
import com.ca.endevor.model.entities.Stage;
import com.ca.endevor.model.entities.SubSystem;

/**
 * Represents Endevor Environment/Stage/System/Subsystem locations.
 * These locations are used to describe a location in Endevor inventory.
 */
public class LocationDescriptor {

	/**
	 * The Environment.
	 */
	private Environment environment;

	/**
	 * The System.
	 */
	private com.ca.endevor.model.entities.System system;

	/**
	 * The Subsystem.
	 */
	private SubSystem subsystem;

	/**
	 * The Stage.
	 */
	private Stage stage;

	/**
	 * Constructor.
	 * 
	 * @param environment The Environment.
	 * @param system The System.
	 * @param subsystem The Subsystem.
	 * @param stage The Stage.
	 */
	public LocationDescriptor(final Environment environment, final com.ca.endevor.model.entities.System system, final SubSystem subsystem, final Stage stage) {
		this.environment = environment;
		this.system = system;
		this.subsystem = subsystem;
		this.stage = stage;
	}
	
	/**
	 * Constructor building the location entities from their names.
	 * @param environment String
	 * @param system String
	 * @param subsystem String
	 * @param stage String
	 * @param repo The connection of the environment.
	 */
	public LocationDescriptor(final String environment, final String system, final String subsystem, final String stage, final Connection repo) {
		// Builds a new entity graph from the names. The system and the stage both point at this
		// environment, and the subsystem points at this system. The stage is linked only to the
		// environment, not to the system.
		this.environment = new Environment(environment, repo);
		this.system = new com.ca.endevor.model.entities.System(system);
		this.system.setEnvironment(this.environment);
		this.subsystem = new SubSystem(subsystem);
		this.subsystem.setSystem(this.system);
		this.stage = new Stage(stage);
		this.stage.setEnvironment(this.environment);		
	}

	/**
	 * Returns true if this location represents an entry point in the inventory (stage is an entry point of the environment).
	 * 
	 * @return a boolean
	 */
	public boolean isEntry() {
		// A location without a stage is never an entry point.
		if (this.stage == null) {
			return false;
		}
		
		return this.stage.isEntryStage();
	}

	/**
	 * Returns the connection associated to the location.
	 **/
	public Connection getRepository() {
		// Without an environment there is no connection to return, so callers must handle null.
		if (this.environment == null) {
			return null;
		}
		
		return this.environment.getRepository();
	}

	/**
	 * @return the environment
	 */
	public Environment getEnvironment() {
		return environment;
	}
	
	/**
	 * Get the environment name of this Location.
	 * @return the environmentName
	 */
	public String getEnvironmentName() {
		// The name getters return an empty string rather than null when the part is unset, so the
		// result can be concatenated or compared directly.
		if (this.environment == null) {
			return "";
		}
		
		return this.environment.getName();
	}

	/**
	 * @param environment the environment to set
	 */
	public void setEnvironment(Environment environment) {
		this.environment = environment;
	}

	/**
	 * @return the System
	 */
	public com.ca.endevor.model.entities.System getSystem() {
		return system;
	}

	/**
	 * Get the systemName of this Location.
	 * @return the systemName
	 */
	public String getSystemName() {
		if (this.system == null) {
			return "";
		}
		
		return this.system.getName();
	}
	
	/**
	 * @param system the System to set
	 */
	public void setSystem(com.ca.endevor.model.entities.System system) {
		this.system = system;
	}

	/**
	 * @return the Subsystem
	 */
	public SubSystem getSubsystem() {
		return subsystem;
	}

	/**
	 * Get the subsystemName of this Location.
	 * @return the subsystemName
	 */
	public String getSubsystemName() {
		if (this.subsystem == null) {
			return "";
		}
		
		return this.subsystem.getName();
	}

	/**
	 * @param subsystem the Subsystem to set
	 */
	public void setSubsystem(SubSystem subsystem) {
		this.subsystem = subsystem;
	}

	/**
	 * Get the Stage.
	 * @return the stage
	 */
	public Stage getStage() {
		return stage;
	}

	/**
	 * Get the stageName.
	 * @return the stage name
	 */
	public String getStageName() {
		if (this.stage == null) {
			return "";
		}
		
		return this.stage.getName();
	}

	/**
	 * Set the Stage.
	 * @param stage the Stage
	 */
	public void setStage(Stage stage) {
		this.stage = stage;
	}

	/**
	 * Check if another location is similar to self.
	 * @param compareLocation The other location object.
	 * @param compEnv Compare the environments.
	 * @param compSys Compare the systems.
	 * @param compSub Compare the subsystems.
	 * @param compStg Compare the stages.
	 * @return true if locations are exact same based on criteria compared.
	 */
	public boolean isSameLocation(LocationDescriptor compareLocation, boolean compEnv, boolean compSys, boolean compSub, boolean compStg) {
		// For each part whose flag is set, two unset parts match, one unset part does not, and two
		// set parts are compared with isSameEndevorEntity. Parts whose flag is false are ignored,
		// so with all flags false any non-null location matches.
		if (compareLocation == null) {
			return false;
		}
		else{
			// The same instance returns true before any part is looked at, even when its parts are
			// unset.
			if (compareLocation == this) {
				return true;
			}
			
			if (compEnv) {
				if ((this.environment == null) ||
					(compareLocation.getEnvironment() == null)) {
					
					// Reached when at least one side is null, and only both null counts as equal.
					if ((this.environment != null) ||
						(compareLocation.getEnvironment() != null)) {
						
						return false;
					}
				}
				else {
					if (!this.environment.isSameEndevorEntity(compareLocation.getEnvironment())) {
						return false;
					}
				}
			}
			
			if (compSys) {
				if ((this.system == null) ||
					(compareLocation.getSystem() == null)) {
					
					if ((this.system != null) ||
						(compareLocation.getSystem() != null)) {
						
						return false;
					}
				}
				else {
					if (!this.system.isSameEndevorEntity(compareLocation.getSystem())) {
						return false;
					}
				}
			}
		
			
			if (compSub) {
				if ((this.subsystem == null) ||
					(compareLocation.getSubsystem() == null)) {
					
					if ((this.subsystem != null) ||
						(compareLocation.getSubsystem() != null)) {
						
						return false;
					}
				}
				else {
					if (!this.subsystem.isSameEndevorEntity(compareLocation.getSubsystem())) {
						return false;
					}
				}
			}
			
			if (compStg) {
				if ((this.stage == null) ||
					(compareLocation.getStage() == null)) {
					
					if ((this.stage != null) ||
						(compareLocation.getStage() != null)) {
						
						return false;
					}
				}
				else {
					if (!this.stage.isSameEndevorEntity(compareLocation.getStage())) {
						return false;
					}
				}
			}
		}
		
		return true;		
	}
	
	/**
	 * Convenience method for isSameLocation(compare_location, true, true, true, true).
	 * @param compareLocation The other location object.
	 * @return true if locations are exact same based on criteria compared.
	 */
	public boolean isSameLocation(LocationDescriptor compareLocation) {
		return isSameLocation(compareLocation, true, true, true, true);
	}
	
	/**
	 * Convenience method for isSameLocation(compare_location, true, true, true, false).
	 * This function checks if a location represents a valid location to pull a project (ENV.SYS.SUB locations).
	 * @param compareLocation The other location object.
	 * @return true if locations are exact same based on criteria compared.
	 */
	public boolean isSameProjectLocation(LocationDescriptor compareLocation) {
		// The stage is left out, so the same environment, system and subsystem at different stages
		// compare equal.
		return isSameLocation(compareLocation, true, true, true, false);
	}
	
	/**
	 * Checks quickly if any part of the location's path is generic.
	 * @return true if the environment, system, subsystem or stage is generic.
	 */
	public boolean isGeneric()
	{
		// Dereferences all four parts, so every part must be set before calling. The first generic
		// part ends the check.
		if (environment.isGeneric() || system.isGeneric() || subsystem.isGeneric() || stage.isGeneric())
			return true;
		else
			return false;
	}
	
	/**
	 * Override string method for better display purposes.
	 */
	@Override
	public String toString()
	{
		// The order is environment, stage, system, subsystem, and unset parts print as empty, e.g.
		// "ENV = DEV | STG =  | SYS = ...".
		return "ENV = " + ((environment != null) ? environment.getName() : "") + " | STG = " + ((stage != null) ? stage.getName() : "") +
					" | SYS = " + ((system != null) ? system.getName() : "") + " | SUB = " + ((subsystem != null) ? subsystem.getName() : "");
	}
}
