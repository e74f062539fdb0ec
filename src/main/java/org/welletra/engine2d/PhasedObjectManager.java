package org.welletra.engine2d;

/**
 * An ObjectManager whose children (the components of a GameObject) run in order of their
 * phase, the GameComponent.ComponentPhases ordinal; components of the same phase run in the
 * order they were added. Each component gets this manager as its parent.
 */
public class PhasedObjectManager extends ObjectManager {

    @Override
    void insert(BaseObject object) {
        int phase = ((PhasedObject) object).phase;
        int index = mObjects.size();
        while (index > 0 && ((PhasedObject) mObjects.get(index - 1)).phase > phase) {
            index--;
        }
        mObjects.add(index, object);
    }
}
