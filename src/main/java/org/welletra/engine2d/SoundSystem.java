package org.welletra.engine2d;

/**
 * The engine's sound effects. The game loads none (its sounds play through Music), so when the
 * activity silences them before it records the user's voice there is nothing to stop.
 */
public class SoundSystem extends BaseObject {

    public void stopAll() {
    }

    @Override
    public void reset() {
    }
}
