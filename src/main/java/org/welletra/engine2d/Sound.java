package org.welletra.engine2d;

/**
 * stores data (references to sound resources).
 * 
 *
 */
public class Sound {

	/** Sound ID */
	public int soundId;
	
	/** Resource ID */
	public int resource;

}
