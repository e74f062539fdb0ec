package org.welletra.engine2d;

/**
 * Registry slot for pooled vectors. Nothing in the game allocates from it.
 */
public class VectorPool extends BaseObject {

    @Override
    public void reset() {
    }
}
