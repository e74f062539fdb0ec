package org.welletra.engine2d;

/**
 * The object of which the process method is used a service phase
 *
 */
public class PhasedObject extends BaseObject {
	
	/**
	 * Set from ComponentPhases ordinals by the components in this package.
	 */
	public int phase;

	@Override
	public void reset() {
		
	}

    public void setPhase(int phaseValue) {
        phase = phaseValue;
    }

}
