package org.welletra.engine2d;

/**
 * Root of the object tree, updated once a frame by GameThread. It holds the GameObjectManager
 * and the level background.
 */
public class MainLoop extends ObjectManager {
}
