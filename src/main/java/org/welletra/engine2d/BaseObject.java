package org.welletra.engine2d;

/**
 * Root of the engine objects. sSystemRegistry is static, so every system stored in it during
 * bootstrap is reachable from any subclass.
 */
public abstract class BaseObject {
    // A static variable pointing to an object registry that allows all objects to access
    // all other objects within the framework
    static ObjectRegistry sSystemRegistry = new ObjectRegistry();

    /**
     * Very basic update - typically overriden
     *
     * @param timeDelta time since last update
     * @param parent parent object
     */
    public void update(float timeDelta, BaseObject parent) {}
    
    /**
     * Reset object
     */
    public abstract void reset();
}
