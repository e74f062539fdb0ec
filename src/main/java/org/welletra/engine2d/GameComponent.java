package org.welletra.engine2d;

/**
 * GameComponents are used to build up the functionality of a GameObject.
 * 
 * Each defines a single task the GameComponent will perform.
 * 
 * GameComponents are added to the GameObject and subscribe to GameComponent
 * Phases that guarantee when they will be executed during the update operation.
 */
public abstract class GameComponent extends PhasedObject {	
	//
	// Public members
	//
	// Shared members. Unless flagged as a shared object the manager will
	// attempt to
	// deallocate the object.
	public boolean shared;

	/**
	 * Components register by ordinal through setPhase, so reordering or inserting phases changes
	 * when existing components run.
	 */
	public enum ComponentPhases
	{
		THINK,
		PHYSICS,
		POST_PHYSICS,
		MOVEMENT,	
		COLLISION_DETECTION,
		COLLISION_RESPONSE,
		POST_COLLISION,
		ANIMATION,
		PRE_DRAW,
		DRAW,
		FRAME_END
	}

	/**
	 * Constructor
	 */
	public GameComponent() {
		// Assume we will manage the resource
		shared = false;
	}

}
