package org.welletra.engine2d;

/**
 * The systems shared by every engine object, reached through BaseObject.sSystemRegistry.
 * Game.bootstrap fills most of them; the context parameters and the time system exist from the
 * start.
 */
public class ObjectRegistry {
    public ContextParameters contextParameters = new ContextParameters();
    public TextureLibrary shortTermTextureLibrary;
    public OpenGLSystem openGLSystem;
    public SoundSystem soundSystem;
    public LevelSystem levelSystem;
    public GameObjectManager gameObjectManager;
    public GameObjectFactory gameObjectFactory;
    public LevelBuilder levelBuilder;
    public RenderSystem renderSystem;
    public VectorPool vectorPool;
    public DrawableFactory drawableFactory;
    public TimeSystem timeSystem = new TimeSystem();
}
